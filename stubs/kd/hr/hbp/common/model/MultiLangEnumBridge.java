// Stand-in of the HR base library's multi-language text of an enum constant: default text, resource id and project.
package kd.hr.hbp.common.model;

import kd.bos.dataentity.resource.ResManager;

public class MultiLangEnumBridge {

    private final String description;

    private final String resourceID;

    private final String systemType;

    public MultiLangEnumBridge(String description, String resourceID, String systemType) {
        this.description = description;
        this.resourceID = resourceID;
        this.systemType = systemType;
    }

    public String getDescription() {
        return ResManager.loadKDString(description, resourceID, systemType);
    }
}
