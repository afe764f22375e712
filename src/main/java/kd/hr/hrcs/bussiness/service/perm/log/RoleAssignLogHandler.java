/*
 * Builds the detail rows of a role assignment log. getBaseDataFieldMap reads the user, permission
 * file and role, writes the role and file onto the log header, and returns display texts for the
 * base information. Each deal method picks a before side and an after side from the operation type
 * and passes them to a compare method. The compare methods turn each side into keyed Item maps,
 * and writeRows adds one entry row for every key that was added, removed or whose text changed.
 * The class is abstract, so subclasses call these from doHandler, and a subclass can call a
 * compare method directly with both sides to log a modification.
 */
package kd.hr.hrcs.bussiness.service.perm.log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.perm.AssignSource;
import kd.hr.hbp.common.model.perm.DimGroupParam;
import kd.hr.hbp.common.model.perm.DimValueParam;
import kd.hr.hbp.common.model.perm.EntityBdDataRuleParam;
import kd.hr.hbp.common.model.perm.EntityDataRuleParam;
import kd.hr.hbp.common.model.perm.EntityFieldPermParam;
import kd.hr.hbp.common.model.perm.UserBucaPermDataParam;
import kd.hr.hbp.common.model.perm.UserRoleAssignParam;
import kd.hr.hbp.common.util.DatePattern;
import kd.hr.hbp.common.util.DateUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.bussiness.service.perm.log.handler.RoleLogBaseService;
import kd.hr.hrcs.bussiness.servicehelper.perm.log.RoleAssignLogBussinessHelper;
import kd.hr.hrcs.common.constants.perm.HRPermLogConst;
import kd.hr.hrcs.common.constants.perm.log.BDDataRuleModel;
import kd.hr.hrcs.common.constants.perm.log.DataRuleModel;
import kd.hr.hrcs.common.constants.perm.log.DimGrpLogModel;
import kd.hr.hrcs.common.constants.perm.log.DimLogModel;
import kd.hr.hrcs.common.constants.perm.log.FieldPermLogModel;
import kd.hr.hrcs.common.constants.perm.log.OrgModel;
import kd.hr.hrcs.common.constants.perm.log.RoleAssignFieldEnum;
import kd.hr.hrcs.common.constants.perm.log.RoleAssignSourceTypeEnum;
import kd.hr.hrcs.common.model.perminit.OrgRangeBean;

/**
 * 角色分配日志处理：基础信息、组织与维度、数据规则、字段权限明细。新增只有分配后数据，删除只有分配前数据，修改两者都有，
 * 只记录有变化的行。
 */
public abstract class RoleAssignLogHandler extends PermLogHandler implements HRPermLogConst {

    /**
     * Creates the empty entry rows added to the hrcs_permlog entries; it is protected so
     * subclasses can use it too.
     */
    protected static final HRBaseServiceHelper PERM_LOG_HELPER = new HRBaseServiceHelper("hrcs_permlog");

    private static final HRBaseServiceHelper USER_HELPER = new HRBaseServiceHelper("bos_user");

    private static final String PROJECT = "hrmp-hrcs-business";

