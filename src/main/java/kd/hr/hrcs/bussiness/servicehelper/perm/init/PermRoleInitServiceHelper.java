/*
 * Checks which values from a role import are already in the system: role numbers and names against
 * perm_role, role group and admin group numbers against their own entities. Each public method
 * runs one "in" query, either through existValues, which returns the matched values themselves, or
 * through queryByNumber, which returns id and number so the caller gets a number-to-id map. An
 * input missing from a result does not exist yet.
 */
package kd.hr.hrcs.bussiness.servicehelper.perm.init;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 权限初始化-角色 的Helper类：导入值在系统中是否已存在
 */
public class PermRoleInitServiceHelper {

    private PermRoleInitServiceHelper() {
    }

    /**
     * 已存在的角色编码
     */
    public static Set<String> isExistRoleNum(List<String> roleNumbers) {
        // The set holds only inputs found in perm_role, never inputs that were not matched.
        return existValues("number", roleNumbers);
    }

    /**
     * 已存在的角色名称（当前语言）
     */
    public static Set<String> isExistRoleName(List<String> roleNames) {
        return existValues("name", roleNames);
    }

    /**
     * 已存在的角色组
     *
     * @return 编码 -> id
     */
    public static Map<String, String> isExistRoleGroup(Set<String> roleGroupNumbers) {
        Map<String, String> roleGroupMap = new HashMap<>(16);
        for (DynamicObject group : queryByNumber("perm_rolegroup", roleGroupNumbers)) {
            // Group ids come back as strings here but as longs for admin groups below; duplicate
            // numbers keep the last row read.
            roleGroupMap.put(group.getString("number"), group.getString("id"));
        }
        return roleGroupMap;
    }

    /**
     * 已存在的管理员组
     *
     * @return 编码 -> id
     */
    public static Map<String, Long> isExistAdminGroup(Set<String> adminGroupNumbers) {
        Map<String, Long> adminGroupMap = new HashMap<>(16);
        for (DynamicObject group : queryByNumber("perm_admingroup", adminGroupNumbers)) {
            adminGroupMap.put(group.getString("number"), group.getLong("id"));
        }
        return adminGroupMap;
    }

    private static Set<String> existValues(String field, List<String> values) {
        Set<String> existSet = new HashSet<>(16);
        // The same field is selected and filtered on, so the set is filled with stored values of
        // exactly the field that matched.
        for (DynamicObject role : new HRBaseServiceHelper("perm_role").queryOriginalArray(field,
                new QFilter[]{new QFilter(field, "in", values)})) {
            existSet.add(role.getString(field));
        }
        return existSet;
    }

    private static DynamicObject[] queryByNumber(String entityNumber, Collection<String> numbers) {
        return new HRBaseServiceHelper(entityNumber).queryOriginalArray("id,number", new QFilter[]{new QFilter("number", "in", numbers)});
    }
}
