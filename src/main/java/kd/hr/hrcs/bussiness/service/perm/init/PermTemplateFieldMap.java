/*
 * Holds the column keys of each sheet in the user permission initialization template as enums.
 * Columns found on several sheets take their key from the shared private constants, so they are
 * read the same way on every sheet. Each enum constant carries its column key, which getKey
 * returns. The static helpers turn localized cell text for data scope and view/edit columns into
 * codes or flags.
 */
package kd.hr.hrcs.bussiness.service.perm.init;

import kd.bos.dataentity.resource.ResManager;

/**
 * 用户权限初始化模板各页签的列标识；各页签共有的列（用户、角色、组织、应用、业务对象、方案）使用相同的标识
 */
public class PermTemplateFieldMap {

    private static final String USER_NUM = "usernumber";

    private static final String ROLE_NUM = "rolenumber";

    private static final String ORG_NUM = "orgnumber";

    private static final String APP_NUM = "appnumber";

    private static final String ENTITY_NUM = "entitynumber";

    private static final String RULE_NUM = "rulenumber";

    /**
     * Only constants and static helpers are used, so the class is not instantiated.
     */
    private PermTemplateFieldMap() {
    }

    /**
     * 用户角色页签
     */
    public enum UserRole {
        /**
         * User role sheet: user, role, org, data scope, function type, function type org, and
         * validity start and end.
         */
        user_num(USER_NUM), role_num(ROLE_NUM), org_num(ORG_NUM), data_scope("datascope"), bu_type("butype"),
        bu_org("buorg"), start_time("starttime"), end_time("endtime");

        private final String key;

        UserRole(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * 业务数据规则页签
     */
    public enum UserDr {
        /**
         * Data rule sheet: the shared columns plus app, entity, rule and permission item.
         */
        user_num(USER_NUM), role_num(ROLE_NUM), org_num(ORG_NUM), app_num(APP_NUM), entity_num(ENTITY_NUM),
        rule_num(RULE_NUM), perm("permitem");

        private final String key;

        UserDr(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * 数据对象授权页签
     */
    public enum UserBD {
        /**
         * Data object authorization sheet: like the data rule sheet, but with the basedata
         * property column in place of the permission item.
         */
        user_num(USER_NUM), role_num(ROLE_NUM), org_num(ORG_NUM), app_num(APP_NUM), entity_num(ENTITY_NUM),
        bd_prop("bdprop"), rule_num(RULE_NUM);

        private final String key;

        UserBD(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * 字段权限页签
     */
    public enum UserField {
        /**
         * Field permission sheet: the shared columns plus app, entity, field and the view and edit
         * columns.
         */
        user_num(USER_NUM), role_num(ROLE_NUM), org_num(ORG_NUM), app_num(APP_NUM), entity_num(ENTITY_NUM),
        field_prop("fieldprop"), view("view"), edit("edit");

        private final String key;

        UserField(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * 数据范围属性的值："与角色范围一致"为"0"，"自定义范围"为"1"，其他为空
     */
    public static String getCustom(String dataScope) {
        // The check compares against the text loaded for the current language, so the cell must
        // match it exactly. For example, "自定义范围" gives "1", "与角色范围一致" gives "0", and other text or
        // null gives null.
        if (getCustomEnable(dataScope)) {
            return "1";
        }
        return ResManager.loadKDString("与角色范围一致", "PermInitImportValidateService_29", "hrmp-hrcs-business").equals(dataScope) ? "0" : null;
    }

    /**
     * 数据范围属性是否为"自定义范围"
     */
    public static boolean getCustomEnable(String dataScope) {
        // equals is called on the loaded text, so a null input gives false and no exception.
        return ResManager.loadKDString("自定义范围", "PermInitImportValidateService_28", "hrmp-hrcs-business").equals(dataScope);
    }

    /**
     * 查看、编辑列是否为"允许"
     */
    public static boolean getFieldCustomEnable(String value) {
        // Only the exact localized text for "allow" gives true; an empty or null cell gives false.
        return ResManager.loadKDString("允许", "PermSheetHelper_57", "hrmp-hrcs-formplugin").equals(value);
    }
}
