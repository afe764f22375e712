/*
 * Builds and stores the keys that tie a provider callback back to the business record that started
 * it. Each key, its detail and the record id are saved as one hrcs_esigncallback row.
 */
package kd.hr.hrcs.bussiness.service.esign.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRMD5Util;

/**
 * 电子签回调关联键：服务商回调时据此找到发起的业务数据
 */
public class CallBackUtil {

    private static final HRBaseServiceHelper CALLBACK_HELPER = new HRBaseServiceHelper("hrcs_esigncallback");

    private CallBackUtil() {
    }

    /**
     * 印章新增回调关联键：MD5(请求序列号 + 校验id)
     */
    public static String getSealCreateCallBackKey(Long verifyId, String createSerialNo) {
        // The serial number comes first, so "SN1" and 42 hash the string "SN142". A null serial
        // number becomes "null" in the string.
        return HRMD5Util.getMD5String(createSerialNo + verifyId);
    }

    /**
     * 保存回调关联键
     *
     * @param callBackKey 回调关联键
     * @param callBackKeyDetail 关联键明细
     * @param relDataId 关联业务数据id
     */
    public static void insert(String callBackKey, String callBackKeyDetail, Long relDataId) {
        DynamicObject dyn = CALLBACK_HELPER.generateEmptyDynamicObject();
        dyn.set("callbackkey", callBackKey);
        dyn.set("callbackkeydetail", callBackKeyDetail);
        dyn.set("reldataid", relDataId);
        CALLBACK_HELPER.saveOne(dyn);
    }
}
