// Stand-in of the host platform's extension attribute group of a process node: enabled flag and attribute values.
package kd.bos.workflow.engine.dynprocess.freeflow;

import java.util.Map;

public class WFExtendAttributeGroup {

    private final boolean groupEnable;

    private final Map<String, Object> extAttrValue;

    public WFExtendAttributeGroup(boolean groupEnable, Map<String, Object> extAttrValue) {
        this.groupEnable = groupEnable;
        this.extAttrValue = extAttrValue;
    }

    public boolean isGroupEnable() {
        return groupEnable;
    }

    public Map<String, Object> getExtAttrValue() {
        return extAttrValue;
    }
}
