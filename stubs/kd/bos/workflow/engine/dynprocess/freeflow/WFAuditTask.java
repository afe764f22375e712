// Stand-in of the host platform's process-definition audit-task node.
package kd.bos.workflow.engine.dynprocess.freeflow;

import java.util.Map;

public class WFAuditTask extends WFFlowNode {

    public WFAuditTask(String id, String type, Map<String, WFExtendAttributeGroup> extAttrGroup) {
        super(id, type, extAttrGroup);
    }
}
