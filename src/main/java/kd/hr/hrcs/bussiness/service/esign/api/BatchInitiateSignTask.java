/*
 * Contract for batch signing: getBatchSignUrl turns a parameter map into a signing response, and
 * check lets every batch run unless overridden.
 */
package kd.hr.hrcs.bussiness.service.esign.api;

import java.util.Map;

import kd.hr.hbp.common.model.econtract.SignRespParam;

/**
 * 签署批量配置接口
 */
public interface BatchInitiateSignTask {

    /**
     * 批量发起签署
     */
    SignRespParam getBatchSignUrl(Map<String, Object> param);

    /**
     * 本批次是否可以执行
     */
    default boolean check() {
        return true;
    }
}