    /**
     * 已删除的分配的基础信息（按权限档案、用户、角色查询），并把权限档案、角色写到日志上；值都是非空文本
     */
    protected HashMap<Object, Object> getBaseDataFieldMap(UserRoleAssignParam param, DynamicObject permLog) {
        // The permission file is read directly. The user is reached through the file and then
        // reloaded in full from bos_user by primary key, because only the reloaded object is used
        // for name and number.
        DynamicObject permFile = RoleAssignLogBussinessHelper.getPermFile(param.getPermFileId());
        DynamicObject userRef = RoleAssignLogBussinessHelper.getUserByPermFile(param.getPermFileId());
        DynamicObject user = userRef == null ? null : USER_HELPER.queryOne(userRef.getPkValue());
        DynamicObject role = RoleAssignLogBussinessHelper.getRoleById(param.getRoleId());
        // If the first lookup finds no role, a second role source is tried; if both find none, the
        // role texts below become "".
        if (role == null) {
            role = RoleAssignLogBussinessHelper.getHrcsRoleById(param.getRoleId());
        }
        // The header fields are written here as a side effect, so calling this method also fills
        // in the log's role and permission file.
        permLog.set("permfile", permFile);
        permLog.set("role", param.getRoleId());
        permLog.set("rolename", text(role, "name"));
        permLog.set("rolenumber", text(role, "number"));
        // Every value goes through text(), so a missing user, file or role gives empty text and
        // never null.
        HashMap<Object, Object> fieldMap = new HashMap<>(16);
        fieldMap.put(RoleAssignFieldEnum.name, text(user, "name"));
        fieldMap.put(RoleAssignFieldEnum.number, text(user, "number"));
        fieldMap.put(RoleAssignFieldEnum.hrbu, text(permFile, "org.name"));
        fieldMap.put(RoleAssignFieldEnum.rolename, text(role, "name"));
        fieldMap.put(RoleAssignFieldEnum.rolenumber, text(role, "number"));
        AssignSource assignSource = param.getAssignSource();
        fieldMap.put(RoleAssignFieldEnum.sourcetype, RoleAssignSourceTypeEnum.getDescription(assignSource.getSourceType()));
        // The source scheme name is recorded only for source types "3" and "4"; for other types
        // the key is absent from the map.
        if (HRStringUtils.equals(assignSource.getSourceType(), "3") || HRStringUtils.equals(assignSource.getSourceType(), "4")) {
            fieldMap.put(RoleAssignFieldEnum.sourcebd, assignSource.getSchemeName() == null ? "" : assignSource.getSchemeName());
        }
        fieldMap.put(RoleAssignFieldEnum.dataproperty, param.isCustomData()
                ? ResManager.loadKDString("自定义数据范围", "RoleAssignAddLogHandler_0", PROJECT)
                : ResManager.loadKDString("与角色数据范围一致", "RoleAssignAddLogHandler_1", PROJECT));
        // The range is written only when both dates format to non-null text, as start~end in
        // year-month-day; otherwise it is "".
        String startDate = DateUtils.dateToString(param.getValidStart(), DatePattern.YYYY_MM_DD);
        String endDate = DateUtils.dateToString(param.getValidEnd(), DatePattern.YYYY_MM_DD);
        fieldMap.put(RoleAssignFieldEnum.effectivedaterange,
                startDate != null && endDate != null ? startDate + "~" + endDate : "");
        return fieldMap;
    }

    private static String text(DynamicObject dynamicObject, String property) {
        // A null object or a null property value gives "".
        String value = dynamicObject == null ? null : dynamicObject.getString(property);
        return value == null ? "" : value;
    }

    /**
     * 组织范围与维度组：新增写分配后，删除写分配前
     */
    protected void dealOrgAndDimData(UserRoleAssignParam param, DynamicObject permLog, String opType) {
        // With "userRoleDelete" the param is the before side and there is no after side, so every
        // row is a deletion. With any other operation type it is the after side only, so every row
        // is an addition.
        compareOrgAndDim(beforeOf(param, opType), afterOf(param, opType), permLog);
    }

    protected void dealDataRuleAndBdDataRule(DynamicObject permLog, UserRoleAssignParam param, String opType) {
        compareDataRules(beforeOf(param, opType), afterOf(param, opType), permLog);
    }

    protected void dealWithFieldPerm(DynamicObject permLog, UserRoleAssignParam param, String opType) {
        compareFieldPerms(beforeOf(param, opType), afterOf(param, opType), permLog);
    }

    private static UserRoleAssignParam beforeOf(UserRoleAssignParam param, String opType) {
        return HRStringUtils.equals(opType, "userRoleDelete") ? param : null;
    }

    private static UserRoleAssignParam afterOf(UserRoleAssignParam param, String opType) {
        return HRStringUtils.equals(opType, "userRoleDelete") ? null : param;
    }

