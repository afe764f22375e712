/*
 * Shares one data helper for the HR seal type entity, so callers need not create their own.
 */
package kd.hr.hrcs.bussiness.service.esign.util;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 电子签实体数据服务
 */
public class ESignDBServiceUtil {

    /**
     * HR印章类型，relbossealtype 关联平台印章类型
     */
    public static final HRBaseServiceHelper hrSealType = new HRBaseServiceHelper("hrcs_sealtype");

    private ESignDBServiceUtil() {
    }
}
