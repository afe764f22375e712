/*
 * Lists the resource ids under which this module looks up its localized messages. Each constant's
 * id is its own name, and callers pass it with the module name to ResManager.loadKDString.
 */
package kd.hr.hrcs.bussiness.common;

/**
 * hrmp-hrcs-business 多语言资源编号
 */
public enum HrcsBusinessRes {

    BaseESignSrvFactory_1, BaseESignSrvFactory_2,

    ServiceEnum_1, ServiceEnum_2, ServiceEnum_3, ServiceEnum_4, ServiceEnum_5, ServiceEnum_6, ServiceEnum_7,
    ServiceEnum_8, ServiceEnum_9, ServiceEnum_10, ServiceEnum_11, ServiceEnum_12, ServiceEnum_13, ServiceEnum_14,
    ServiceEnum_21, ServiceEnum_22, ServiceEnum_23, ServiceEnum_24, ServiceEnum_25, ServiceEnum_26, ServiceEnum_27,
    ServiceEnum_28, ServiceEnum_29, ServiceEnum_30, ServiceEnum_31, ServiceEnum_32, ServiceEnum_33, ServiceEnum_34,

    FddBaseService_1, FddBaseService_2, FddBaseService_3, FddBaseService_4, FddBaseService_5,

    FddServiceHelper_1, FddServiceHelper_2,

    FddCorporateSealCUD_1, FddCorporateSealCUD_2, FddCorporateSealCUD_3, FddCorporateSealCUD_4,

    ESignAppCfgUtil_1, ESignSPMgrUtil_1;

    /**
     * 资源编号，即枚举名称
     */
    public String resId() {
        // Renaming a constant changes the id it yields, so the matching translation entry would no
        // longer be found.
        return name();
    }
}