    /**
     * 每个业务类型一行组织范围（rangeorgentry）、一行维度组（rangebizentry）
     */
    protected void compareOrgAndDim(UserRoleAssignParam before, UserRoleAssignParam after, DynamicObject permLog) {
        // Org and dimension rows carry no rule id, so columns 0 and 2 are null and no id columns
        // are written; the consumer stores the function type id on the row.
        writeRows(permLog, "rangeorgentry", orgItems(before), orgItems(after),
            (bucaFuncId, row) -> row.set("rangeorg_bucafunc", bucaFuncId),
            new String[]{null, "rangeorg_beforeorgs", null, "rangeorg_afterorgs", "rangeorg_description"});
        writeRows(permLog, "rangebizentry", dimItems(before), dimItems(after),
            (bucaFuncId, row) -> row.set("rangebiz_bucafunc", bucaFuncId),
            new String[]{null, "rangebiz_beforebizdata", null, "rangebiz_afterbizdata", "rangebiz_description"});
    }

    /**
     * 每个应用、业务对象、权限项一行数据规则（rangedrentry）；每个应用、业务对象、属性一行基础资料数据规则（rangebddrentry）
     */
    protected void compareDataRules(UserRoleAssignParam before, UserRoleAssignParam after, DynamicObject permLog) {
        // For rule rows the Item identity is the log model, which getDrEntry or getBdEntry uses to
        // fill the row's identifying columns, and both rule id columns are written.
        writeRows(permLog, "rangedrentry", dataRuleItems(before), dataRuleItems(after),
            (model, row) -> RoleLogBaseService.getInstance().getDrEntry((DataRuleModel) model, row),
            new String[]{"roledr_beforedr", "roledr_beforedrdesc", "roledr_afterdr", "roledr_afterdrdesc",
                "roledr_description"});
        writeRows(permLog, "rangebddrentry", bdDataRuleItems(before), bdDataRuleItems(after),
            (model, row) -> RoleLogBaseService.getInstance().getBdEntry((BDDataRuleModel) model, row),
            new String[]{"rolebddr_beforedr", "rolebddr_beforedrdesc", "rolebddr_afterdr", "rolebddr_afterdrdesc",
                "rolebddr_description"});
    }

    /**
     * 每个应用、业务对象、字段一行字段权限（rangefieldentry）
     */
    protected void compareFieldPerms(UserRoleAssignParam before, UserRoleAssignParam after, DynamicObject permLog) {
        // The field rows' identity is the FieldPermLogModel, which setRoleFieldEntry copies onto
        // the row; there is no rule id column.
        writeRows(permLog, "rangefieldentry", fieldItems(before), fieldItems(after),
            (model, row) -> RoleLogBaseService.getInstance().setRoleFieldEntry((FieldPermLogModel) model, row),
            new String[]{null, "rolefield_beforedata", null, "rolefield_afterdata", "rolefield_description"});
    }

    /**
     * 明细行的一项：标识（业务类型或模型）、显示文本、规则id
     */
    private static final class Item {

        private final Object identity;

        private final String text;

        private final Long ruleId;

        private Item(Object identity, String text, Long ruleId) {
            this.identity = identity;
            this.text = text;
            this.ruleId = ruleId;
        }
    }

