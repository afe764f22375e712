/*
 * Per-message state while consuming one change message: the record id, the default change info,
 * change info per custom API, and rule params by id.
 */
package kd.hr.hrcs.common.model.perm.dyna;

import java.util.HashMap;
import java.util.Map;

/**
 * 动态授权消息消费上下文：一条变动消息的变动记录、变动信息及规则参数
 */
public class DynaPermConsumeContext {

    /**
     * Typed as Object, so the id's concrete type is up to whoever sets it.
     */
    private Object recordId;

    /**
     * 默认（源API）的变动信息
     */
    private ChgInfoResult chgInfoResult;

    /**
     * 自定义API id -> 变动信息
     */
    private final Map<Long, ChgInfoResult> customChgInfoResultMap = new HashMap<>(16);

    /**
     * 规则参数id -> 规则参数
     */
    private final Map<Long, DynaRuleParam> allRuleParamMap = new HashMap<>(16);

    public Object getRecordId() {
        return recordId;
    }

    public void setRecordId(Object recordId) {
        this.recordId = recordId;
    }

    public ChgInfoResult getChgInfoResult() {
        return chgInfoResult;
    }

    public void setChgInfoResult(ChgInfoResult chgInfoResult) {
        this.chgInfoResult = chgInfoResult;
    }

    /**
     * Both maps are final and have no setters; callers fill them in place through the getters.
     */
    public Map<Long, ChgInfoResult> getCustomChgInfoResultMap() {
        return customChgInfoResultMap;
    }

    public Map<Long, DynaRuleParam> getAllRuleParamMap() {
        return allRuleParamMap;
    }
}
