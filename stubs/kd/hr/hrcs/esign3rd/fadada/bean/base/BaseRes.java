// Stand-in of the e-signature service client's response: code, message and data; success is code 100000.
package kd.hr.hrcs.esign3rd.fadada.bean.base;

public class BaseRes<T> {

    public static final String SUCCESS_CODE = "100000";

    private String code;

    private String msg;

    private T data;

    public boolean isSuccess() {
        return SUCCESS_CODE.equals(code);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