    /**
     * columns：分配前规则id、分配前文本、分配后规则id、分配后文本、描述；无规则id的明细不写id列
     */
    private static void writeRows(DynamicObject permLog, String entryName, Map<String, Item> before,
                                  Map<String, Item> after, BiConsumer<Object, DynamicObject> identity, String[] columns) {
        // The union of keys keeps the before keys first in their order, followed by keys found
        // only on the after side.
        Set<String> keys = new LinkedHashSet<>(before.keySet());
        keys.addAll(after.keySet());
        RoleLogBaseService service = RoleLogBaseService.getInstance();
        for (String key : keys) {
            Item beforeItem = before.get(key);
            Item afterItem = after.get(key);
            // Because only text is compared, two sides with the same text but different rule ids
            // produce no row.
            if (beforeItem != null && afterItem != null && HRStringUtils.equals(beforeItem.text, afterItem.text)) {
                continue;
            }
            DynamicObject row = PERM_LOG_HELPER.generateEmptyEntryDynamicObject(entryName);
            // The identity comes from the after item when there is one and from the before item
            // otherwise; at least one exists because the key came from the union.
            identity.accept((afterItem == null ? beforeItem : afterItem).identity, row);
            // A null columns[0] means this entry has no rule id columns, so both id columns are
            // skipped.
            if (columns[0] != null) {
                row.set(columns[0], beforeItem == null ? null : beforeItem.ruleId);
                row.set(columns[2], afterItem == null ? null : afterItem.ruleId);
            }
            row.set(columns[1], beforeItem == null ? "" : beforeItem.text);
            row.set(columns[3], afterItem == null ? "" : afterItem.text);
            // No before item marks an addition, no after item marks a deletion, and both present
            // with different text marks a modification.
            row.set(columns[4], beforeItem == null ? service.getAddStr()
                    : afterItem == null ? service.getDelStr() : service.getModifyStr());
            permLog.getDynamicObjectCollection(entryName).add(row);
        }
    }

    private static Map<String, Item> orgItems(UserRoleAssignParam param) {
        Map<String, Item> items = new LinkedHashMap<>();
        if (param == null) {
            return items;
        }
        // One item per function type that calUserOrgs returns, keyed by its id as text, with the
        // org list (org id and include-sub flag) turned into one display string.
        RoleAssignLogBussinessHelper.calUserOrgs(param).forEach((bucaFuncId, ranges) -> {
            List<OrgModel> orgs = new ArrayList<>();
            for (OrgRangeBean range : ranges) {
                OrgModel org = new OrgModel();
                org.setOrgId(range.getOrgId());
                org.setIncludeSub(range.getIncludeSub());
                orgs.add(org);
            }
            items.put(String.valueOf(bucaFuncId), new Item(bucaFuncId, RoleLogBaseService.getInstance().getOrgStr(orgs), null));
        });
        return items;
    }

    private static Map<String, Item> dimItems(UserRoleAssignParam param) {
        Map<String, Item> items = new LinkedHashMap<>();
        if (param == null) {
            return items;
        }
        // Each dimension group becomes a DimGrpLogModel, with one DimLogModel per dimension in its
        // value map.
        for (UserBucaPermDataParam bucaData : param.getDataRangeParam().getBucaPermData().values()) {
            List<DimGrpLogModel> groups = new ArrayList<>();
            for (DimGroupParam groupParam : bucaData.getUserDimGroupData()) {
                DimGrpLogModel group = new DimGrpLogModel();
                groupParam.getDimValuesMap().forEach((dimId, values) -> {
                    DimLogModel dim = new DimLogModel();
                    dim.setDimId(dimId);
                    // A dimension is marked "all" when any of its values is an all marker, and
                    // those markers are left out of the value id list.
                    dim.setAll(values.stream().anyMatch(DimValueParam::isAll));
                    dim.setValueIds(values.stream().filter(value -> !value.isAll()).map(DimValueParam::getDimVal)
                            .collect(Collectors.toList()));
                    group.getDimList().add(dim);
                });
                groups.add(group);
            }
            // Function types with no dimension group get no item, so they never produce a row; org
            // items, by contrast, are made for every function type returned.
            if (groups.isEmpty()) {
                continue;
            }
            // Dimension value names must be filled in before getDimDisValue builds the display
            // text, and groups are joined by newlines.
            RoleLogBaseService.getInstance().setDimValName(groups);
            items.put(String.valueOf(bucaData.getBucaId()), new Item(bucaData.getBucaId(), groups.stream()
                    .map(RoleLogBaseService.getInstance()::getDimDisValue).collect(Collectors.joining("\n")), null));
        }
        return items;
    }

