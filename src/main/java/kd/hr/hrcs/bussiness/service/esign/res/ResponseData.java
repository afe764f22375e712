/*
 * Carries one e-sign call's outcome: either data plus optional callback keys, or a failure flag
 * and message. Build it through the static factories, which keep the two cases apart.
 */
package kd.hr.hrcs.bussiness.service.esign.res;

/**
 * 电子签服务调用结果
 */
public class ResponseData<T> {

    private boolean fail;

    private String msg;

    private T data;

    /**
     * 回调关联键，回调时据此找到业务数据
     */
    private String callBackKey;

    private String callBackKeyDetail;

    public static <T> ResponseData<T> success(T data) {
        // Success leaves fail false and msg null.
        ResponseData<T> responseData = new ResponseData<>();
        responseData.setData(data);
        return responseData;
    }

    /**
     * Adds the callback key and its detail, the same pair that CallBackUtil.insert stores.
     */
    public static <T> ResponseData<T> success(T data, String callBackKey, String callBackKeyDetail) {
        ResponseData<T> responseData = success(data);
        responseData.setCallBackKey(callBackKey);
        responseData.setCallBackKeyDetail(callBackKeyDetail);
        return responseData;
    }

    public static <T> ResponseData<T> invokeFail(String msg) {
        ResponseData<T> responseData = new ResponseData<>();
        // Failure leaves data and both callback keys null.
        responseData.fail = true;
        responseData.msg = msg;
        return responseData;
    }

    public boolean isFail() {
        return fail;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getCallBackKey() {
        return callBackKey;
    }

    public void setCallBackKey(String callBackKey) {
        this.callBackKey = callBackKey;
    }

    public String getCallBackKeyDetail() {
        return callBackKeyDetail;
    }

    public void setCallBackKeyDetail(String callBackKeyDetail) {
        this.callBackKeyDetail = callBackKeyDetail;
    }
}
