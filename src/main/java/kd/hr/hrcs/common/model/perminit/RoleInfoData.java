/*
 * Role facts gathered for checking user import rows: apps, objects per app, permission items,
 * fields, base data fields and data rules per object, and function types with dimension values per
 * function type. Every field except buType and dataScope is final and created empty, so callers
 * fill it through its getter; buType alone can be replaced whole. Inner sets and lists are
 * supplied by the caller, so a missing key yields null, not an empty collection.
 */
package kd.hr.hrcs.common.model.perminit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 用户权限初始化导入校验用的角色信息
 */
public class RoleInfoData {

    /**
     * 角色有权限的应用编码
     */
    private final Set<String> appSet = new HashSet<>();

    /**
     * 应用编码 -> 角色有权限的业务对象编码
     */
    private final Map<String, Set<String>> entityNumberMap = new HashMap<>();

    /**
     * 业务对象编码 -> 角色在该业务对象上的权限项（名称、id）
     */
    private final Map<String, List<ObjStatus>> entityNumPermMap = new HashMap<>();

    /**
     * 业务对象编码 -> 字段属性
     */
    private final Map<String, Set<String>> entityFieldProMap = new HashMap<>();

    /**
     * 业务对象编码 -> 基础资料属性
     */
    private final Map<String, Set<String>> entityBdFieldProMap = new HashMap<>();

    /**
     * 业务对象编码 -> 数据规则方案（编码、启用）
     */
    private final Map<String, List<ObjStatus>> entityDataRuleMap = new HashMap<>();

    /**
     * 可填写的职能类型名称
     */
    private Collection<String> buType = new ArrayList<>();

    /**
     * 角色的职能类型名称
     */
    private final List<String> roleBuType = new ArrayList<>();

    /**
     * 角色成员范围属性："0"不允许自定义范围，"1"允许
     */
    private String dataScope;

    /**
     * 职能类型名称 -> 角色维度
     */
    private final Map<String, List<DimValueBean>> dimValuesMap = new HashMap<>();

    public Set<String> getAppSet() {
        return appSet;
    }

    /**
     * Looked up in two steps, first by app code and then by object code in the returned set; an
     * app never put here gives null.
     */
    public Map<String, Set<String>> getEntityNumberMap() {
        return entityNumberMap;
    }

    public Map<String, List<ObjStatus>> getEntityNumPermMap() {
        return entityNumPermMap;
    }

    public Map<String, Set<String>> getEntityFieldProMap() {
        return entityFieldProMap;
    }

    public Map<String, Set<String>> getEntityBdFieldProMap() {
        return entityBdFieldProMap;
    }

    public Map<String, List<ObjStatus>> getEntityDataRuleMap() {
        return entityDataRuleMap;
    }

    public Collection<String> getBuType() {
        return buType;
    }

    /**
     * Replaces the default empty ArrayList; passing null makes getBuType return null.
     */
    public void setBuType(Collection<String> buType) {
        this.buType = buType;
    }

    public List<String> getRoleBuType() {
        return roleBuType;
    }

    public String getDataScope() {
        return dataScope;
    }

    public void setDataScope(String dataScope) {
        this.dataScope = dataScope;
    }

    /**
     * Keyed by the same function type names that roleBuType lists.
     */
    public Map<String, List<DimValueBean>> getDimValuesMap() {
        return dimValuesMap;
    }
}
