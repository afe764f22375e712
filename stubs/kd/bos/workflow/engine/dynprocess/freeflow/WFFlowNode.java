// Stand-in of the host platform's process-definition node: an element with extension attribute groups by key.
package kd.bos.workflow.engine.dynprocess.freeflow;

import java.util.Map;

public class WFFlowNode extends WFFlowElement {

    private final Map<String, WFExtendAttributeGroup> extAttrGroup;

    public WFFlowNode(String id, String type, Map<String, WFExtendAttributeGroup> extAttrGroup) {
        super(id, type);
        this.extAttrGroup = extAttrGroup;
    }

    public Map<String, WFExtendAttributeGroup> getExtAttrGroup() {
        return extAttrGroup;
    }
}
