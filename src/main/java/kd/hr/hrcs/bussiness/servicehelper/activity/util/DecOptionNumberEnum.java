/*
 * Lists the workflow decision options, each pairing its default text with a resource key so that
 * getName can return the localized text.
 */
package kd.hr.hrcs.bussiness.servicehelper.activity.util;

import kd.bos.dataentity.resource.ResManager;

/**
 * 工作流决策项，名称用于重建审批意见的处理结果
 */
public enum DecOptionNumberEnum {

    CONSENT("同意", "DecOptionNumberEnum_0"),

    REJECT("驳回", "DecOptionNumberEnum_1"),

    TERMINAL("终止", "DecOptionNumberEnum_2");

    private static final String HRCS_BUSINESS = "hrmp-hrcs-business";

    private final String name;

    private final String resourceKey;

    DecOptionNumberEnum(String name, String resourceKey) {
        this.name = name;
        this.resourceKey = resourceKey;
    }

    public String getName() {
        // The text is loaded on every call, so it follows the current language; the stored name
        // serves as the fallback text.
        return ResManager.loadKDString(name, resourceKey, HRCS_BUSINESS);
    }
}