    private static Map<String, Item> dataRuleItems(UserRoleAssignParam param) {
        Map<String, Item> items = new LinkedHashMap<>();
        if (param == null) {
            return items;
        }
        List<EntityDataRuleParam> dataRules = param.getDataRangeParam().getDataRuleParams();
        // Display texts for all rule ids are read in one call; a rule id with no text is shown as
        // its number.
        Map<Long, String> ruleTexts = RoleLogBaseService.getInstance().getLongStringMap(
                dataRules.stream().map(EntityDataRuleParam::getDataRuleId).collect(Collectors.toList()));
        for (EntityDataRuleParam dataRule : dataRules) {
            DataRuleModel model = new DataRuleModel();
            model.setDataRuleId(dataRule.getDataRuleId());
            model.setAppId(dataRule.getAppId());
            model.setEntityNumber(dataRule.getEntityNumber());
            model.setPermItemId(dataRule.getPermItemId());
            // Key is app#entity#permission item id; a later rule with the same key replaces an
            // earlier one.
            items.put(dataRule.getAppId() + "#" + dataRule.getEntityNumber() + "#" + dataRule.getPermItemId(),
                    new Item(model, ruleTexts.getOrDefault(dataRule.getDataRuleId(), String.valueOf(dataRule.getDataRuleId())),
                            dataRule.getDataRuleId()));
        }
        return items;
    }

    private static Map<String, Item> bdDataRuleItems(UserRoleAssignParam param) {
        Map<String, Item> items = new LinkedHashMap<>();
        if (param == null) {
            return items;
        }
        List<EntityBdDataRuleParam> bdDataRules = param.getDataRangeParam().getBdDataRuleParams();
        Map<Long, String> ruleTexts = RoleLogBaseService.getInstance().getLongStringMap(
                bdDataRules.stream().map(EntityBdDataRuleParam::getDataRuleId).collect(Collectors.toList()));
        for (EntityBdDataRuleParam bdDataRule : bdDataRules) {
            BDDataRuleModel model = new BDDataRuleModel();
            model.setDataRuleId(bdDataRule.getDataRuleId());
            model.setAppId(bdDataRule.getAppId());
            model.setEntityNumber(bdDataRule.getEntityNumber());
            model.setPropKey(bdDataRule.getPropKey());
            model.setPropEntityNumber(bdDataRule.getPropEntityNumber());
            // Key is app#entity#property key, so each basedata property has one row.
            items.put(bdDataRule.getAppId() + "#" + bdDataRule.getEntityNumber() + "#" + bdDataRule.getPropKey(),
                    new Item(model, ruleTexts.getOrDefault(bdDataRule.getDataRuleId(),
                            String.valueOf(bdDataRule.getDataRuleId())), bdDataRule.getDataRuleId()));
        }
        return items;
    }

    private static Map<String, Item> fieldItems(UserRoleAssignParam param) {
        Map<String, Item> items = new LinkedHashMap<>();
        if (param == null) {
            return items;
        }
        for (EntityFieldPermParam fieldPerm : param.getDataRangeParam().getFieldPermParams()) {
            FieldPermLogModel model = new FieldPermLogModel();
            model.setAppId(fieldPerm.getAppId());
            model.setEntityNumber(fieldPerm.getEntityNumber());
            model.setPropKey(fieldPerm.getPropKey());
            model.setFieldName(fieldPerm.getFieldName());
            model.setCanRead(fieldPerm.isCanRead());
            model.setCanWrite(fieldPerm.isCanWrite());
            // Key is app#entity#property key. The display text from getUserRoleFieldString is what
            // decides whether a field row counts as changed.
            items.put(fieldPerm.getAppId() + "#" + fieldPerm.getEntityNumber() + "#" + fieldPerm.getPropKey(),
                    new Item(model, RoleAssignLogBussinessHelper.getUserRoleFieldString(fieldPerm), null));
        }
        return items;
    }
}
