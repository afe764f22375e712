/*
 * Loads the field permissions stored for one user-role assignment and groups them by app and
 * entity. The assignment is either given by id or looked up from a role and a permission file. Its
 * hrcs_userfield rows are then read, and each entry becomes a FieldPermModel.
 */
package kd.hr.hrcs.bussiness.service.perm;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrcs.bussiness.md.FieldPermModel;
import kd.hr.hrcs.bussiness.md.UserRoleFieldPermInfo;

/**
 * 角色成员服务
 */
public class RoleMemberService {

    private static final HRBaseServiceHelper USER_ROLE_RELAT_HELPER = new HRBaseServiceHelper("hrcs_userrolerelat");

    private static final HRBaseServiceHelper USER_FIELD_HELPER = new HRBaseServiceHelper("hrcs_userfield");

    private RoleMemberService() {
    }

    /**
     * 查询人员角色关联的字段权限，key：appId@entityNumber。未给关联id时按角色和权限档案查找关联。
     */
    public static Map<String, UserRoleFieldPermInfo> getUserFieldPermInfoFromDatabase(String roleId, Long permFileId,
                                                                                      Long userRoleRelatId) {
        // Insertion order follows the order in which the query returns rows, so callers see keys
        // in that order.
        Map<String, UserRoleFieldPermInfo> fieldPermInfoMap = new LinkedHashMap<>();
        Long relatId = userRoleRelatId;
        if (relatId == null) {
            DynamicObject relat = USER_ROLE_RELAT_HELPER.queryOriginalOne("id", new QFilter[]{
                new QFilter("role", "=", roleId), new QFilter("permfile", "=", permFileId)});
            // When no assignment matches, the empty map is returned, not null.
            if (relat == null) {
                return fieldPermInfoMap;
            }
            relatId = relat.getLong("id");
        }
        DynamicObject[] userFields = USER_FIELD_HELPER.query("app,entitytype,entryentity",
                new QFilter[]{new QFilter("userrolerealt", "=", relatId)});
        for (DynamicObject userField : userFields) {
            // App A1 and entity E1 give the key "A1@E1". Several rows with the same pair share one
            // info object, and their fields are appended to its list.
            String key = userField.getString("app") + "@" + userField.getString("entitytype");
            UserRoleFieldPermInfo fieldPermInfo = fieldPermInfoMap.computeIfAbsent(key,
                    k -> new UserRoleFieldPermInfo());
            for (DynamicObject entry : userField.getDynamicObjectCollection("entryentity")) {
                FieldPermModel fieldPermModel = new FieldPermModel();
                fieldPermModel.setFiledNum(entry.getString("fieldname"));
                // Flags are stored as text, e.g. a checked box becomes "true".
                fieldPermModel.setIsBanRead(String.valueOf(entry.getBoolean("isbanread")));
                fieldPermModel.setIsBanWrite(String.valueOf(entry.getBoolean("isbanwrite")));
                fieldPermInfo.getFieldPermModelList().add(fieldPermModel);
            }
        }
        return fieldPermInfoMap;
    }
}
