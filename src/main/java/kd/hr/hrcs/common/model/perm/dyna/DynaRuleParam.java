/*
 * Rule parameter for dynamic authorization, carrying only the entity code it refers to;
 * DynaPermConsumeContext maps these by id.
 */
package kd.hr.hrcs.common.model.perm.dyna;

/**
 * 动态授权规则参数
 */
public class DynaRuleParam {

    /**
     * 参数对应的实体编码
     */
    private String entityType;

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }
}
