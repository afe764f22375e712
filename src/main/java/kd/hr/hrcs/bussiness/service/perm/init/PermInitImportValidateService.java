/*
 * Validates the rows of a permission-initialization import workbook and turns the rows that pass
 * into import models on a PermInitRecord. It handles four sheets, keyed "importUserR",
 * "importUserDr", "importUserBD" and "importUserFp", and logs each row failure to that sheet's
 * ImportLogger. initExcelData must run first: it loads lookup maps from the database through
 * initUserInfo, precomputes aggregates across rows, and checks each user-role row with
 * checkUserRole, recording the user#org#role keys that pass in recordCheckInfo. initParams then
 * validates the other three sheets against those keys, marks duplicates, and drops models for any
 * logged row. Both loops count progress into a JSON blob in the page cache, and both stop early
 * once the page cache holds the terminator status.
 */
package kd.hr.hrcs.bussiness.service.perm.init;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.bussiness.service.perm.check.helper.EntityPropParser;
import kd.hr.hrcs.bussiness.servicehelper.perm.init.PermInitServiceHelper;
import kd.hr.hrcs.common.model.perminit.DimValueBean;
import kd.hr.hrcs.common.model.perminit.ImportUserBdDataRuleModel;
import kd.hr.hrcs.common.model.perminit.ImportUserDataRuleModel;
import kd.hr.hrcs.common.model.perminit.ImportUserDimModel;
import kd.hr.hrcs.common.model.perminit.ImportUserFieldModel;
import kd.hr.hrcs.common.model.perminit.ObjStatus;
import kd.hr.hrcs.common.model.perminit.PermInitRecord;
import kd.hr.hrcs.common.model.perminit.RecordCheckInfo;
import kd.hr.hrcs.common.model.perminit.RoleInfoData;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.lang3.tuple.Triple;

/**
 * Holds per-import state in public lookup maps and counters, so one instance serves one import
 * run; the maps are only added to and never cleared between calls.
 */
@ExcludeFromJacocoGeneratedReport
public class PermInitImportValidateService {

    private static final Log LOGGER = LogFactory.getLog(PermInitImportValidateService.class);

    /**
     * Maps a user number to its id. initUserInfo fills it from bos_user; a row whose user number
     * is absent here fails the existence check in checkUserRole.
     */
    public Map<String, Long> userIdMap = Maps.newHashMapWithExpectedSize(16);

    /**
     * Maps a user number to its "isforbidden" text; checkUserRole rejects the row when the value
     * equals "true".
     */
    public Map<String, String> userIdStatusMap = Maps.newHashMapWithExpectedSize(16);

    /**
     * Maps a role number to its id, stored as a string. getRoleInitInfo receives it, its values
     * feed queryRoleBus, and the ids are set on every model built.
     */
    public Map<String, String> roleNumIdMap = Maps.newHashMapWithExpectedSize(16);

    /**
     * Maps a role number to its "enable" text; checkUserRole rejects a role whose value is "0".
     */
    public Map<String, String> roleNumStatusMap = Maps.newHashMapWithExpectedSize(16);

    /**
     * Maps an org number to its id. The key set holds both the HR org numbers and the org-range
     * codes parsed from the "buorg" column, and checkUserRole uses it as the set of known orgs.
     */
    public Map<String, Long> orgNumIdMap = Maps.newHashMapWithExpectedSize(16);

    public Map<String, String> orgNumStatusMap = Maps.newHashMapWithExpectedSize(16);

    /**
     * Maps a view id from bos_org_structure to the org numbers under that view. checkUserRole
     * looks it up with the view id that buViewIdMap gives for the row's function type, to confirm
     * each org-range code belongs to that function.
     */
    public Map<Long, Set<String>> buOrgMap = Maps.newHashMapWithExpectedSize(16);

    /**
     * Maps a data rule number to its name from hrcs_datarule. Only containsKey is used, as the
     * existence check in the two rule validators.
     */
    public Map<String, String> dataRuleMap = Maps.newHashMapWithExpectedSize(16);

    /**
     * Maps the name of a preset (issyspreset = 1) hbss_hrbucafunc record to its id. The id is used
     * as the bos_org_structure view id, so the function-type text in a row is the lookup key.
     */
    public Map<String, Long> buViewIdMap = Maps.newHashMapWithExpectedSize(16);

    /**
     * Sum of countMap values, used as the progress denominator. When it is zero, feedbackProgress
     * returns without writing anything.
     */
    private int totalCount = 0;

    /**
     * Number of rows processed so far. countProgress increments it once per row handled by
     * initExcelData or initParams.
     */
    private int finishCount = 0;

    private IFormView view;

    /**
     * Created anew by each initExcelData call. It carries role data, user permission files, the
     * passing user#org#role keys and their data scopes, which the initParams validators read; it
     * stays null until initExcelData has run.
     */
    public RecordCheckInfo recordCheckInfo;

    public PermInitImportService permInitImportService = new PermInitImportService();

    /**
     * isTerminator compares the page-cache entry under CURRENT_STATUS with this value to decide
     * whether to stop.
     */
    private static final String TERMINATOR = "terminator";

    private static final String CURRENT_STATUS = "currentStatus";

    /**
     * One logger per sheet key. feedbackProgress, filterErrorRowData and the validators call get
     * on all four keys directly, so all four must be present.
     */
    private Map<String, ImportLogger> importLoggerMap;

    /**
     * Row count per sheet key. Its values give totalCount, and on completion each sheet's success
     * count is its entry minus that sheet's logged rows.
     */
    private Map<String, Integer> countMap;

    /**
     * Computes totalCount right away, so countMap must already be filled when this constructor
     * runs.
     */
    public PermInitImportValidateService(Map<String, ImportLogger> importLoggerMap,
                                         Map<String, Integer> countMap, IFormView view) {
        this.importLoggerMap = importLoggerMap;
        this.countMap = countMap;
        this.totalCount = getTotal();
        this.view = view;
    }

    /**
     * Sets only the view, so importLoggerMap and countMap stay null and totalCount stays 0.
     * isTerminator works, and feedbackProgress returns before writing anything.
     */
    public PermInitImportValidateService(IFormView view) {
        this.view = view;
    }

    /**
     * Reads the page cache on every call. The row loops call it before each row, so a stop request
     * takes effect at the next row.
     */
    public boolean isTerminator() {
        IPageCache cache = this.view.getService(IPageCache.class);
        String status = cache.get(CURRENT_STATUS);
        if (HRStringUtils.isNotEmpty(status) && HRStringUtils.equals(TERMINATOR, status)) {
            return true;
        }
        return false;
    }

    /**
     * Merges progress into the "Cached_Import_Logger" JSON in the page cache, starting from the
     * stored JSON so that earlier keys are kept. The stored progress only ever rises, and the
     * per-sheet success and failure counts are written only when complete is true.
     */
    public void feedbackProgress(boolean complete, String errorUrl, String allErrUrl) {
        IPageCache cache = this.view.getService(IPageCache.class);
        String cachedLogStr = cache.get("Cached_Import_Logger");
        JSONObject map = StringUtils.isNotBlank(cachedLogStr) ? JSON.parseObject(cachedLogStr)
                : new JSONObject();
        // Returning here also skips the completion totals, so with no rows counted the cache keeps
        // its earlier content.
        if (totalCount == 0) {
            return;
        }
        // Integer percentage. For example, finishCount 3 of totalCount 40 gives 300 / 40 = 7.
        int progress = finishCount * 100 / totalCount;
        // An early value at or below 10 that exceeds the stored one is raised to 25. For example,
        // a stored 0 with a computed 7 is stored as 25, and later values of 8 to 25 are then not
        // stored, because the check at 144 rejects them.
        if (progress > map.getIntValue("progress") && progress <= 10) {
            progress = 25;
        }
        // Caps progress at 90 until completion. For example, 199 of 200 rows gives 99, which
        // becomes 90 when complete is false; only a call with complete true writes 100.
        if (progress >= 99 && !complete) {
            progress = 90;
        }
        if (progress >= 99) {
            progress = 100;
        }
        if (complete) {
            progress = 100;
        }

        // Progress is written only when it is higher than the stored value, so the 25 jump and the
        // 90 cap never move the bar backwards.
        int oldProgress = map.getIntValue("progress");
        if (progress > oldProgress) {
            map.put("progress", progress);
        }

        map.put("total", totalCount);
        // These totals are reset to 0 on every call; the real figures are the per-sheet keys
        // written below on completion.
        map.put("succeed", 0);
        map.put("failed", 0);
        map.put("errFileUrl", errorUrl);
        map.put("allErrFileUrl", allErrUrl);
        map.put("complete", complete);
        map.put("userEndTime", String.valueOf(System.currentTimeMillis()));

        // Failed count per sheet is the size of that logger's log cache; success is that sheet's
        // countMap entry minus failed. For example, 50 user-role rows with 4 logged rows gives 46
        // and 4.
        if (complete) {
            int userRoleFailed = importLoggerMap.get("importUserR").getLogCache().size();
            int userRoleSucceed = countMap.get("importUserR") - userRoleFailed;
            int dataRuleFailed = importLoggerMap.get("importUserDr").getLogCache().size();
            int dataRuleSucceed = countMap.get("importUserDr") - dataRuleFailed;
            int bdRuleFailed = importLoggerMap.get("importUserBD").getLogCache().size();
            int bdRuleSucceed = countMap.get("importUserBD") - bdRuleFailed;
            int userFieldFailed = importLoggerMap.get("importUserFp").getLogCache().size();
            int userFieldSucceed = countMap.get("importUserFp") - userFieldFailed;

            map.put("importUserR", userRoleSucceed);
            map.put("importUserDr", dataRuleSucceed);
            map.put("importUserBD", bdRuleSucceed);
            map.put("importUserFp", userFieldSucceed);
            map.put("importUserRF", userRoleFailed);
            map.put("importUserDrF", dataRuleFailed);
            map.put("importUserBDF", bdRuleFailed);
            map.put("importUserFpF", userFieldFailed);
        }

        // The whole JSON is written back, and saveChanges commits the cache edit so the form can
        // read the new values.
        cachedLogStr = JSON.toJSONString(map);
        cache.put("Cached_Import_Logger", cachedLogStr);
        cache.saveChanges();
    }

    /**
     * Adds up countMap values. For example, {importUserR: 10, importUserDr: 5} gives 15.
     */
    private int getTotal() {
        int total = 0;
        for (Map.Entry<String, Integer> entry : countMap.entrySet()) {
            total += entry.getValue();
        }
        return total;
    }

    /**
     * First phase. It loads lookups, gathers aggregates over all rows, then validates only
     * user-role rows and stores the keys that pass in recordCheckInfo, which initParams needs.
     * Other sheets are read here only to collect role/entity pairs for loading role data.
     */
    public void initExcelData(PermInitRecord permInitRecord, List<ImportBillData> rowDataList)
            throws ParseException {
        List<ImportUserDimModel> userDimModelList = Lists.newArrayListWithExpectedSize(16);
        // The list is attached before it is filled, because checkUserRole adds models to this same
        // instance.
        permInitRecord.setUserDimModelList(userDimModelList);
        // Must come first. getRoleInitInfo needs roleNumIdMap, and checkUserRole needs the user,
        // org and function lookups.
        initUserInfo(rowDataList);
        Set<String> userRoleOrgSet = Sets.newHashSetWithExpectedSize(rowDataList.size());
        Set<String> roleSet = Sets.newHashSetWithExpectedSize(rowDataList.size());
        Set<String> userCodeSet = Sets.newHashSetWithExpectedSize(rowDataList.size());
        // Per role, the entity numbers referenced by the data-rule and field sheets, plus the
        // target entity of each base-data property. getRoleInitInfo receives this together with
        // roleBdEntityMap.
        Map<String, Set<String>> roleEntityMap = Maps.newHashMapWithExpectedSize(16);
        Map<String, Set<String>> roleBdEntityMap = Maps.newHashMapWithExpectedSize(16);
        Map<String, String> userRoleOrgDataScopeMap = Maps.newHashMapWithExpectedSize(16);
        // User-role rows are filtered once here and shared by the data-scope consistency count and
        // by the dimension analysis.
        List<ImportBillData> userRoleBillDataList = rowDataList.stream()
                .filter(it -> HRStringUtils.equals(it.getData().getString("sheetKey"), "importUserR")).collect(Collectors.toList());
        Map<String, List<String>> allDimValList = new HashMap<>(16);
        Map<Integer, Map<String, List<String>>> dimValList = new HashMap<>(10);
        Map<String, List<String>> buOrgMap = new HashMap<>(16);
        Map<String, Set<String>> roleBuInfo = new HashMap<>(16);
        Map<String, Set<String>> roleValidTimeInfo = new HashMap<>(16);
        // user#org#role#bu 一个用户在个角色下的多条组织范围信息
        Map<String, Set<String>> roleOrgInfo = new HashMap<>(16);
        // Reset so that a second call does not mix earlier role data or keys into this run.
        recordCheckInfo = new RecordCheckInfo();
        for (ImportBillData billData : rowDataList) {
            JSONObject data = billData.getData();
            String sheetKey = data.getString("sheetKey");
            if ("importUserR".equals(sheetKey)) {
                String roleNum = data.getString(PermTemplateFieldMap.UserRole.role_num.getKey());
                roleSet.add(roleNum);
                String userCode = data.getString(PermTemplateFieldMap.UserRole.user_num.getKey());
                userCodeSet.add(userCode);
            } else if ("importUserBD".equals(sheetKey)) {
                String roleNum = data.getString(PermTemplateFieldMap.UserRole.role_num.getKey());
                String entityNum = data.getString(PermTemplateFieldMap.UserDr.entity_num.getKey());
                String bdPro = data.getString(PermTemplateFieldMap.UserBD.bd_prop.getKey());
                // Resolves the entity behind the base-data property; the result is added only when
                // non-empty, while the row's own entity goes into roleBdEntityMap.
                String bdEntity = permInitImportService.getBdEntity(entityNum, bdPro);
                if (HRStringUtils.isNotEmpty(bdEntity)) {
                    roleEntityMap.computeIfAbsent(roleNum, key -> new HashSet<>(16)).add(bdEntity);
                }
                if (HRStringUtils.isNotEmpty(entityNum)) {
                    roleBdEntityMap.computeIfAbsent(roleNum, key -> new HashSet<>(16)).add(entityNum);
                }

            } else if ("importUserDr".equals(sheetKey) || "importUserFp".equals(sheetKey)) {
                String roleNum = data.getString(PermTemplateFieldMap.UserRole.role_num.getKey());
                String entityNum = data.getString(PermTemplateFieldMap.UserDr.entity_num.getKey());
                // Data-rule and field-permission rows add their entity number as read, without an
                // emptiness check.
                roleEntityMap.computeIfAbsent(roleNum, key -> new HashSet<>(16)).add(entityNum);
            }
        }

        // Keys user#org#role whose rows state more than one distinct data scope; checkUserRole
        // rejects every row with such a key.
        Set<String> rangeInconsistencyRowKeys = countRangeInconsistencyUserRole(userRoleBillDataList);

        // Role info keyed by role number. Its app set, entity maps, function types and data scope
        // drive most later checks.
        Map<String, RoleInfoData> roleExcelData = permInitImportService.getRoleInitInfo(roleSet, roleNumIdMap, roleEntityMap, roleBdEntityMap);
        recordCheckInfo.setRoleExcelData(roleExcelData);
        // Permission files keyed by user number. checkUserRole looks for one whose org number
        // equals the row's HR org.
        recordCheckInfo.setUserPermFile(permInitImportService.getUserPermFile(userCodeSet));
        Map<Integer, Map<String, Map<String, String>>> dimValListContainsSubTemp = Maps.newHashMapWithExpectedSize(16);
        // Fills the empty maps declared above in place: per-row dimension values, all values per
        // dimension, org codes per function, function types, validity ranges and org ranges per
        // key.
        analysisURDimValueInfo(userRoleBillDataList, dimValList, allDimValList, buOrgMap, roleBuInfo, roleValidTimeInfo, roleOrgInfo, dimValListContainsSubTemp);
        Map<Long, List<Triple<Long, String, Long>>> oTDimValueMap = Maps.newHashMapWithExpectedSize(16);
        // Returns, per dimension id, a map keyed by value number; checkUserRole treats its key set
        // as the existing values. It also fills oTDimValueMap with triples used for dimensions
        // keyed "id#type".
        Map<String, Map<String, String>> allDimValues = PermInitServiceHelper.structDimInfoByNumber(allDimValList, oTDimValueMap);
        Map<Long, String> enumMap = initEnum(allDimValList);
        Map<String, Set<String>> buOrgInfo = queryBuOrgRange(buOrgMap);
        Map<String, String> dimIdNameInfo = queryDimNames();
        // Adds a label under "buorg" next to the dimension names, so messages can name the org
        // range like a dimension.
        dimIdNameInfo.put("buorg", ResManager.loadKDString("组织范围", "PermInitImportValidateService_61", "hrmp-hrcs-business"));
        // Only user#org#role keys whose filled function types miss some of the role's types appear
        // here.
        Map<String, Set<String>> lackBuInfos = checkRoleLackBu(roleBuInfo);
        // Keyed by role id, and read in checkUserRole as
        // roleBusMap.get(roleNumIdMap.get(roleNum)).
        Map<String, List<Long>> roleBusMap = PermInitServiceHelper.queryRoleBus(Sets.newConcurrentHashSet(roleNumIdMap.values()));
        Map<String, List<String>> dimDynaRangeMap = PermInitServiceHelper
                .getDimDynaRangeMap(allDimValList.keySet());
        List<String> allDynaCondNumbers = PermInitServiceHelper.getAllDynaCondNumbers();
        Map<String, Long> allDynaCondMap = PermInitServiceHelper.getAllDynaCondMap();
        Map<String, Pair<String, String>> dimTypeMap = PermInitServiceHelper.getDimTypeMap(allDimValList.keySet());
        // Shared across all rows so that a second "consistent with role" row with the same user,
        // org, role and function is rejected.
        Set<String> rowKeys = Sets.newHashSetWithExpectedSize(rowDataList.size());
        for (ImportBillData billData : rowDataList) {
            JSONObject data = billData.getData();
            String sheetKey = data.getString("sheetKey");
            // Stopping leaves the remaining rows unvalidated and unlogged, and their keys are not
            // added to userRoleOrgSet.
            if (isTerminator()) {
                break;
            }
            if ("importUserR".equals(sheetKey)) {
                // On success, the user#org#role key and its data scope are stored;
                // roleLegalValidate later accepts rows from the other sheets only for keys in this
                // set.
                if (checkUserRole(data, userDimModelList, rowKeys, rangeInconsistencyRowKeys, allDimValues, dimValList, dimIdNameInfo, buOrgInfo, lackBuInfos, roleValidTimeInfo, roleOrgInfo, oTDimValueMap, enumMap, roleBusMap, dimValListContainsSubTemp, dimTypeMap, dimDynaRangeMap, allDynaCondNumbers, allDynaCondMap)) {
                    String roleNum = data.getString(PermTemplateFieldMap.UserRole.role_num.getKey());
                    String userCode = data.getString(PermTemplateFieldMap.UserRole.user_num.getKey());
                    String orgCode = data.getString(PermTemplateFieldMap.UserRole.org_num.getKey());
                    String key = userCode + "#" + orgCode + "#" + roleNum;
                    userRoleOrgSet.add(key);
                    String dataScope = data.getString(PermTemplateFieldMap.UserRole.data_scope.getKey());
                    // getCustom turns the displayed scope into a stored code; roleLegalValidate
                    // rejects other-sheet rows whose stored code is "0".
                    userRoleOrgDataScopeMap.put(key, PermTemplateFieldMap.getCustom(dataScope));
                }
                // Progress counts user-role rows here; rows of the other sheets are counted in
                // initParams, so together the two calls move finishCount toward totalCount.
                countProgress();
            }
        }
        recordCheckInfo.setUserRoleOrgSet(userRoleOrgSet);
        recordCheckInfo.setUserRoleOrgDataScopeMap(userRoleOrgDataScopeMap);
    }

    /**
     * Returns the ids of dimensions whose datasource is "enum". getDimValue uses this to accept
     * the typed code itself as the value for those dimensions.
     */
    private Map<Long, String> initEnum(Map<String, List<String>> allDimValList) {
        Map<Long, String> result = Maps.newHashMapWithExpectedSize(16);
        HRBaseServiceHelper dimHelper = new HRBaseServiceHelper("hrcs_dimension");
        Set<String> dimIdStrs = allDimValList.keySet();
        // Keys containing "#" have the form "id#type" and are skipped, and the remaining keys must
        // be numeric for Long.valueOf to parse them.
        Set<Long> dimIdSet = dimIdStrs.stream().filter(it -> !it.contains("#")).map(Long::valueOf).collect(Collectors.toSet());
        DynamicObject[] dimArr = dimHelper.query("id,datasource", new QFilter[]{new QFilter("id", "in", dimIdSet)});
        for (DynamicObject dim : dimArr) {
            Long dimId = dim.getLong("id");
            String datasource = dim.getString("datasource");
            if (HRStringUtils.equals("enum", datasource)) {
                result.put(dimId, datasource);
            }
        }
        return result;
    }

    /**
     * Loads every dimension's id and name with no filter; if an id appears twice, the first name
     * is kept by the merge function.
     */
    private Map<String, String> queryDimNames() {
        HRBaseServiceHelper dimHelper = new HRBaseServiceHelper("hrcs_dimension");
        return dimHelper.queryOriginalCollection("id,name", new QFilter[0]).stream().collect(Collectors.toMap(it -> it.getString("id"), it -> it.getString("name"), (oldVal, newVal) -> oldVal));
    }

    /**
     * 校验记录缺少职能类型
     *
     * @param roleBuInfo 用户+组织+角色 下填写的职能类型
     * @return 用户+组织+角色 下缺少的职能类型
     */
    private Map<String, Set<String>> checkRoleLackBu(Map<String, Set<String>> roleBuInfo) {
        // Requires recordCheckInfo's role data, so it must run after getRoleInitInfo has been
        // stored.
        Map<String, RoleInfoData> roleExcelData = recordCheckInfo.getRoleExcelData();
        Map<String, Set<String>> lackBuInfos = new HashMap<>(roleBuInfo.size());
        for (Map.Entry<String, Set<String>> entry : roleBuInfo.entrySet()) {
            String key = entry.getKey();
            // The key is built as user#org#role in analysisURDimValueInfo, so index 2 is the role
            // number.
            String roleNum = key.split("#")[2];
            Set<String> fillInBus = entry.getValue();
            RoleInfoData roleInfoData = roleExcelData.get(roleNum);
            // Rows with no function types, unknown roles, or roles with no function types are not
            // checked.
            if (CollectionUtils.isEmpty(fillInBus) || ObjectUtils.isEmpty(roleInfoData) || CollectionUtils.isEmpty(roleInfoData.getRoleBuType())) {
                continue;
            }
            List<String> roleBuTypes = roleInfoData.getRoleBuType();
            LOGGER.info("PermInitImportPlugin: fillInBus = {}, roleBuTypes = {}", fillInBus, roleBuTypes);
            // Both removeIf calls change collections in place: the set inside roleBuInfo and the
            // list held by the role's RoleInfoData, so the empty entries are gone for later
            // readers too.
            fillInBus.removeIf(HRStringUtils::isEmpty);
            roleBuTypes.removeIf(HRStringUtils::isEmpty);
            // Nothing is missing when every role type was filled. For example, role types [A, B]
            // with filled {A, B, C} is skipped, while filled {A} yields lack {B}.
            if (kd.bos.util.CollectionUtils.isEmpty(fillInBus) || kd.bos.util.CollectionUtils.isEmpty(roleBuTypes) || fillInBus.containsAll(roleBuTypes)) {
                continue;
            }
            Set<String> lackBus = Sets.newHashSetWithExpectedSize(16);
            lackBus.addAll(roleBuTypes);
            lackBus.removeAll(fillInBus);
            lackBuInfos.put(key, lackBus);
        }
        return lackBuInfos;
    }

    /**
     * Builds one OR filter of "view = id AND org.number in codes" for each function type with a
     * known view id, then groups the matching orgs by view name. checkUserRole reads the result
     * with the row's function-type text.
     */
    private Map<String, Set<String>> queryBuOrgRange(Map<String, List<String>> buOrgMap) {
        HRBaseServiceHelper orgStructHelper = new HRBaseServiceHelper("bos_org_structure");
        QFilter finalFilter = null;
        for (Map.Entry<String, List<String>> entry : buOrgMap.entrySet()) {
            Long viewId = buViewIdMap.get(entry.getKey());
            // Function types missing from buViewIdMap add no clause, so their codes get no entry
            // in the result.
            if (null == viewId) {
                continue;
            }
            QFilter viewQf = new QFilter("view", "=", viewId);
            QFilter orgQf = new QFilter("org.number", "in", entry.getValue());
            QFilter and = viewQf.and(orgQf);
            if (finalFilter == null) {
                finalFilter = and;
            } else {
                finalFilter.or(and);
            }
        }
        DynamicObject[] orgStructs = orgStructHelper.queryOriginalArray("id,org.number,view.name", new QFilter[]{finalFilter});
        Map<String, Set<String>> buOrgInfo = new HashMap<>(buOrgMap.size());
        for (DynamicObject orgStruct : orgStructs) {
            String view = orgStruct.getString("view.name");
            String org = orgStruct.getString("org.number");
            Set<String> orgNums = buOrgInfo.computeIfAbsent(view, key -> Sets.newHashSetWithExpectedSize(16));
            orgNums.add(org);
        }
        return buOrgInfo;
    }

    /**
     * Runs over user-role rows only and collects everything into local maps, copying them into the
     * caller's maps at the end. dimValListContainsSubTemp is the exception and is written
     * directly. Date parse errors are logged, and that row then gets no validity entry.
     */
    private void analysisURDimValueInfo(List<ImportBillData> userRoleBillDataList,
                                        Map<Integer, Map<String, List<String>>> dimValList,
                                        Map<String, List<String>> allDimValList, Map<String, List<String>> buOrgMap,
                                        Map<String, Set<String>> roleBuInfo,
                                        Map<String, Set<String>> roleValidTimeInfo,
                                        Map<String, Set<String>> roleOrgInfo,
                                        Map<Integer, Map<String, Map<String, String>>> dimValListContainsSubTemp) {
        Map<String, List<String>> allDimValListTemp = new HashMap<>(16);
        Map<Integer, Map<String, List<String>>> dimValListTemp = new HashMap<>(10);
        Map<String, List<String>> buOrgMapTemp = new HashMap<>(16);
        Map<String, Set<String>> roleBuInfoTemp = new HashMap<>(16);
        Map<String, Set<String>> roleValidTimeInfoTemp = new HashMap<>(16);
        // user#org#role#bu 一个用户在个角色下的多条组织范围信息
        Map<String, Set<String>> roleOrgInfoTemp = new HashMap<>(16);
        for (ImportBillData importBillData : userRoleBillDataList) {
            JSONObject data = importBillData.getData();
            // Per-row dimension maps are keyed by this row number, and checkUserRole reads them
            // back with the same number.
            int rowNum = data.getInteger("rowNum");
            String userNum = data.getString(PermTemplateFieldMap.UserRole.user_num.getKey());
            String roleNum = data.getString(PermTemplateFieldMap.UserRole.role_num.getKey());
            String orgNum = data.getString(PermTemplateFieldMap.UserRole.org_num.getKey());
            String startTimeStr = data.getString(PermTemplateFieldMap.UserRole.start_time.getKey());
            String endTimeStr = data.getString(PermTemplateFieldMap.UserRole.end_time.getKey());
            String userOrgRoleKey = userNum + "#" + orgNum + "#" + roleNum;
            String hasDim = data.getString("hasDim");
            if ("Y".equals(hasDim)) {
                // Each entry describes one dimension column: "code" names the column, and for
                // entries marked ot "Y" the column is "oldCode" and the key becomes "id#type".
                // That keeps them apart from plain dimension ids.
                List<Map<String, Object>> dims = (List<Map<String, Object>>) data.get("dim");
                Map<String, List<String>> dimValTemp = new HashMap<>(dims.size());
                Map<String, Map<String, String>> dimValContainsSubTemp = new HashMap<>(dims.size());
                for (Map<String, Object> dimInfo : dims) {
                    String ot = (String) dimInfo.get("ot");
                    String dimNum = (String) dimInfo.get("code");
                    String dimId = String.valueOf(dimInfo.get("id"));
                    if (HRStringUtils.equals(ot, "Y")) {
                        dimNum = (String) dimInfo.get("oldCode");
                        dimId = dimId + "#" + dimInfo.get("type");
                    }
                    String dimValStr = data.getString(dimNum);
                    Set<String> dimValues = dealValueCode(dimValStr);
                    Map<String, String> orgRangeMapContainsSub = PermRoleInitValidateService.dealValueCodeContainsSub(dimValStr);
                    // Values from all rows are appended per dimension key, with duplicates kept,
                    // and passed to structDimInfoByNumber to load the existing values.
                    List<String> allDimVals = allDimValListTemp.computeIfAbsent(dimId, key -> new ArrayList<>(10));
                    allDimVals.addAll(dimValues);
                    dimValTemp.put(dimId, Lists.newArrayList(dimValues));
                    dimValContainsSubTemp.put(dimId, orgRangeMapContainsSub);
                }
                dimValListTemp.put(rowNum, dimValTemp);
                dimValListContainsSubTemp.put(rowNum, dimValContainsSubTemp);
            }
            String buType = data.getString("butype");
            String orgStr = data.getString("buorg");
            // Org ranges count only when both the function type and the "buorg" column are filled.
            if (HRStringUtils.isNotEmpty(buType) && HRStringUtils.isNotEmpty(orgStr)) {
                Set<String> rowOrgNums = dealValueCode(orgStr);
                List<String> orgNums = buOrgMapTemp.computeIfAbsent(buType, key -> Lists.newArrayListWithCapacity(10));
                orgNums.addAll(rowOrgNums);
                ArrayList<String> orgList = Lists.newArrayList(rowOrgNums);
                // Sorting makes the joined text independent of the order typed. For example, "B;A"
                // and "A;B" both become "A,B", so they count as one range in the consistency
                // check.
                Collections.sort(orgList);
                String orgInfoStr = String.join(",", orgList);
                Set<String> orgRowInfos = roleOrgInfoTemp.computeIfAbsent(userOrgRoleKey + "#" + buType, key -> Sets.newHashSetWithExpectedSize(16));
                orgRowInfos.add(orgInfoStr);
            }
            // The function type is added even when empty or null; checkRoleLackBu strips empty
            // entries before comparing.
            Set<String> bus = roleBuInfoTemp.computeIfAbsent(userOrgRoleKey, key -> Sets.newHashSetWithExpectedSize(16));
            bus.add(buType);
            try {
                String startStr;
                if (HRStringUtils.isNotEmpty(startTimeStr)) {
                    Date startTime = HRDateTimeUtils.parseDate(startTimeStr);
                    startStr = String.valueOf(startTime.getTime());
                } else {
                    startStr = "null";
                }
                String endStr;
                if (HRStringUtils.isNotEmpty(endTimeStr)) {
                    Date endTime = HRDateTimeUtils.parseDate(endTimeStr);
                    endStr = String.valueOf(endTime.getTime());
                } else {
                    endStr = "null";
                }
                // Each row contributes "start-end" as epoch milliseconds, with "null" for an empty
                // side, for example "<startMillis>-null". More than one distinct text per key
                // means the rows disagree on validity.
                String validTimeStr = startStr + "-" + endStr;
                Set<String> valids = roleValidTimeInfoTemp.computeIfAbsent(userOrgRoleKey, key -> Sets.newHashSetWithExpectedSize(16));
                valids.add(validTimeStr);
            } catch (ParseException exception) {
                LOGGER.error(exception);
            }
        }
        allDimValList.putAll(allDimValListTemp);
        dimValList.putAll(dimValListTemp);
        buOrgMap.putAll(buOrgMapTemp);
        roleBuInfo.putAll(roleBuInfoTemp);
        roleOrgInfo.putAll(roleOrgInfoTemp);
        roleValidTimeInfo.putAll(roleValidTimeInfoTemp);
    }

    /**
     * Groups the data-scope text by user#org#role and returns the keys with more than one distinct
     * value. For example, two rows of one key with different scope text return that key, while
     * identical text does not.
     */
    private Set<String> countRangeInconsistencyUserRole(List<ImportBillData> userRoleBillDataList) {
        Map<String, Set<String>> rowRangeMap = new HashMap<>(userRoleBillDataList.size());
        for (ImportBillData importBillData : userRoleBillDataList) {
            JSONObject data = importBillData.getData();
            String userNum = data.getString(PermTemplateFieldMap.UserRole.user_num.getKey());
            String roleNum = data.getString(PermTemplateFieldMap.UserRole.role_num.getKey());
            String orgNum = data.getString(PermTemplateFieldMap.UserRole.org_num.getKey());
            String dataScope = data.getString(PermTemplateFieldMap.UserRole.data_scope.getKey());
            String userOrgRoleKey = userNum + "#" + orgNum + "#" + roleNum;
            Set<String> dataScopes = rowRangeMap.computeIfAbsent(userOrgRoleKey, key -> Sets.newHashSetWithExpectedSize(16));
            dataScopes.add(dataScope);
        }
        return rowRangeMap.entrySet().stream().filter(it -> it.getValue().size() > 1)
                .map(Map.Entry::getKey).collect(Collectors.toSet());
    }

    /**
     * Second phase. It validates data-rule, base-data-rule and field-permission rows, then marks
     * duplicates across rows, then removes models whose rows were logged. It reads
     * recordCheckInfo, so initExcelData must have run on this instance.
     */
    public void initParams(PermInitRecord permInitRecord, List<ImportBillData> rowDataList, Long recordId)
            throws ParseException {
        List<ImportUserDataRuleModel> userDataRuleModelList = Lists.newArrayListWithExpectedSize(16);
        List<ImportUserBdDataRuleModel> userBdDataRuleModelList = Lists.newArrayListWithExpectedSize(16);
        List<ImportUserFieldModel> userFieldModelList = Lists.newArrayListWithExpectedSize(16);
        // The lists are attached first, and each init method appends models to them directly.
        permInitRecord.setUserBdDataRuleModelList(userBdDataRuleModelList);
        permInitRecord.setUserDataRuleModelList(userDataRuleModelList);
        permInitRecord.setUserFieldModelList(userFieldModelList);
        permInitRecord.setId(recordId);
        Set<String> userFieldExistProps = Sets.newHashSetWithExpectedSize(16);
        Map<String, List<Integer>> userFieldPropMap = Maps.newHashMapWithExpectedSize(16);
        Map<String, Map<String, Integer>> drExistPerms = Maps.newHashMapWithExpectedSize(16);
        Map<String, Set<String>> duplicatePermRows = Maps.newHashMapWithExpectedSize(16);
        Map<String, List<Integer>> bdPropRowMap = Maps.newHashMapWithExpectedSize(16);
        // User-role rows are skipped here; they were handled and counted in initExcelData.
        for (ImportBillData bill : rowDataList) {
            if (isTerminator()) {
                break;
            }
            JSONObject data = bill.getData();
            String sheetKey = data.getString("sheetKey");
            if ("importUserDr".equals(sheetKey)) {
                initUserDataRule(data, userDataRuleModelList, drExistPerms, duplicatePermRows);
                countProgress();
            } else if ("importUserBD".equals(sheetKey)) {
                initUserBDRule(data, userBdDataRuleModelList, bdPropRowMap);
                countProgress();
            } else if ("importUserFp".equals(sheetKey)) {
                initUserField(bill, userFieldModelList, userFieldPropMap, userFieldExistProps, importLoggerMap.get("importUserFp"));
                countProgress();
            }
        }
        // The duplicate marking runs after the loop because it needs every row's keys; it must
        // come before filterErrorRowData so the rows it logs are also dropped.
        signDRDuplicatePermRow(drExistPerms, duplicatePermRows);
        signBDDuplicateFieldRow(bdPropRowMap);
        signDuplicateFieldRow(userFieldPropMap, userFieldExistProps);
        filterErrorRowData(permInitRecord);
    }

    /**
     * Each processed row writes progress to the page cache right away, with complete false.
     */
    private void countProgress() {
        finishCount++;
        feedbackProgress(false, null, null);
    }

    /**
     * Every row of a key that occurs twice or more is failed, the first row included. The models
     * those rows added in initUserBDRule are then removed by filterErrorRowData.
     */
    private void signBDDuplicateFieldRow(Map<String, List<Integer>> bdPropRowMap) {
        ImportLogger importLogger = importLoggerMap.get("importUserBD");
        for (Map.Entry<String, List<Integer>> entry : bdPropRowMap.entrySet()) {
            List<Integer> rowIndexs = entry.getValue();
            if (rowIndexs.size() <= 1) {
                continue;
            }
            for (Integer rowIndex : rowIndexs) {
                importLogger.fail();
                importLogger.log(rowIndex, ResManager.loadKDString("字段属性的数据规则方案重复", "PermInitImportValidateService_26", "hrmp-hrcs-business"));
            }
        }
    }

    /**
     * Drops any model whose row number has an entry in its sheet's log cache, whichever check
     * logged it. Empty lists are left as they are.
     */
    private void filterErrorRowData(PermInitRecord permInitRecord) {
        List<ImportUserDimModel> userDimModelList = permInitRecord.getUserDimModelList();
        List<ImportUserDataRuleModel> userDataRuleModelList = permInitRecord.getUserDataRuleModelList();
        List<ImportUserBdDataRuleModel> userBdDataRuleModelList = permInitRecord.getUserBdDataRuleModelList();
        List<ImportUserFieldModel> userFieldModelList = permInitRecord.getUserFieldModelList();
        if (kd.bos.util.CollectionUtils.isNotEmpty(userDimModelList)) {
            permInitRecord.setUserDimModelList(userDimModelList.stream()
                    .filter(it -> !importLoggerMap.get("importUserR").getLogCache().containsKey(it.getRowNum())).collect(Collectors.toList()));
        }
        if (kd.bos.util.CollectionUtils.isNotEmpty(userDataRuleModelList)) {
            permInitRecord.setUserDataRuleModelList(userDataRuleModelList.stream()
                    .filter(it -> !importLoggerMap.get("importUserDr").getLogCache().containsKey(it.getRowNum())).collect(Collectors.toList()));
        }
        if (kd.bos.util.CollectionUtils.isNotEmpty(userBdDataRuleModelList)) {
            permInitRecord.setUserBdDataRuleModelList(userBdDataRuleModelList.stream()
                    .filter(it -> !importLoggerMap.get("importUserBD").getLogCache().containsKey(it.getRowNum())).collect(Collectors.toList()));
        }
        if (kd.bos.util.CollectionUtils.isNotEmpty(userFieldModelList)) {
            permInitRecord.setUserFieldModelList(userFieldModelList.stream()
                    .filter(it -> !importLoggerMap.get("importUserFp").getLogCache().containsKey(it.getRowNum())).collect(Collectors.toList()));
        }
    }

    /**
     * userFieldExistProps holds only keys seen at least twice, so each listed row index is one of
     * the duplicates, the first occurrence included.
     */
    private void signDuplicateFieldRow(Map<String, List<Integer>> userFieldPropMap, Set<String> userFieldExistProps) {
        ImportLogger importLogger = importLoggerMap.get("importUserFp");
        for (String rowKey : userFieldExistProps) {
            List<Integer> rowIndexs = userFieldPropMap.get(rowKey);
            for (Integer rowIndex : rowIndexs) {
                importLogger.fail();
                importLogger.log(rowIndex, ResManager.loadKDString("字段属性重复", "PermInitImportValidateService_12", "hrmp-hrcs-business"));
            }
        }
    }

    /**
     * duplicatePermRows keys are "prefix#permName" and drExistPerms maps each key to the first row
     * that used it. Later rows were already logged in initUserDataRule, so this logs the first
     * row. For example, if rows 5 and 9 share a key, row 9 was logged in the loop and row 5 is
     * logged here.
     */
    private void signDRDuplicatePermRow(Map<String, Map<String, Integer>> drExistPerms,
                                        Map<String, Set<String>> duplicatePermRows) {
        ImportLogger importLogger = importLoggerMap.get("importUserDr");
        for (Map.Entry<String, Set<String>> entry : duplicatePermRows.entrySet()) {
            String entity = entry.getKey();
            Set<String> perms = entry.getValue();
            Map<String, Integer> permRowMap = drExistPerms.get(entity);
            for (String perm : perms) {
                Integer rowIndex = permRowMap.get(perm);
                importLogger.fail();
                importLogger.log(rowIndex, ResManager.loadKDString("存在多条“%s”权限项的数据规则方案，请检查", "PermInitImportValidateService_23", "hrmp-hrcs-business", new Object[]{perm}));
            }
        }

    }

    /**
     * Gathers user, role and org numbers from user-role rows and rule numbers from data-rule and
     * base-data rows. Each lookup table is queried only when its set is non-empty. The preset
     * function types are always loaded, because buViewIdMap is needed for every org-range check.
     */
    public void initUserInfo(List<ImportBillData> rowDataList) {
        Set<String> userNumSet = Sets.newHashSetWithExpectedSize(16);
        Set<String> roleNumSet = Sets.newHashSetWithExpectedSize(16);
        Set<String> orgNumSet = Sets.newHashSetWithExpectedSize(16);
        Set<String> ruleNumSet = Sets.newHashSetWithExpectedSize(16);
        for (ImportBillData bill : rowDataList) {
            String sheetKey = bill.getData().getString("sheetKey");
            JSONObject data = bill.getData();
            if ("importUserR".equals(sheetKey)) {
                userNumSet.add(data.getString(PermTemplateFieldMap.UserRole.user_num.getKey()));
                roleNumSet.add(data.getString(PermTemplateFieldMap.UserRole.role_num.getKey()));
                orgNumSet.add(data.getString(PermTemplateFieldMap.UserRole.org_num.getKey()));

                String orgCodeStr = data.getString(PermTemplateFieldMap.UserRole.bu_org.getKey());
                if (HRStringUtils.isNotEmpty(orgCodeStr)) {
                    // Org-range codes are parsed with dealValueCode and resolved together with the
                    // HR org numbers, so checkUserRole can confirm they exist through orgNumIdMap.
                    orgNumSet.addAll(dealValueCode(orgCodeStr));
                }
            } else if ("importUserDr".equals(sheetKey) || "importUserBD".equals(sheetKey)) {
                String ruleNum = data.getString(PermTemplateFieldMap.UserBD.rule_num.getKey());
                ruleNumSet.add(ruleNum);
            }
        }

        if (userNumSet.size() > 0) {
            HRBaseServiceHelper userHelper = new HRBaseServiceHelper("bos_user");
            DynamicObjectCollection users = userHelper.queryOriginalCollection("id,number,isforbidden",
                    new QFilter[]{new QFilter("number", "in", userNumSet)});
            for (DynamicObject user : users) {
                userIdMap.put(user.getString("number"), user.getLong("id"));
                userIdStatusMap.put(user.getString("number"), user.getString("isforbidden"));
            }
        }
        if (roleNumSet.size() > 0) {
            HRBaseServiceHelper roleHelper = new HRBaseServiceHelper("perm_role");
            DynamicObjectCollection roles = roleHelper.queryOriginalCollection("id,number,enable",
                    new QFilter[]{new QFilter("number", "in", roleNumSet)});
            for (DynamicObject role : roles) {
                roleNumIdMap.put(role.getString("number"), role.getString("id"));
                roleNumStatusMap.put(role.getString("number"), role.getString("enable"));
            }
        }
        if (orgNumSet.size() > 0) {
            HRBaseServiceHelper orgHelper = new HRBaseServiceHelper("bos_org");
            DynamicObjectCollection orgs = orgHelper.queryOriginalCollection("id,number,enable",
                    new QFilter[]{new QFilter("number", "in", orgNumSet)});
            for (DynamicObject org : orgs) {
                orgNumIdMap.put(org.getString("number"), org.getLong("id"));
                orgNumStatusMap.put(org.getString("number"), org.getString("enable"));
            }
            // For the same org numbers, records which view each org sits under; this fills the
            // buOrgMap field, not the local map of initExcelData.
            HRBaseServiceHelper orgStructHelper = new HRBaseServiceHelper("bos_org_structure");
            DynamicObjectCollection orgStructures = orgStructHelper.queryOriginalCollection("org.number,view.id",
                    new QFilter[]{new QFilter("org.number", "in", orgNumSet)});
            for (DynamicObject orgStructure : orgStructures) {
                buOrgMap.computeIfAbsent(orgStructure.getLong("view.id"), key -> Sets.newHashSetWithExpectedSize(16))
                        .add(orgStructure.getString("org.number"));
            }
        }
        if (ruleNumSet.size() > 0) {
            HRBaseServiceHelper dataRuleHelper = new HRBaseServiceHelper("hrcs_datarule");
            DynamicObjectCollection dataRules = dataRuleHelper.queryOriginalCollection("number,name",
                    new QFilter[]{new QFilter("number", "in", ruleNumSet)});
            for (DynamicObject dataRule : dataRules) {
                String number = dataRule.getString("number");
                String name = dataRule.getString("name");
                dataRuleMap.put(number, name);
            }
        }
        // Queried without any condition on the rows, so every call reloads all preset function
        // types into buViewIdMap.
        HRBaseServiceHelper buHelper = new HRBaseServiceHelper("hbss_hrbucafunc");
        DynamicObjectCollection bucaFuncs = buHelper.queryOriginalCollection("id,name",
                new QFilter[]{new QFilter("issyspreset", "=", "1")});
        for (DynamicObject bucaFunc : bucaFuncs) {
            String name = bucaFunc.getString("name");
            Long id = bucaFunc.getLong("id");
            buViewIdMap.put(name, id);
        }
    }

    /**
     * Validates a field-permission row in order: required columns, user-role legality, app, entity
     * and property membership of the role, then the view and edit values. Each failure logs and
     * returns before a model is created.
     */
    public void initUserField(ImportBillData billData, List<ImportUserFieldModel> userFieldModelList,
                              Map<String, List<Integer>> userFieldPropMap, Set<String> userFieldExistProps, ImportLogger importLogger) {
        JSONObject data = billData.getData();
        int rowNum = data.getInteger("rowNum");
        String userNum = data.getString(PermTemplateFieldMap.UserField.user_num.getKey());
        String roleNum = data.getString(PermTemplateFieldMap.UserField.role_num.getKey());
        String orgNum = data.getString(PermTemplateFieldMap.UserField.org_num.getKey());
        String appNum = data.getString(PermTemplateFieldMap.UserField.app_num.getKey());
        String entityNum = data.getString(PermTemplateFieldMap.UserField.entity_num.getKey());
        String fieldProp = data.getString(PermTemplateFieldMap.UserField.field_prop.getKey());
        if (!customRoleRangeValidate(data, rowNum, importLogger)) {
            return;
        }
        Long userId = userIdMap.get(userNum);
        String roleId = roleNumIdMap.get(roleNum);
        String userOrgRoleId = userNum + "#" + orgNum + "#" + roleNum;
        // Requires a passing user-role row for the same user, org and role, and a stored data
        // scope other than "0".
        if (!roleLegalValidate(data, rowNum, importLogger)) {
            return;
        }

        RoleInfoData roleInfoData = recordCheckInfo.getRoleExcelData().get(roleNum);
        // When the role has no loaded data, the app, entity and property checks are skipped and
        // the row goes on to the duplicate and value checks.
        if (roleInfoData != null) {
            Set<String> appSet = roleInfoData.getAppSet();
            if (CollectionUtils.isEmpty(appSet) || !appSet.contains(appNum)) {
                String tip = ResManager.loadKDString("应用编码错误或该角色无“%s”应用的权限，请检查数据",
                        "PermInitImportValidateService_10", "hrmp-hrcs-business", new Object[]{appNum});
                importLogger.fail();
                importLogger.log(rowNum, tip);
                return;
            }
            Set<String> entityNums = roleInfoData.getEntityNumberMap().get(appNum);
            if (CollectionUtils.isEmpty(entityNums) || !entityNums.contains(entityNum)) {
                String tip = String.format(ResManager.loadKDString("业务对象编码错误，或该角色无“%1$s”权限的“%2$s”，请检查数据",
                        "PermInitImportValidateService_11", "hrmp-hrcs-business"), appNum, entityNum);
                importLogger.fail();
                importLogger.log(rowNum, tip);
                return;
            }
            Set<String> props = roleInfoData.getEntityFieldProMap().get(entityNum);
            if (CollectionUtils.isEmpty(props) || !props.contains(fieldProp)) {
                String tip = ResManager.loadKDString("业务对象无“%s”字段属性，请检查数据",
                        "PermInitImportValidateService_60", "hrmp-hrcs-business", new Object[]{fieldProp});
                importLogger.fail();
                importLogger.log(rowNum, tip);
                return;
            }
        }
        // 判断是否存在重复的记录
        String rowKey = userOrgRoleId + appNum + entityNum + fieldProp;
        // Duplicate tracking happens before the view and edit checks, so a row that later fails on
        // its values still counts toward a duplicate key.
        List<Integer> rowIndexs = userFieldPropMap.get(rowKey);
        if (CollectionUtils.isEmpty(rowIndexs)) {
            rowIndexs = Lists.newArrayList(rowNum);
            userFieldPropMap.put(rowKey, rowIndexs);
        } else {
            rowIndexs.add(rowNum);
            userFieldExistProps.add(rowKey);
        }
        StringBuilder errorMsg = new StringBuilder();
        String enableVal = ResManager.loadKDString("允许", "PermSheetHelper_57", "hrmp-hrcs-formplugin");
        String disableVal = ResManager.loadKDString("不允许", "PermSheetHelper_58", "hrmp-hrcs-formplugin");
        String view = data.getString(PermTemplateFieldMap.UserField.view.getKey());
        String edit = data.getString(PermTemplateFieldMap.UserField.edit.getKey());
        LOGGER.info("PermInitImportValidateService userField enableVal:{},disableVal:{},view:{},edit:{}",
                enableVal, disableVal, view, edit);
        // Each bad column appends a fragment ending in a list separator. The last character is
        // removed before the "value wrong" suffix is added, so view and edit both bad gives one
        // joined message.
        if (!HRStringUtils.equals(view, enableVal) && !HRStringUtils.equals(view, disableVal)) {
            errorMsg.append(ResManager.loadKDString("查看列、", "PermInitImportValidateService_15", "hrmp-hrcs-business"));
        }
        if (!HRStringUtils.equals(edit, enableVal) && !HRStringUtils.equals(edit, disableVal)) {
            errorMsg.append(ResManager.loadKDString("编辑列、", "PermInitImportValidateService_16", "hrmp-hrcs-business"));
        }
        if (errorMsg.length() > 0) {
            errorMsg.deleteCharAt(errorMsg.length() - 1);
            errorMsg.append(ResManager.loadKDString("值错误", "PermInitImportValidateService_17", "hrmp-hrcs-business"));
            importLogger.fail();
            importLogger.log(rowNum, errorMsg.toString());
            return;
        } else if (HRStringUtils.equals(view, disableVal) && HRStringUtils.equals(edit, enableVal)) {
            importLogger.fail();
            importLogger.log(rowNum, ResManager.loadKDString("不允许查看时，只能设置为不允许编辑",
                    "PermInitImportValidateService_0", "hrmp-hrcs-business"));
            return;
        }

        // The model is added to the list before its fields are set, which is fine because the list
        // holds this same instance.
        ImportUserFieldModel importUserFieldModel = new ImportUserFieldModel();
        importUserFieldModel.setRowNum(rowNum);
        userFieldModelList.add(importUserFieldModel);
        importUserFieldModel.setUserId(userId);
        importUserFieldModel.setRoleId(roleId);
        importUserFieldModel.setFileOrgId(orgNumIdMap.get(orgNum));
        importUserFieldModel.setAppId(permInitImportService.getAppId(appNum));
        importUserFieldModel.setEntityNumber(entityNum);
        importUserFieldModel.setPropKey(fieldProp);
        importUserFieldModel.setCanRead(PermTemplateFieldMap.getFieldCustomEnable(view));
        importUserFieldModel
                .setCanWrite(PermTemplateFieldMap.getFieldCustomEnable(data.getString(PermTemplateFieldMap.UserField.edit.getKey())));
    }

    /**
     * Adds the app, entity and field-property columns to the shared base checks. startIndex is the
     * row number used as the log key.
     */
    private boolean customRoleRangeValidate(JSONObject data, int startIndex, ImportLogger importLogger) {
        String appNum = data.getString(PermTemplateFieldMap.UserField.app_num.getKey());
        String entityNum = data.getString(PermTemplateFieldMap.UserField.entity_num.getKey());
        String fieldProp = data.getString(PermTemplateFieldMap.UserField.field_prop.getKey());
        StringBuilder requestedMsg = new StringBuilder();
        baseColumnValidate(data, requestedMsg);
        if (HRStringUtils.isEmpty(appNum)) {
            requestedMsg.append(ResManager.loadKDString("应用、", "PermInitImportValidateService_4", "hrmp-hrcs-business"));
        }
        if (HRStringUtils.isEmpty(entityNum)) {
            requestedMsg.append(ResManager.loadKDString("业务对象、", "PermInitImportValidateService_5", "hrmp-hrcs-business"));
        }
        if (HRStringUtils.isEmpty(fieldProp)) {
            requestedMsg.append(ResManager.loadKDString("字段属性、", "PermInitImportValidateService_6", "hrmp-hrcs-business"));
        }
        if (requestedMsg.length() > 0) {
            requestedMsg.deleteCharAt(requestedMsg.length() - 1);
            requestedMsg.append(ResManager.loadKDString("必填项不可为空", "PermInitImportValidateService_7", "hrmp-hrcs-business"));
            importLogger.fail();
            importLogger.log(startIndex, requestedMsg.toString());
            return false;
        }
        return true;
    }

    /**
     * Appends one label per empty column, each ending with a separator; the caller removes the
     * last separator and adds the "required" suffix.
     */
    private void baseColumnValidate(JSONObject data, StringBuilder requestedMsg) {
        String userNum = data.getString(PermTemplateFieldMap.UserField.user_num.getKey());
        String roleNum = data.getString(PermTemplateFieldMap.UserField.role_num.getKey());
        String orgNum = data.getString(PermTemplateFieldMap.UserField.org_num.getKey());
        if (HRStringUtils.isEmpty(userNum)) {
            requestedMsg.append(ResManager.loadKDString("工号、", "PermInitImportValidateService_1", "hrmp-hrcs-business"));
        }
        if (HRStringUtils.isEmpty(roleNum)) {
            requestedMsg.append(ResManager.loadKDString("角色、", "PermInitImportValidateService_2", "hrmp-hrcs-business"));
        }
        if (HRStringUtils.isEmpty(orgNum)) {
            requestedMsg.append(ResManager.loadKDString("HR管理组织、", "PermInitImportValidateService_3", "hrmp-hrcs-business"));
        }
    }

    /**
     * Validates a base-data data-rule row: required columns, user-role legality, app, entity and
     * property membership, then the data rule for the property's target entity. The row is then
     * recorded for duplicate detection and a model is added.
     */
    public void initUserBDRule(JSONObject data, List<ImportUserBdDataRuleModel> userBdDataRuleModelList,
                               Map<String, List<Integer>> bdPropRowMap) {
        ImportLogger importLogger = importLoggerMap.get("importUserBD");
        int rowNum = data.getInteger("rowNum");
        String userNum = data.getString(PermTemplateFieldMap.UserBD.user_num.getKey());
        String roleNum = data.getString(PermTemplateFieldMap.UserBD.role_num.getKey());
        String orgNum = data.getString(PermTemplateFieldMap.UserBD.org_num.getKey());
        String ruleNum = data.getString(PermTemplateFieldMap.UserBD.rule_num.getKey());
        String appNum = data.getString(PermTemplateFieldMap.UserBD.app_num.getKey());
        String entityNum = data.getString(PermTemplateFieldMap.UserBD.entity_num.getKey());
        String bdPro = data.getString(PermTemplateFieldMap.UserBD.bd_prop.getKey());
        if (!bdRuleRequestedValidate(data, rowNum, importLogger)) {
            return;
        }
        if (!roleLegalValidate(data, rowNum, importLogger)) {
            return;
        }

        String errorMsg = "";
        RoleInfoData roleInfoData = recordCheckInfo.getRoleExcelData().get(roleNum);
        if (roleInfoData != null) {
            Set<String> appSet = roleInfoData.getAppSet();
            if (CollectionUtils.isEmpty(appSet) || !appSet.contains(appNum)) {
                String tip = ResManager.loadKDString("应用编码错误或该角色无“%s”应用的权限，请检查数据",
                        "PermInitImportValidateService_10", "hrmp-hrcs-business", new Object[]{appNum});
                importLogger.fail();
                importLogger.log(rowNum, tip);
                return;
            }
            Set<String> entityNums = roleInfoData.getEntityNumberMap().get(appNum);
            if (CollectionUtils.isEmpty(entityNums) || !entityNums.contains(entityNum)) {
                String tip = String.format(ResManager.loadKDString("业务对象编码错误，或该角色无“%1$s”权限的“%2$s”，请检查数据",
                        "PermInitImportValidateService_11", "hrmp-hrcs-business"), appNum, entityNum);
                importLogger.fail();
                importLogger.log(rowNum, tip);
                return;
            }
            //根据字段属性与可以分配的字段属性集合判断
            if (HRStringUtils.isNotEmpty(bdPro)) {
                // When the role data exists, the property must be among the role's base-data
                // properties for that entity; otherwise the row is logged and returns.
                Set<String> perms = roleInfoData.getEntityBdFieldProMap().get(entityNum);
                LOGGER.info("PermInitImportPlugin: entityNum= {}, bdFieldProps = {}", entityNum, perms);
                if (kd.bos.util.CollectionUtils.isEmpty(perms) || !perms.contains(bdPro)) {
                    importLogger.log(rowNum, ResManager.loadKDString("“%s”不属于该业务对象或非基础资料属性，请检查数据",
                            "PermInitImportValidateService_54", "hrmp-hrcs-business", new Object[]{bdPro}));
                    return;
                }
            }
        }

        // The rule is checked against the entity that the property refers to, not the row's
        // entity, and the same target is stored as propEntNum on the model.
        String targetEntityNumber = EntityPropParser.getPropF7EntityNumber(entityNum, bdPro);
        // ruleNum is already required, so the rule checks are skipped only when the role has no
        // loaded data.
        if (HRStringUtils.isNotEmpty(ruleNum) && roleInfoData != null) {
            if (!dataRuleMap.containsKey(ruleNum)) {
                errorMsg = ResManager.loadKDString("数据规则方案不存在，请检查数据", "PermInitImportValidateService_20",
                        "hrmp-hrcs-business");
            } else {
                List<ObjStatus> objStatuses = roleInfoData.getEntityDataRuleMap().get(targetEntityNumber);
                if (CollectionUtils.isEmpty(objStatuses)) {
                    errorMsg = String.format(ResManager.loadKDString("“%1$s”不属于“%2$s”对象的方案，请检查数据",
                            "PermInitImportValidateService_27", "hrmp-hrcs-business"), ruleNum,
                            targetEntityNumber);
                } else {
                    // The first rule with a matching number decides; its enable value "0" marks it
                    // disabled.
                    Optional<ObjStatus> first = objStatuses.stream().filter(it -> HRStringUtils.equals(ruleNum, it
                            .getNumber())).findFirst();
                    if (!first.isPresent()) {
                        errorMsg = String.format(ResManager.loadKDString("“%1$s”不属于“%2$s”对象的方案，请检查数据",
                                "PermInitImportValidateService_27", "hrmp-hrcs-business"), ruleNum,
                                targetEntityNumber);
                    } else {
                        ObjStatus objStatus = first.get();
                        if (HRStringUtils.equals("0", objStatus.getEnable())) {
                            errorMsg = ResManager.loadKDString("数据规则方案已禁用，请检查数据规则", "PermInitImportValidateService_21",
                                    "hrmp-hrcs-business");
                        }
                    }
                }
            }
        }
        if (errorMsg.length() > 0) {
            importLogger.fail();
            importLogger.log(rowNum, errorMsg);
            return;
        }
        // 判断是否存在重复的记录
        String userOrgRoleId = userNum + "#" + orgNum + "#" + roleNum;
        // Same key shape as in initUserField: user#org#role followed by app, entity and property,
        // with no separators between the last four.
        String rowKey = userOrgRoleId + appNum + entityNum + bdPro;
        List<Integer> rowIndexs = bdPropRowMap.get(rowKey);
        if (CollectionUtils.isEmpty(rowIndexs)) {
            rowIndexs = Lists.newArrayList(rowNum);
            bdPropRowMap.put(rowKey, rowIndexs);
        } else {
            rowIndexs.add(rowNum);
        }
        ImportUserBdDataRuleModel importUserBdDataRuleModel = new ImportUserBdDataRuleModel();
        importUserBdDataRuleModel.setRowNum(rowNum);
        userBdDataRuleModelList.add(importUserBdDataRuleModel);
        importUserBdDataRuleModel.setUserId(userIdMap.get(data.getString(PermTemplateFieldMap.UserBD.user_num.getKey())));
        importUserBdDataRuleModel
                .setRoleId(roleNumIdMap.get(data.getString(PermTemplateFieldMap.UserBD.role_num.getKey())));
        importUserBdDataRuleModel
                .setFileOrgId(orgNumIdMap.get(data.getString(PermTemplateFieldMap.UserBD.org_num.getKey())));
        importUserBdDataRuleModel.setEntityNumber(data.getString(PermTemplateFieldMap.UserBD.entity_num.getKey()));
        importUserBdDataRuleModel.setPropEntNum(targetEntityNumber);
        importUserBdDataRuleModel.setAppId(permInitImportService.getAppId(data.getString(PermTemplateFieldMap.UserBD.app_num.getKey())));
        importUserBdDataRuleModel.setPropKey(data.getString(PermTemplateFieldMap.UserBD.bd_prop.getKey()));
        // The data rule id is looked up again by number through permInitImportService rather than
        // taken from dataRuleMap.
        importUserBdDataRuleModel.setDataRuleId(
                permInitImportService.queryDataRuleColByNumber(data.getString(PermTemplateFieldMap.UserBD.rule_num.getKey())));
    }

    /**
     * Accepts a row only if its user#org#role key passed the user-role sheet, and rejects it when
     * the stored data scope for that key is "0" and the role data exists. Both messages can be
     * combined into one log entry.
     */
    private boolean roleLegalValidate(JSONObject data, int rowNum, ImportLogger importLogger) {
        String userNum = data.getString(PermTemplateFieldMap.UserBD.user_num.getKey());
        String roleNum = data.getString(PermTemplateFieldMap.UserBD.role_num.getKey());
        String orgNum = data.getString(PermTemplateFieldMap.UserBD.org_num.getKey());
        StringBuilder errorMsg = new StringBuilder();
        String userOrgRoleId = userNum + "#" + orgNum + "#" + roleNum;
        if (!this.recordCheckInfo.getUserRoleOrgSet().contains(userOrgRoleId)) {
            errorMsg.append(ResManager.loadKDString("“用户角色”不存在用户角色记录，或者“用户角色”的数据校验失败",
                    "PermInitImportValidateService_8", "hrmp-hrcs-business"));
        }
        RoleInfoData roleInfoData = recordCheckInfo.getRoleExcelData().get(roleNum);
        String roleScope = this.recordCheckInfo.getUserRoleOrgDataScopeMap().get(userOrgRoleId);
        if (roleInfoData != null && HRStringUtils.equals(roleScope, "0")) {
            errorMsg.append(ResManager.loadKDString("该用户的角色数据范围属性为“与角色范围一致”，不允许设置自定义数据规则",
                    "PermInitImportValidateService_9", "hrmp-hrcs-business"));
        }
        if (errorMsg.length() > 0) {
            importLogger.fail();
            importLogger.log(rowNum, errorMsg.toString());
            return false;
        }
        return true;
    }

    /**
     * Same pattern as customRoleRangeValidate, requiring app, entity, base-data property and rule
     * number.
     */
    private boolean bdRuleRequestedValidate(JSONObject data, int rowIndex, ImportLogger importLogger) {

        String appNum = data.getString(PermTemplateFieldMap.UserBD.app_num.getKey());
        String entityNum = data.getString(PermTemplateFieldMap.UserBD.entity_num.getKey());
        String bdPropNum = data.getString(PermTemplateFieldMap.UserBD.bd_prop.getKey());
        String ruleNum = data.getString(PermTemplateFieldMap.UserBD.rule_num.getKey());
        StringBuilder requestedMsg = new StringBuilder();
        baseColumnValidate(data, requestedMsg);
        if (HRStringUtils.isEmpty(appNum)) {
            requestedMsg.append(ResManager.loadKDString("应用、", "PermInitImportValidateService_4", "hrmp-hrcs-business"));
        }
        if (HRStringUtils.isEmpty(entityNum)) {
            requestedMsg.append(ResManager.loadKDString("业务对象、", "PermInitImportValidateService_5", "hrmp-hrcs-business"));
        }
        if (HRStringUtils.isEmpty(bdPropNum)) {
            requestedMsg.append(ResManager.loadKDString("基础资料属性、", "PermInitImportValidateService_18", "hrmp-hrcs-business"));
        }
        if (HRStringUtils.isEmpty(ruleNum)) {
            requestedMsg.append(ResManager.loadKDString("数据规则方案、", "PermInitImportValidateService_19", "hrmp-hrcs-business"));
        }
        if (requestedMsg.length() > 0) {
            requestedMsg.deleteCharAt(requestedMsg.length() - 1);
            requestedMsg.append(ResManager.loadKDString("必填项不可为空", "PermInitImportValidateService_7", "hrmp-hrcs-business"));
            importLogger.fail();
            importLogger.log(rowIndex, requestedMsg.toString());
            return false;
        }
        return true;
    }

    /**
     * Validates a data-rule row: required columns, legality, app and entity membership, the rule,
     * then the named permission items. Permission problems do not stop at the first one; they set
     * isRun false so that several messages are logged before returning.
     */
    public void initUserDataRule(JSONObject data, List<ImportUserDataRuleModel> userDataRuleModelList,
                                 Map<String, Map<String, Integer>> drExistPerms, Map<String, Set<String>> duplicatePermRows) {
        boolean isRun = true;
        ImportLogger importLogger = importLoggerMap.get("importUserDr");
        int rowNum = data.getInteger("rowNum");
        String userNum = data.getString(PermTemplateFieldMap.UserRole.user_num.getKey());
        String roleNum = data.getString(PermTemplateFieldMap.UserRole.role_num.getKey());
        String orgNum = data.getString(PermTemplateFieldMap.UserRole.org_num.getKey());
        String ruleNum = data.getString(PermTemplateFieldMap.UserDr.rule_num.getKey());
        String appNum = data.getString(PermTemplateFieldMap.UserDr.app_num.getKey());
        String entityNum = data.getString(PermTemplateFieldMap.UserDr.entity_num.getKey());
        String permStr = data.getString(PermTemplateFieldMap.UserDr.perm.getKey());
        if (!drRequestedValidate(data, rowNum, importLogger)) {
            return;
        }
        if (!roleLegalValidate(data, rowNum, importLogger)) {
            return;
        }

        String errorMsg = "";
        RoleInfoData roleInfoData = recordCheckInfo.getRoleExcelData().get(roleNum);
        if (roleInfoData != null) {
            Set<String> appSet = roleInfoData.getAppSet();
            if (CollectionUtils.isEmpty(appSet) || !appSet.contains(appNum)) {
                String tip = ResManager.loadKDString("应用编码错误或该角色无“%s”应用的权限，请检查数据",
                        "PermInitImportValidateService_10", "hrmp-hrcs-business", new Object[]{appNum});
                importLogger.fail();
                importLogger.log(rowNum, tip);
                return;
            }
            Set<String> entityNums = roleInfoData.getEntityNumberMap().get(appNum);
            if (CollectionUtils.isEmpty(entityNums) || !entityNums.contains(entityNum)) {
                String tip = String.format(ResManager.loadKDString("业务对象编码错误，或该角色无“%1$s”权限的“%2$s”，请检查数据",
                        "PermInitImportValidateService_11", "hrmp-hrcs-business"), appNum, entityNum);
                importLogger.fail();
                importLogger.log(rowNum, tip);
                return;
            }
        }
        // The rule must exist in dataRuleMap, be listed for this entity in the role data, and not
        // have enable "0"; the last failing test sets the message.
        if (HRStringUtils.isNotEmpty(ruleNum) && roleInfoData != null) {
            if (!dataRuleMap.containsKey(ruleNum)) {
                errorMsg = ResManager.loadKDString("数据规则方案不存在，请检查数据", "PermInitImportValidateService_20",
                        "hrmp-hrcs-business");
            } else {
                List<ObjStatus> objStatuses = roleInfoData.getEntityDataRuleMap().get(entityNum);
                if (CollectionUtils.isEmpty(objStatuses)) {
                    errorMsg = String.format(ResManager.loadKDString("“%1$s”不属于“%2$s”对象的方案，请检查数据",
                            "PermInitImportValidateService_27", "hrmp-hrcs-business"), ruleNum,
                            entityNum);
                } else {
                    Optional<ObjStatus> first = objStatuses.stream().filter(it -> HRStringUtils.equals(ruleNum, it
                            .getNumber())).findFirst();
                    if (!first.isPresent()) {
                        errorMsg = String.format(ResManager.loadKDString("“%1$s”不属于“%2$s”对象的方案，请检查数据",
                                "PermInitImportValidateService_27", "hrmp-hrcs-business"), ruleNum,
                                entityNum);
                    } else {
                        ObjStatus objStatus = first.get();
                        if (HRStringUtils.equals("0", objStatus.getEnable())) {
                            errorMsg = ResManager.loadKDString("数据规则方案已禁用，请检查数据规则", "PermInitImportValidateService_21",
                                    "hrmp-hrcs-business");
                        }
                    }
                }
            }
        }
        if (errorMsg.length() > 0) {
            importLogger.fail();
            importLogger.log(rowNum, errorMsg);
            return;
        }
        // Per-permission duplicate keys add "#permName" to this prefix, so one permission may
        // appear only once per user, org, role, app and entity across the sheet.
        String permPrefix = userNum + "#" + orgNum + "#" + roleNum + "#" + appNum + "#" + entityNum;
        // 判断权限项是否存在
        if (HRStringUtils.isNotEmpty(roleNum) && roleInfoData != null && HRStringUtils.isNotEmpty(permStr)) {
            List<ObjStatus> perms = roleInfoData.getEntityNumPermMap().get(entityNum);
            List<String> missingPerms = Lists.newArrayListWithExpectedSize(2);
            List<String> duplicatePerms = Lists.newArrayListWithExpectedSize(10);
            boolean hasImportExportPerm = false;
            if (kd.bos.util.CollectionUtils.isNotEmpty(perms)) {
                // Permission name to permission id; when two items share a name, the first id is
                // kept.
                Map<String, String> nameIdMap = perms.stream().collect(Collectors.toMap(ObjStatus::getName,
                        ObjStatus::getPermId, (oldVal, newVal) -> oldVal));
                // Both ASCII and full-width semicolons separate names. For example, "A；B" becomes
                // ["A", "B"].
                String[] permNames = permStr.replaceAll("；", ";").split(";");
                for (String permName : permNames) {
                    if (perms.stream().noneMatch(it -> it.getName().equals(permName))) {
                        missingPerms.add(permName);
                    }
                    // 判断权限项是否在文件中重复
                    String rowKey = permPrefix + "#" + permName;
                    // The first row to use a key is stored in drExistPerms; later rows are logged
                    // here and also recorded in duplicatePermRows, so signDRDuplicatePermRow can
                    // log the first row afterwards.
                    if (drExistPerms.containsKey(rowKey)) {
                        duplicatePerms.add(permName);
                        Set<String> duplicatePermNames = duplicatePermRows.computeIfAbsent(rowKey,
                                key -> Sets.newHashSetWithExpectedSize(16));
                        duplicatePermNames.add(permName);
                    } else {
                        Map<String, Integer> permRowMap = drExistPerms.computeIfAbsent(rowKey,
                                key -> Maps.newHashMapWithExpectedSize(16));
                        permRowMap.put(permName, rowNum);
                    }
                    //不支持配置导入、导出权限
                    if (!hasImportExportPerm && (HRStringUtils.equals(nameIdMap.get(permName), "4730fc9f000003ae")
                            || HRStringUtils.equals(nameIdMap.get(permName), "4730fc9f000004ae"))) {
                        String tip = ResManager.loadKDString("导入导出权限项，不支持数据规则方案",
                                "PermInitImportValidateService_25", "hrmp-hrcs-business");
                        importLogger.log(rowNum, tip);
                        hasImportExportPerm = true;
                        isRun = false;
                    }
                }
                // All missing names are joined with "、" into one message rather than logged
                // separately.
                if (missingPerms.size() > 0) {
                    String missingPermStr = String.join("、", missingPerms);
                    String tip = String.format(Locale.ROOT,
                            ResManager.loadKDString("角色无业务对象的“%s权限项”", "PermInitImportValidateService_22", "hrmp-hrcs-business"),
                            missingPermStr);
                    importLogger.log(rowNum, tip);
                    isRun = false;
                }
                if (duplicatePerms.size() > 0) {
                    String duplicatePermStr = String.join("、", duplicatePerms);
                    String tip = String.format(Locale.ROOT,
                            ResManager.loadKDString("存在多条“%s”权限项的数据规则方案，请检查",
                                    "PermInitImportValidateService_23", "hrmp-hrcs-business"), duplicatePermStr);
                    importLogger.log(rowNum, tip);
                    isRun = false;
                }
            }

        }
        if (!isRun) {
            return;
        }
        ImportUserDataRuleModel importUserDataRuleModel = new ImportUserDataRuleModel();
        importUserDataRuleModel.setRowNum(rowNum);
        userDataRuleModelList.add(importUserDataRuleModel);
        importUserDataRuleModel
                .setUserId(userIdMap.get(data.getString(PermTemplateFieldMap.UserDr.user_num.getKey())));
        importUserDataRuleModel
                .setRoleId(roleNumIdMap.get(data.getString(PermTemplateFieldMap.UserDr.role_num.getKey())));
        importUserDataRuleModel
                .setFileOrgId(orgNumIdMap.get(data.getString(PermTemplateFieldMap.UserDr.org_num.getKey())));
        importUserDataRuleModel.setEntityNumber(entityNum);
        importUserDataRuleModel.setAppId(permInitImportService.getAppId(appNum));
        // With names given, the ids of the matching items are kept without duplicates; with no
        // names, every permission item of the entity is assigned.
        List<ObjStatus> permList = roleInfoData.getEntityNumPermMap().get(entityNum);
        if (HRStringUtils.isNotEmpty(permStr)) {
            String[] permNames = permStr.replaceAll("；", ";").split(";");
            if (kd.bos.util.CollectionUtils.isNotEmpty(permList)) {
                List<String> matchedPermIds = permList.stream()
                        .filter(it -> Lists.newArrayList(permNames).contains(it.getName())).map(ObjStatus::getPermId)
                        .collect(Collectors.toList());
                if (kd.bos.util.CollectionUtils.isNotEmpty(matchedPermIds)) {
                    List<String> permItemList = matchedPermIds.stream().distinct().collect(Collectors.toList());
                    importUserDataRuleModel.setPermItemList(permItemList);
                }
            }
        } else {
            if (kd.bos.util.CollectionUtils.isNotEmpty(permList)) {
                importUserDataRuleModel.setPermItemList(permList.stream().map(ObjStatus::getPermId).collect(Collectors.toList()));
            }
        }

        importUserDataRuleModel.setDataRuleId(permInitImportService.queryDataRuleColByNumber(ruleNum));
    }

    /**
     * Requires app, entity and rule number on top of the base columns.
     */
    private boolean drRequestedValidate(JSONObject data, int rowIndex, ImportLogger importLogger) {
        String appNum = data.getString(PermTemplateFieldMap.UserDr.app_num.getKey());
        String entityNum = data.getString(PermTemplateFieldMap.UserDr.entity_num.getKey());
        String ruleNum = data.getString(PermTemplateFieldMap.UserDr.rule_num.getKey());
        StringBuilder requestedMsg = new StringBuilder();
        baseColumnValidate(data, requestedMsg);
        if (HRStringUtils.isEmpty(appNum)) {
            requestedMsg.append(ResManager.loadKDString("应用、", "PermInitImportValidateService_4", "hrmp-hrcs-business"));
        }
        if (HRStringUtils.isEmpty(entityNum)) {
            requestedMsg.append(ResManager.loadKDString("业务对象、", "PermInitImportValidateService_5", "hrmp-hrcs-business"));
        }
        if (HRStringUtils.isEmpty(ruleNum)) {
            requestedMsg.append(ResManager.loadKDString("数据规则方案、", "PermInitImportValidateService_19", "hrmp-hrcs-business"));
        }
        if (requestedMsg.length() > 0) {
            requestedMsg.deleteCharAt(requestedMsg.length() - 1);
            requestedMsg.append(ResManager.loadKDString("必填项不可为空", "PermInitImportValidateService_7", "hrmp-hrcs-business"));
            importLogger.fail();
            importLogger.log(rowIndex, requestedMsg.toString());
            return false;
        }
        return true;
    }

    /**
     * Validates one user-role row in stages. Each stage appends to msg and returns false if the
     * stage left a message, so only one stage's problems are reported. Rows that pass get an
     * ImportUserDimModel with validity, org range and dimension values resolved to ids.
     */
    private boolean checkUserRole(JSONObject data, List<ImportUserDimModel> userDimModelList,
                                  Set<String> rowKeys, Set<String> rangeInconsistencyRowKeys, Map<String, Map<String, String>> allDimValues,
                                  Map<Integer, Map<String, List<String>>> dimValList, Map<String, String> dimIdNameInfo,
                                  Map<String, Set<String>> buOrgInfo, Map<String, Set<String>> lackBuRowKeys, Map<String, Set<String>> roleValidTimeInfo,
                                  Map<String, Set<String>> roleOrgInfo, Map<Long, List<Triple<Long, String, Long>>> oTDimValueMap,
                                  Map<Long, String> enumMap, Map<String, List<Long>> roleBusMap, Map<Integer, Map<String, Map<String, String>>> dimValListContainsSubTemp,
                                  Map<String, Pair<String, String>> dimTypeMap, Map<String, List<String>> dimDynaRangeMap,
                                  List<String> allDynaCondNumbers, Map<String, Long> allDynaCondMap) throws ParseException {
        ImportLogger importLogger = importLoggerMap.get("importUserR");
        int rowNum = data.getInteger("rowNum");
        String userNum = data.getString(PermTemplateFieldMap.UserRole.user_num.getKey());
        String roleNum = data.getString(PermTemplateFieldMap.UserRole.role_num.getKey());
        String orgNum = data.getString(PermTemplateFieldMap.UserRole.org_num.getKey());
        String dataScope = data.getString(PermTemplateFieldMap.UserRole.data_scope.getKey());
        String buTypeStr = data.getString(PermTemplateFieldMap.UserRole.bu_type.getKey());
        // Same key shape as in analysisURDimValueInfo, so the precomputed maps can be looked up by
        // it.
        String userOrgRoleKey = userNum + "#" + orgNum + "#" + roleNum;
        StringBuilder msg = new StringBuilder();
        //必填校验
        if (HRStringUtils.isEmpty(userNum)) {
            msg.append(ResManager.loadKDString("“工号”、", "PermInitImportValidateService_62", "hrmp-hrcs-business"));
        }
        if (HRStringUtils.isEmpty(roleNum)) {
            msg.append(ResManager.loadKDString("“角色”、", "PermInitImportValidateService_63", "hrmp-hrcs-business"));
        }
        boolean orgEmpty = HRStringUtils.isEmpty(orgNum);
        if (orgEmpty) {
            msg.append(ResManager.loadKDString("“HR管理组织”、", "PermInitImportValidateService_64", "hrmp-hrcs-business"));
        }
        if (HRStringUtils.isEmpty(dataScope)) {
            msg.append(ResManager.loadKDString("“数据范围属性”、", "PermInitImportValidateService_65", "hrmp-hrcs-business"));
        }
        if (HRStringUtils.isEmpty(buTypeStr)) {
            msg.append(ResManager.loadKDString("“职能”、", "PermInitImportValidateService_66", "hrmp-hrcs-business"));
        }
        // The validity dates are required only when PermCommonUtil.isEnableValidateTime is on, and
        // the format, order and consistency checks below follow the same switch.
        boolean enableValidateTime = PermCommonUtil.isEnableValidateTime();
        if (enableValidateTime) {
            String startTime = data.getString(PermTemplateFieldMap.UserRole.start_time.getKey());
            String endTime = data.getString(PermTemplateFieldMap.UserRole.end_time.getKey());
            if (HRStringUtils.isEmpty(startTime)) {
                msg.append(ResManager.loadKDString("“有效开始日期”、", "PermInitImportValidateService_67", "hrmp-hrcs-business"));
            }
            if (HRStringUtils.isEmpty(endTime)) {
                msg.append(ResManager.loadKDString("“有效结束日期”、", "PermInitImportValidateService_68", "hrmp-hrcs-business"));
            }
        }
        // Required-column problems end the check here; for example, empty user and role give one
        // message listing both.
        if (msg.length() > 0) {
            msg.deleteCharAt(msg.length() - 1);
            msg.append(ResManager.loadKDString("必填项不可为空", "PermInitImportValidateService_77", "hrmp-hrcs-business"));
            importLogger.log(rowNum, msg.toString());
            return false;
        }
        //存在性校验
        if (HRStringUtils.isNotEmpty(userNum) && (!userIdMap.containsKey(userNum))) {
            msg.append(ResManager.loadKDString("工号、", "PermInitImportValidateService_1", "hrmp-hrcs-business"));
        }
        if (HRStringUtils.isNotEmpty(orgNum) && (!(orgNumIdMap.containsKey(orgNum)))) {
            msg.append(ResManager.loadKDString("HR管理组织、", "PermInitImportValidateService_3", "hrmp-hrcs-business"));
        }
        if (msg.length() > 0) {
            msg.deleteCharAt(msg.length() - 1);
            String errorMsg = ResManager.loadKDString("%s的值不存在，请检查", "PermInitImportValidateService_78", "hrmp-hrcs-business", new Object[]{msg.toString()});
            importLogger.log(rowNum, errorMsg);
            return false;
        }
        if (enableValidateTime) {
            String startTime = data.getString(PermTemplateFieldMap.UserRole.start_time.getKey());
            String endTime = data.getString(PermTemplateFieldMap.UserRole.end_time.getKey());
            if (!permInitImportService.checkDate(startTime)) {
                msg.append(ResManager.loadKDString("“有效开始日期”、", "PermInitImportValidateService_67", "hrmp-hrcs-business"));
            }
            if (!permInitImportService.checkDate(endTime)) {
                msg.append(ResManager.loadKDString("“有效结束日期”、", "PermInitImportValidateService_68", "hrmp-hrcs-business"));
            }
        }
        if (msg.length() > 0) {
            msg.deleteCharAt(msg.length() - 1);
            msg.append(ResManager.loadKDString("格式错误，请参考批注", "PermInitImportValidateService_69", "hrmp-hrcs-business"));
            importLogger.log(rowNum, msg.toString());
            return false;
        }
        if (HRStringUtils.isNotEmpty(roleNum) && (!roleNumIdMap.containsKey(roleNum))) {
            String tip = ResManager.loadKDString("该角色不存在，请检查数据",
                    "PermInitImportValidateService_70", "hrmp-hrcs-business");
            importLogger.log(rowNum, tip);
            return false;
        }
        // A user whose isforbidden text is "true" may not receive roles.
        String usrStatus = userIdStatusMap.get(userNum);
        if (HRStringUtils.isNotEmpty(usrStatus) && HRStringUtils.equals("true", usrStatus)) {
            String tip = ResManager.loadKDString("该用户已被禁用，不允许分配角色",
                    "PermInitImportValidateService_71", "hrmp-hrcs-business");
            importLogger.log(rowNum, tip);
            return false;
        }
        String roleStatus = roleNumStatusMap.get(roleNum);
        if (HRStringUtils.isNotEmpty(roleStatus) && HRStringUtils.equals(roleStatus, "0")) {
            String tip = ResManager.loadKDString("该角色已禁用，不允许分配用户",
                    "PermInitImportValidateService_72", "hrmp-hrcs-business");
            importLogger.log(rowNum, tip);
            return false;
        }
        if (msg.length() > 0) {
            msg.deleteCharAt(msg.length() - 1);
            importLogger.log(rowNum, msg.toString());
            return false;
        }
        //用户档案校验
        List<ObjStatus> permFileList = recordCheckInfo.getUserPermFile().get(userNum);
        if (kd.bos.util.CollectionUtils.isNotEmpty(permFileList)) {
            Optional<ObjStatus> first = permFileList.stream()
                    .filter(it -> HRStringUtils.equals(orgNum, it.getOrgNumber())).findFirst();
            if (first.isPresent()) {
                ObjStatus objStatus = first.get();
                if (HRStringUtils.equals(objStatus.getStatus(), "0")) {
                    msg.append(ResManager.loadKDString("该用户所属的组织的权限档案已失效，不允许分配角色", "PermInitImportValidateService_73",
                            "hrmp-hrcs-business"));
                }
            } else {
                msg.append(ResManager.loadKDString("该用户没有HR管理组织的权限档案", "PermInitImportValidateService_74",
                        "hrmp-hrcs-business"));
            }
        }
        if (msg.length() > 0) {
            importLogger.log(rowNum, msg.toString());
            return false;
        }
        //有效开始日期晚于有效结束日期
        if (enableValidateTime) {
            String startTime = data.getString(PermTemplateFieldMap.UserRole.start_time.getKey());
            String endTime = data.getString(PermTemplateFieldMap.UserRole.end_time.getKey());
            Date startTimeDt = permInitImportService.parseDate(startTime);
            Date endTimeDt = permInitImportService.parseDate(endTime);
            if (startTimeDt.after(endTimeDt)) {
                msg.append(ResManager.loadKDString("有效结束日期应晚于或等于有效开始日期，请检查数据；",
                        "PermInitImportValidateService_75", "hrmp-hrcs-business"));
            }
            //同用户+角色有效期一致性
            Set<String> valids = roleValidTimeInfo.get(userOrgRoleKey);
            if (kd.bos.util.CollectionUtils.isNotEmpty(valids) && valids.size() > 1) {
                msg.append(ResManager.loadKDString("请检查数据，用户在角色上的有效期不一致；",
                        "PermInitImportValidateService_76", "hrmp-hrcs-business"));
            }
        }
        //角色对应的职能类型
        RoleInfoData roleInfoData = recordCheckInfo.getRoleExcelData().get(roleNum);
        if (roleInfoData != null) {
            // The function type must be one of the role's getBuType values; this message ends with
            // a full-width semicolon, which the next block removes.
            if (!roleInfoData.getBuType().contains(buTypeStr)) {
                String tip = String.format(Locale.ROOT, ResManager.loadKDString("职能类型的值错误，请参考批注；",
                        "PermInitImportValidateService_56", "hrmp-hrcs-business"), buTypeStr);
                msg.append(tip);
            }
        }
        if (msg.length() > 0) {
            msg.deleteCharAt(msg.length() - 1);
            importLogger.log(rowNum, msg.toString());
            return false;
        }

        //角色对应的business
        if (roleInfoData != null && HRStringUtils.isNotEmpty(buTypeStr)) {
            // A second check against getRoleBuType, applied only when that list is non-empty.
            List<String> buType = roleInfoData.getRoleBuType();
            if (kd.bos.util.CollectionUtils.isNotEmpty(buType)) {
                if (!buType.contains(buTypeStr)) {
                    String tip = String.format(Locale.ROOT, ResManager.loadKDString("该角色无“%s”职能类型，请检查数据",
                            "PermInitImportValidateService_55", "hrmp-hrcs-business"), buTypeStr);
                    importLogger.log(rowNum, tip);
                    return false;
                }
            }
        }
        String separator = ResManager.loadKDString("、", "PermInitImportValidateService_37", "hrmp-hrcs-business");
        // Set when another row of the same user, org and role left out some of the role's function
        // types; every row of that key is rejected.
        if (lackBuRowKeys.containsKey(userOrgRoleKey)) {
            Set<String> lackBus = lackBuRowKeys.get(userOrgRoleKey);
            String lackBuStr = lackBus.stream().map(it -> ResManager.loadKDString("“%s”",
                    "PermInitImportValidateService_36", "hrmp-hrcs-business", new Object[]{it}))
                    .collect(Collectors.joining(separator));
            msg.append(ResManager.loadKDString("该角色缺少%s职能类型，请检查", "PermInitImportValidateService_43",
                    "hrmp-hrcs-business", new Object[]{lackBuStr}));
            importLogger.log(rowNum, msg.toString());
            return false;
        }

        String orgCodeStr = data.getString(PermTemplateFieldMap.UserRole.bu_org.getKey());
        String customRange = ResManager.loadKDString("自定义范围",
                "PermInitImportValidateService_28", "hrmp-hrcs-business");
        String roleRef = ResManager.loadKDString("与角色范围一致",
                "PermInitImportValidateService_29", "hrmp-hrcs-business");
        // The data scope must equal one of two localized texts, "custom range" or "consistent with
        // role"; anything else is rejected just below.
        boolean consistWithRole = HRStringUtils.equals(dataScope, roleRef);
        //数据范围属性的值错误
        if (!HRStringUtils.equals(dataScope, customRange) && !consistWithRole) {
            String tip = ResManager.loadKDString("数据范围属性的值错误，请参考示批注",
                    "PermInitImportValidateService_30", "hrmp-hrcs-business");
            importLogger.log(rowNum, tip);
            return false;
        }
        //相同用户相同角色、相同职能是否已经存在
        String uniqueBuRowKey = userOrgRoleKey + buTypeStr;
        if (consistWithRole) {
            if (rowKeys.contains(uniqueBuRowKey)) {
                String tip = ResManager.loadKDString("已存在相同角色记录，无需导入",
                        "PermInitImportValidateService_31", "hrmp-hrcs-business");
                importLogger.log(rowNum, tip);
                return false;
            } else {
                rowKeys.add(uniqueBuRowKey);
            }
        }
        // 同角色下，数据范围属性相同
        if (rangeInconsistencyRowKeys.contains(userOrgRoleKey)) {
            String tip = ResManager.loadKDString("用户在相同角色上的数据范围属性需保持一致",
                    "PermInitImportValidateService_32", "hrmp-hrcs-business");
            importLogger.log(rowNum, tip);
            return false;
        }

        // A role whose scope is "0" forbids custom range. A role whose scope is "1" allows
        // "consistent" rows only when roleBusMap has functions for the role's id.
        if (roleInfoData != null) {
            if (HRStringUtils.equals(roleInfoData.getDataScope(), "0")
                    && HRStringUtils.equals(dataScope, customRange)) {
                String tip = ResManager.loadKDString("该角色的数据范围属性必须设置为“与角色范围一致”，请调整数据",
                        "PermInitImportValidateService_33", "hrmp-hrcs-business");
                importLogger.log(rowNum, tip);
                return false;
            }
            if (HRStringUtils.equals(roleInfoData.getDataScope(), "1") && consistWithRole &&
                    kd.bos.util.CollectionUtils.isEmpty(roleBusMap.get(roleNumIdMap.get(roleNum)))) {
                String tip = ResManager.loadKDString("该角色的数据范围属性必须设置为“自定义范围”，请调整数据",
                        "PermInitImportValidateService_34", "hrmp-hrcs-business");
                importLogger.log(rowNum, tip);
                return false;
            }
        }
        //与角色范围一致时，无需设置组织范围和角色维度
        String hasDim = data.getString("hasDim");
        boolean hasDimFlag = "Y".equals(hasDim);
        boolean orgNotEmpty = HRStringUtils.isNotEmpty(orgCodeStr);
        // A "consistent with role" row may fill neither the org range nor any dimension column.
        if (consistWithRole) {
            boolean filledDim = false;
            if (hasDimFlag) {
                List<Map<String, Object>> dims = (List<Map<String, Object>>) data.get("dim");
                List<String> dimNums = dims.stream().map(it -> HRStringUtils.equals((String) it.get("ot"), "N") ? it.get("code")
                                : it.get("oldCode")).map(String::valueOf).collect(Collectors.toList());
                filledDim = dimNums.stream().anyMatch(dimNumItem -> HRStringUtils.isNotEmpty(data.getString(dimNumItem)));
            }
            if (orgNotEmpty || filledDim) {
                String tip = ResManager.loadKDString("数据范围属性为“与角色范围一致”，无需设置“组织范围”和“角色维度”，请检查数据范围属性",
                        "PermInitImportValidateService_35", "hrmp-hrcs-business");
                importLogger.log(rowNum, tip);
                return false;
            }
        }
        //组织范围、角色维度校验
        String unlimited = ResManager.loadKDString("不限",
                "PermInitImportValidateService_38", "hrmp-hrcs-business");
        // "Unlimited" is the localized word plus the listed case spellings of "all", matched
        // exactly.
        Set<String> unlimitedSet = Sets.newHashSet(unlimited, "all", "All", "ALL", "aLL", "alL", "aLl", "AlL");
        Set<String> allOrgNums = orgNumIdMap.keySet();
        Set<String> orgNums = dealValueCode(orgCodeStr);

        //组织范围 -- 包含下级
        Iterator<String> iterator = orgNums.iterator();
        HashSet<String> containsSubNotRightSet = Sets.newHashSetWithExpectedSize(16);
        while (iterator.hasNext()) {
            String next = iterator.next();
            // 包含下级录入有误的值单独提示
            if (PermInitServiceHelper.isRightContainsSub(next)) {
                containsSubNotRightSet.add(next);
                iterator.remove();
            }
        }
        if (kd.bos.util.CollectionUtils.isNotEmpty(containsSubNotRightSet)) {
            String containsSubNotRight = containsSubNotRightSet.stream().map(it -> ResManager.loadKDString("“%s”",
                    "PermInitImportValidateService_36", "hrmp-hrcs-business", new Object[]{it}))
                    .collect(Collectors.joining(separator));
            msg.append(String.format(ResManager.loadKDString("“业务组织范围”：%s编码值不存在或包含下级录入错误，请检查",
                    "PermRoleInitValidateService_54", "hrmp-hrcs-business"), containsSubNotRight));
        }

        // Codes with the dynamic-condition prefix are rejected for org range; the rest must exist
        // in orgNumIdMap.
        if (CollectionUtils.isNotEmpty(orgNums)) {
            // 业务组织维度是否支持动态数据范围
            Set<String> orgNumWithDynaRange = orgNums.stream().filter(orgNumStr -> orgNumStr.startsWith(PermInitServiceHelper.DYNA_CONDE_PREFIX)).collect(Collectors.toSet());
            Set<String> orgNumWithOutDynaRange = orgNums.stream().filter(orgNumStr -> !orgNumStr.startsWith(PermInitServiceHelper.DYNA_CONDE_PREFIX)).collect(Collectors.toSet());
            if (kd.bos.util.CollectionUtils.isNotEmpty(orgNumWithDynaRange)) {
                String notApplyDynaRange = orgNumWithDynaRange.stream().map(it -> ResManager.loadKDString("“%s”",
                        "PermInitImportValidateService_36", "hrmp-hrcs-business", new Object[]{it}))
                        .collect(Collectors.joining(separator));
                msg.append(ResManager.loadKDString("动态数据范围%s不适用于业务组织，请检查",
                        "PermInitImportValidateService_81", "hrmp-hrcs-business", new Object[]{notApplyDynaRange}));
            }
            HashSet<String> orgNumCopy = Sets.newHashSet(orgNumWithOutDynaRange);
            orgNumCopy.removeIf(allOrgNums::contains);
            if (CollectionUtils.isNotEmpty(orgNumCopy)) {
                LOGGER.info("PermInitImportPlugin : orgNumIdMap.key = {} , orgNums = {}", allOrgNums, orgNums);
                String notExistOrg = orgNumCopy.stream().map(it -> ResManager.loadKDString("“%s”",
                        "PermInitImportValidateService_36", "hrmp-hrcs-business", new Object[]{it}))
                        .collect(Collectors.joining(separator));
                msg.append(ResManager.loadKDString("“组织范围”的值%s不存在，请检查",
                        "PermInitImportValidateService_39", "hrmp-hrcs-business", new Object[]{notExistOrg}));
            }
            // Only when every code exists is function membership checked. For example, if
            // buViewIdMap has no id for the type, buOrgMap.get(null) finds nothing and all codes
            // are reported as not belonging.
            if (orgNumCopy.size() <= 0) {
                //组织范围是否属于该职能下面的组织
                Long viewId = buViewIdMap.get(buTypeStr);
                Set<String> buOrgNums = buOrgMap.get(viewId);
                if (CollectionUtils.isEmpty(buOrgNums)) {
                    String notExistOrg = orgNumWithOutDynaRange.stream().map(it -> ResManager.loadKDString("“%s”",
                            "PermInitImportValidateService_36", "hrmp-hrcs-business", new Object[]{it}))
                            .collect(Collectors.joining(separator));
                    msg.append(String.format(
                            ResManager.loadKDString("“%1$s”不属于“%2$s”，请检查",
                                    "PermInitImportValidateService_59", "hrmp-hrcs-business"), notExistOrg,
                            buTypeStr));
                } else {
                    orgNumWithOutDynaRange.removeIf(buOrgNums::contains);
                    if (CollectionUtils.isNotEmpty(orgNumWithOutDynaRange)) {
                        String notBuExistOrg = orgNumWithOutDynaRange.stream().map(it -> ResManager.loadKDString("“%s”",
                                "PermInitImportValidateService_36", "hrmp-hrcs-business", new Object[]{it}))
                                .collect(Collectors.joining(separator));
                        msg.append(String.format(
                                ResManager.loadKDString("“%1$s”不属于“%2$s”，请检查",
                                        "PermInitImportValidateService_59", "hrmp-hrcs-business"), notBuExistOrg,
                                buTypeStr));
                    }
                }
            }
        }
        //“不限”与具体维度值不可同时录入
        Map<String, List<String>> dimInfo = dimValList.get(rowNum);
        Map<String, Map<String, String>> dimInfoWithContainsSub = dimValListContainsSubTemp.get(rowNum);
        if (MapUtils.isNotEmpty(dimInfo)) {
            for (Map.Entry<String, List<String>> entry : dimInfo.entrySet()) {
                // 自定义维度值
                List<String> dimVals = entry.getValue();
                String dimKey = entry.getKey();
                if (dimKey.contains("#")) {
                    dimKey = Long.valueOf(dimKey.split("#")[0]).toString();
                }
                // A dimension may hold "unlimited" only on its own. For example, ["all", "D1"] is
                // rejected, while ["all"] passes.
                if (dimVals.stream().anyMatch(unlimitedSet::contains) && dimVals.size() > 1) {
                    msg.append(ResManager.loadKDString("“%s”：“不限”与具体的维度值不允许同时录入，请检查",
                            "PermInitImportValidateService_40", "hrmp-hrcs-business", new Object[]{dimIdNameInfo.get(dimKey)}));
                }
            }
        }
        if (msg.length() > 0) {
            importLogger.log(rowNum, msg.toString());
            return false;
        }

        //组织范围一致性
        String buRowKey = userOrgRoleKey + "#" + buTypeStr;
        // roleOrgInfo holds one sorted, joined range per distinct org range of the key and
        // function, so more than one means the rows disagree.
        if (kd.bos.util.CollectionUtils.isNotEmpty(roleOrgInfo.get(buRowKey)) && roleOrgInfo.get(buRowKey).size() > 1) {
            msg.append(ResManager.loadKDString("用户在相同角色、相同职能下，应保持“组织范围”一致。", "PermInitImportValidateService_53", "hrmp-hrcs-business"));
        }
        // A second membership check that uses the view name grouping built by queryBuOrgRange.
        Set<String> existOrgs = buOrgInfo.get(buTypeStr);
        if (CollectionUtils.isNotEmpty(existOrgs) && CollectionUtils.isNotEmpty(orgNums)) {
            orgNums.removeIf(existOrgs::contains);
            if (CollectionUtils.isNotEmpty(orgNums)) {
                String notExistOrg = orgNums.stream().map(it -> ResManager.loadKDString("“%s”",
                        "PermInitImportValidateService_36", "hrmp-hrcs-business", new Object[]{it}))
                        .collect(Collectors.joining(separator));
                msg.append(String.format(ResManager.loadKDString("“%1$s”不属于“%2$s”的组织，请调整数据",
                        "PermInitImportValidateService_41", "hrmp-hrcs-business"), notExistOrg, buTypeStr));
            }
        }
        if (msg.length() > 0) {
            importLogger.log(rowNum, msg.toString());
            return false;
        }

        // 角色维度
        boolean roleCustom = HRStringUtils.equals(dataScope, customRange);
        // The dimensions the role defines for this function type; under custom range, each one
        // must be filled and no others.
        List<DimValueBean> dimValueBeans = roleInfoData.getDimValuesMap().get(buTypeStr);
        List<String> roleDimEmpty = new ArrayList<>(10);
        if (roleCustom) {
            if (!orgNotEmpty){
                roleDimEmpty.add(ResManager.loadKDString("组织范围", "PermInitImportValidateService_61",
                        "hrmp-hrcs-business"));
            }
            if (hasDimFlag) {
                dimValueBeans = CollectionUtils.isEmpty(dimValueBeans) ? Lists.newArrayListWithExpectedSize(10) : dimValueBeans;
                List<Long> dimIds = dimValueBeans.stream().map(DimValueBean::getDimId).collect(Collectors.toList());
                List<Map<String, Object>> dims = (List<Map<String, Object>>) data.get("dim");
                List<String> roleNoDim = new ArrayList<>(dims.size());
                Map<Long, Boolean> dimFilled = new HashMap<>(dims.size());
                // Every role dimension starts as unfilled; dimensions filled in the row but not on
                // the role are added as true and later reported as excess.
                dimIds.forEach(dimIdItem -> dimFilled.put(dimIdItem, false));
                for (Map<String, Object> dim : dims) {
                    Long dimId = (Long) dim.get("id");
                    String dimIdStr = String.valueOf(dimId);
                    String ot = (String) dim.get("ot");
                    String dimNum = (String) dim.get("code");
                    if (HRStringUtils.equals(ot, "Y")) {
                        dimNum = (String) dim.get("oldCode");
                    }
                    String dimValStr = data.getString(dimNum);
                    Set<String> dimVals = dealValueCode(dimValStr);
                    if (HRStringUtils.isNotEmpty(dimValStr)) {
                        dimFilled.put(dimId, true);
                    }
                    // Dimensions marked ot "Y" may not be set to unlimited.
                    if ((HRStringUtils.equals("Y", ot)) && (dimVals.stream().anyMatch(unlimitedSet::contains))) {
                        msg.append(ResManager.loadKDString("“%s”不允许设置不限；",
                                "PermInitImportValidateService_49", "hrmp-hrcs-business",
                                new Object[]{dimIdNameInfo.get(dimIdStr)}));
                    }
                }

                for (Map.Entry<Long, Boolean> entry : dimFilled.entrySet()) {
                    Long dimId = entry.getKey();
                    String dimIdStr = String.valueOf(dimId);
                    Boolean filled = entry.getValue();
                    if (dimIds.contains(dimId) && !filled) {
                        roleDimEmpty.add(dimIdNameInfo.get(dimIdStr));
                    }
                    if (!dimIds.contains(dimId) && filled) {
                        roleNoDim.add(dimIdNameInfo.get(dimIdStr));
                    }
                }
                boolean dimEmpty = CollectionUtils.isNotEmpty(roleDimEmpty);
                boolean excessiveDim = CollectionUtils.isNotEmpty(roleNoDim);
                // When the role has no dimensions for this function, any filled dimension is
                // reported; otherwise missing and excess dimensions are reported in one of three
                // combined messages.
                if (CollectionUtils.isEmpty(dimValueBeans)) {
                    if (excessiveDim) {
                        msg.append(ResManager.loadKDString("该角色无需设置“角色维度”", "PermInitImportValidateService_46",
                                "hrmp-hrcs-business"));
                    }
                } else {
                    String roleDimEmptyStr = roleDimEmpty.stream().map(it -> ResManager.loadKDString(
                            "“%s”", "PermInitImportValidateService_47", "hrmp-hrcs-business",
                            new Object[]{it})).collect(Collectors.joining(separator));
                    String roleNoDimStr = roleNoDim.stream().map(it -> ResManager.loadKDString( "“%s”",
                            "PermInitImportValidateService_47", "hrmp-hrcs-business", new Object[]{it}))
                            .collect(Collectors.joining(separator));
                    if (dimEmpty && excessiveDim) {
                        String tip = String.format(ResManager.loadKDString("数据范围属性为“自定义范围”。"
                                        + "请设置%1$s，无需设置%2$s",
                                "PermInitImportValidateService_50", "hrmp-hrcs-business"),roleDimEmptyStr, roleNoDimStr);
                        msg.append(tip);
                    }
                    if (dimEmpty && !excessiveDim) {
                        msg.append(ResManager.loadKDString("数据范围属性为“自定义范围”时，"
                                        + "需设置%s", "PermInitImportValidateService_51", "hrmp-hrcs-business",
                                new Object[]{roleDimEmptyStr}));
                    }
                    if (!dimEmpty && excessiveDim) {
                        String roleDimStr = dimIds.stream().map(String::valueOf).map(dimIdNameInfo::get).map(it ->
                                ResManager.loadKDString("“%s”", "PermInitImportValidateService_47",
                                        "hrmp-hrcs-business", new Object[]{it}))
                                .collect(Collectors.joining(separator));
                        msg.append(ResManager.loadKDString("该角色只需设置“%s”，无需设置其他角色维度", "PermInitImportValidateService_58",
                                "hrmp-hrcs-business", new Object[]{roleDimStr}));
                    }
                    // Cleared so the generic "must set" message below does not repeat the missing
                    // dimensions already reported.
                    roleDimEmpty.clear();
                }
            }
        }
        // Reached with entries when the org range is missing and no dimension message cleared the
        // list.
        if (roleDimEmpty.size() > 0) {
            String roleDimEmptyStr = roleDimEmpty.stream().map(it -> ResManager.loadKDString(
                    "“%s”", "PermInitImportValidateService_47", "hrmp-hrcs-business",
                    new Object[]{it})).collect(Collectors.joining(separator));
            msg.append(ResManager.loadKDString("数据范围属性为“自定义范围”时，"
                            + "需设置%s", "PermInitImportValidateService_51", "hrmp-hrcs-business"
                    , new Object[]{roleDimEmptyStr}));
        }
        if (msg.length() > 0) {
            importLogger.log(rowNum, msg.toString());
            return false;
        }
        // Dimension keys containing "#" are checked in the second loop against the triples, and
        // plain ids against allDimValues.
        Map<String, List<String>> otDim = Maps.newHashMapWithExpectedSize(16);
        if (MapUtils.isNotEmpty(dimInfo)) {
            for (Map.Entry<String, List<String>> entry : dimInfo.entrySet()) {
                String dimKey = entry.getKey();
                if (dimKey.contains("#")) {
                    otDim.put(entry.getKey(), entry.getValue());
                    continue;
                }
                //维度属性
                Pair<String, String> dimInfoWithType = dimTypeMap.get(dimKey);
                // 自定义维度值
                List<String> dimVals = entry.getValue();
                // Removes wrongly entered "include subordinates" values from dimVals in place, so
                // the later existence checks do not report them again.
                setContainsSubNotRightMsg(dimIdNameInfo, msg, dimKey, dimVals);
                // 将动态维度值分开
                List<String> dimValsWithDynaRange = dimVals.stream().filter(dimVal -> dimVal.startsWith(PermInitServiceHelper.DYNA_CONDE_PREFIX)).collect(Collectors.toList());
                List<String> dimValsWithOutDynaRange = dimVals.stream().
                        filter(dimVal -> !dimVal.startsWith(PermInitServiceHelper.DYNA_CONDE_PREFIX)).collect(Collectors.toList());

                List<String> noLimitedDimVals = dimValsWithOutDynaRange.stream().filter(it -> !unlimitedSet.contains(it)).collect(Collectors.toList());
                //已存在的维度值
                Map<String, String> existDimVals = allDimValues.get(dimKey);
                Map<String, String> dimInfoValWithContainsSub = dimInfoWithContainsSub.get(dimKey);
                // When no values exist for the dimension, every typed value other than unlimited
                // or dynamic is reported missing.
                if (MapUtils.isEmpty(existDimVals)) {
                    if (CollectionUtils.isNotEmpty(noLimitedDimVals)) {
                        checkContainsSubOrExist(dimIdNameInfo, msg, separator, dimKey, noLimitedDimVals);
                    }
                } else {
                    //剩下不存在的维度值
                    Set<String> existDimValNums = existDimVals.keySet();
                    noLimitedDimVals.removeIf(existDimValNums::contains);
                    if (CollectionUtils.isNotEmpty(noLimitedDimVals)) {
                        checkContainsSubOrExist(dimIdNameInfo, msg, separator, dimKey, noLimitedDimVals);
                    }
                    existDimValNums.removeIf(noLimitedDimVals::contains);
                    List<String> dimContainsSub = Lists.newArrayListWithCapacity(16);
                    // 不支持包含下级的维度是否录入了包含下级
                    if (PermInitServiceHelper.checkBaseDataTreeContainsSub(dimInfoWithType)) {
                        for (Map.Entry<String, String> dimValWithContainsSub : dimInfoValWithContainsSub.entrySet()) {
                            String key = dimValWithContainsSub.getKey();
                            String value = dimValWithContainsSub.getValue();
                            if (existDimValNums.contains(key) && HRStringUtils.equals("1", value)) {
                                dimContainsSub.add(key);
                            }
                        }
                    }
                    if (kd.bos.util.CollectionUtils.isNotEmpty(dimContainsSub)) {
                        msg.append(String.format(ResManager.loadKDString("“%s”维度不支持包含下级，请检查",
                                "PermInitImportValidateService_80", "hrmp-hrcs-business"),
                                dimIdNameInfo.get(dimKey)));
                    }
                }
                // 角色维度是否支持动态数据范围
                checkDimDynaRange(dimIdNameInfo, dimDynaRangeMap, allDynaCondNumbers, msg, separator, dimKey, dimValsWithDynaRange, Long.parseLong(dimKey));
            }

        }

        if (MapUtils.isNotEmpty(otDim)) {
            for (Map.Entry<String, List<String>> entry : otDim.entrySet()) {
                String dimKey = entry.getKey();
                // The key has the form "dimId#type": the first part selects the triples and the
                // second is the struct id matched by dimValExists.
                Long dimId = Long.valueOf(dimKey.split("#")[0]);
                Long structProId = Long.valueOf(dimKey.split("#")[1]);
                // 自定义维度值
                List<String> dimVals = entry.getValue();
                setContainsSubNotRightMsg(dimIdNameInfo, msg, dimId.toString(), dimVals);
                // 将动态维度值分开
                List<String> dimValsWithDynaRange = dimVals.stream().filter(dimVal -> dimVal.startsWith(PermInitServiceHelper.DYNA_CONDE_PREFIX)).collect(Collectors.toList());
                List<String> dimValsWithOutDynaRange = dimVals.stream().
                        filter(dimVal -> !dimVal.startsWith(PermInitServiceHelper.DYNA_CONDE_PREFIX)).collect(Collectors.toList());


                List<String> noLimitedDimVals = dimValsWithOutDynaRange.stream().filter(it -> !unlimitedSet.contains(it)).collect(Collectors.toList());
                List<Triple<Long, String, Long>> triples = oTDimValueMap.get(dimId);
                if (kd.bos.util.CollectionUtils.isEmpty(triples)) {
                    if (CollectionUtils.isNotEmpty(noLimitedDimVals)) {
                        checkContainsSubOrExist(dimIdNameInfo, msg, separator, String.valueOf(dimId), noLimitedDimVals);
                    }
                } else {
                    //剩下不存在的维度值
                    noLimitedDimVals.removeIf(it -> dimValExists(triples, it, structProId));
                    if (CollectionUtils.isNotEmpty(noLimitedDimVals)) {
                        checkContainsSubOrExist(dimIdNameInfo, msg, separator, String.valueOf(dimId), noLimitedDimVals);
                    }
                }
                // 自定义维度是否支持动态数据范围
                checkDimDynaRange(dimIdNameInfo, dimDynaRangeMap, allDynaCondNumbers, msg, separator, dimKey, dimValsWithDynaRange, dimId);
            }

        }
        if (msg.length() > 0) {
            // Many messages end with a full-width semicolon; only the last one is removed before
            // logging.
            if (msg.charAt(msg.length() - 1) == '；') {
                msg.deleteCharAt(msg.length() - 1);
            }
            importLogger.log(rowNum, msg.toString());
            return false;
        }
        ImportUserDimModel importUserDimModel = new ImportUserDimModel();
        importUserDimModel.setRowNum(rowNum);
        userDimModelList.add(importUserDimModel);
        importUserDimModel.setUserId(userIdMap.get(userNum));
        importUserDimModel.setRoleId(roleNumIdMap.get(roleNum));
        importUserDimModel.setFileOrgId(orgNumIdMap.get(orgNum));

        // Validity is set only when the column exists in the row data, which can still hold empty
        // text.
        if (data.containsKey(PermTemplateFieldMap.UserRole.start_time.getKey())) {
            importUserDimModel.setValidStart(
                    permInitImportService.parseDate(data.getString(PermTemplateFieldMap.UserRole.start_time.getKey())));
        }
        if (data.containsKey(PermTemplateFieldMap.UserRole.end_time.getKey())) {
            importUserDimModel
                    .setValidEnd(permInitImportService.parseDate(data.getString(PermTemplateFieldMap.UserRole.end_time.getKey())));
        }
        importUserDimModel.setCustomEnable(PermTemplateFieldMap.getCustomEnable(dataScope));

        Long bucaFuncId = permInitImportService.getBuId(buTypeStr);
        importUserDimModel.setBucaFuncId(bucaFuncId);
        // The org range is stored twice: as ids resolved for the function, and as a map from org
        // id to its include-subordinates flag.
        if (orgNotEmpty) {
            Set<String> orgRangeCodes = dealValueCode(orgCodeStr);
            Map<String, String> orgRangeMapContainsSub = PermRoleInitValidateService.dealValueCodeContainsSub(orgCodeStr);
            importUserDimModel.setOrgRangeList(permInitImportService.getBuIdByCode(orgRangeCodes, bucaFuncId));
            Map<String, DynamicObject> buIdMapByCode = permInitImportService.getBuIdMapByCode(orgRangeCodes);
            Map<String, String> orgRangeMapById = Maps.newHashMapWithExpectedSize(16);
            for (Map.Entry<String, DynamicObject> buEntry : buIdMapByCode.entrySet()) {
                DynamicObject value = buEntry.getValue();
                if (value != null) {
                    orgRangeMapById.put(String.valueOf(value.getLong("id")),orgRangeMapContainsSub.get(buEntry.getKey()) );
                }
            }
            importUserDimModel.setOrgRangeMapContainsSub(orgRangeMapById);
        }

        if ("Y".equals(hasDim)) {
            List<Map<String, Object>> dims = (List<Map<String, Object>>) data.get("dim");
            List<DimValueBean> dimValues = Lists.newArrayListWithExpectedSize(dims.size());
            for (Map<String, Object> dim : dims) {
                // Entries with five keys are treated as ot dimensions: the value column is
                // "oldCode" and "type" gives the classification id.
                if (dim.size() == 5) {
                    String dimVal = data.getString((String) dim.get("oldCode"));
                    if (HRStringUtils.isEmpty(dimVal)) {
                        continue;
                    }
                    Long dimId = (Long) dim.get("id");
                    Long otClassifyId = Long.parseLong(String.valueOf(dim.get("type")));
                    String[] val = null;
                    String dimValStr = dimVal.replaceAll("\\n", "");
                    String dotStr = dimValStr.replaceAll("；", ";").replaceAll("【", "[");
                    val = dotStr.split(";");
                    for (String dv : val) {
                        // The code is the part before "["; getDimValCode then strips any
                        // include-subordinates suffix. For example, "D1[Name]" gives "D1".
                        String[] dvs = dv.split("\\[");
                        String dimCode = dvs[0];
                        dimCode = getDimValCode(dimCode);
                        DimValueBean dimValueBean = getOtDimValue(oTDimValueMap, dimId, dimCode, otClassifyId);
                        if (dimValueBean != null) {
                            // Dynamic values get value type "2" and the condition id as text (""
                            // when unknown); other values get type "1" with the
                            // include-subordinates flag.
                            if (dv.startsWith(PermInitServiceHelper.DYNA_CONDE_PREFIX)) {
                                dimValueBean.setValueType("2");
                                dimValueBean.setDynacondId(allDynaCondMap.get(dimCode));
                                // 根据编码去allDynaCondMap找到id
                                dimValueBean.setDimVal(allDynaCondMap.get(dimCode) == null ? "" : allDynaCondMap.get(dimCode).toString());
                                dimValueBean.setDimVal(allDynaCondMap.get(dimCode) == null ? "" : allDynaCondMap.get(dimCode).toString());
                            } else {
                                dimValueBean.setValueType("1");
                                if (dv.contains(PermInitServiceHelper.getContainsSubText())) {
                                    dimValueBean.setContainsSub(true);
                                } else {
                                    dimValueBean.setContainsSub(false);
                                }
                            }
                        }
                        if (Objects.nonNull(dimValueBean)) {
                            dimValues.add(dimValueBean);
                        }
                    }
                } else {
                    Long dimId = (Long) dim.get("id");
                    String dimVal = data.getString((String) dim.get("code"));
                    if (HRStringUtils.isEmpty(dimVal)) {
                        continue;
                    }
                    String[] val = null;
                    String dimValStr = dimVal.replaceAll("\\n", "");
                    String dotStr = dimValStr.replaceAll("；", ";").replaceAll("【", "[");
                    val = dotStr.split(";");
                    for (String dv : val) {
                        String[] dvs = dv.split("\\[");
                        String dimCode = dvs[0];
                        dimCode = getDimValCode(dimCode);
                        DimValueBean dimValueBean;
                        // Codes found in getAllDimValTip become a bean whose fourth constructor
                        // argument is true, and dynamic codes get one with false, before the plain
                        // value lookup.
                        if (permInitImportService.getAllDimValTip().contains(dimCode)) {
                            dimValueBean = new DimValueBean(dimId, 0L, null, true);
                        } else if (dv.startsWith(PermInitServiceHelper.DYNA_CONDE_PREFIX)) {
                            dimValueBean = new DimValueBean(dimId, 0L, null, false);
                        } else {
                            dimValueBean = getDimValue(allDimValues, dimId, dimCode, enumMap);
                        }
                        // 针对动态数据范围，需要设置valueType，dynacondId
                        if (dimValueBean != null) {
                            if (dv.startsWith(PermInitServiceHelper.DYNA_CONDE_PREFIX)) {
                                dimValueBean.setValueType("2");
                                dimValueBean.setDynacondId(allDynaCondMap.get(dimCode));
                                dimValueBean.setDimVal(allDynaCondMap.get(dimCode) == null ? "" : allDynaCondMap.get(dimCode).toString());
                            } else {
                                dimValueBean.setValueType("1");
                                if (dv.contains(PermInitServiceHelper.getContainsSubText())) {
                                    dimValueBean.setContainsSub(true);
                                } else {
                                    dimValueBean.setContainsSub(false);
                                }
                            }
                        }
                        dimValues.add(dimValueBean);
                    }
                }
            }
            importUserDimModel.setDimValues(dimValues);
        }
        return true;
    }

    /**
     * Appends one "values do not exist" message for the dimension, listing the values joined by
     * the separator and ending with a full-width semicolon.
     */
    private void checkContainsSubOrExist(Map<String, String> dimIdNameInfo, StringBuilder msg, String separator, String dimKey, List<String> noLimitedDimVals) {
        String notExistDimVal = noLimitedDimVals.stream().map(it -> ResManager.loadKDString("“%s”",
                "PermInitImportValidateService_36", "hrmp-hrcs-business", new Object[]{it}))
                .collect(Collectors.joining(separator));
        msg.append(String.format(ResManager.loadKDString("“%1$s”的值%2$s不存在，请检查数据；",
                "PermInitImportValidateService_42", "hrmp-hrcs-business"), dimIdNameInfo.get(dimKey), notExistDimVal));
    }

    /**
     * Removes the values that isRightContainsSub flags from the caller's list and appends one
     * message per removed value.
     */
    private void setContainsSubNotRightMsg(Map<String, String> dimIdNameInfo, StringBuilder msg, String dimKey, List<String> dimVals) {
        Iterator<String> iteratorVals = dimVals.iterator();
        List<String> containsSubNotRightList = Lists.newArrayListWithCapacity(16);
        while (iteratorVals.hasNext()) {
            String next = iteratorVals.next();
            // 包含下级录入有误的值单独提示
            if (PermInitServiceHelper.isRightContainsSub(next)) {
                containsSubNotRightList.add(next);
                iteratorVals.remove();
            }
        }
        for (String containsSubNotRight : containsSubNotRightList) {
            msg.append(String.format(ResManager.loadKDString("“%1$s”：“%2$s”编码值不存在或包含下级录入错误，请检查",
                    "PermRoleInitValidateService_52", "hrmp-hrcs-business")
                    , dimIdNameInfo.get(dimKey), containsSubNotRight));
        }
    }

    /**
     * Cuts at the last occurrence of the include-subordinates text; codes without it are returned
     * unchanged.
     */
    private String getDimValCode(String dimCode) {
        if (dimCode.contains(PermInitServiceHelper.getContainsSubText())) {
            dimCode = dimCode.substring(0, dimCode.lastIndexOf(PermInitServiceHelper.getContainsSubText()));
        }
        return dimCode;
    }

    /**
     * First, the values unknown among all dynamic conditions are reported. Only if every value is
     * known are they checked against the list allowed for this dimension key. The copy keeps the
     * full list for that second test.
     */
    private void checkDimDynaRange(Map<String, String> dimIdNameInfo, Map<String, List<String>> dimDynaRangeMap, List<String> allDynaCondNumbers, StringBuilder msg, String separator, String dimKey, List<String> dimValsWithDynaRange, Long dimId) {
        if (kd.bos.util.CollectionUtils.isNotEmpty(dimValsWithDynaRange)) {
            // 是否存在自定义动态数据范围
            ArrayList<String> dimValsWithDynaRangeCopy = Lists.newArrayList(dimValsWithDynaRange);
            dimValsWithDynaRange.removeIf(allDynaCondNumbers::contains);
            if (kd.bos.util.CollectionUtils.isNotEmpty(dimValsWithDynaRange)) {
                String notExistDimDynaCond = dimValsWithDynaRange.stream().map(it -> ResManager.loadKDString("“%s”",
                        "PermInitImportValidateService_36", "hrmp-hrcs-business", new Object[]{it}))
                        .collect(Collectors.joining(separator));
                msg.append(String.format(ResManager.loadKDString("“%1$s”中的动态数据范围%2$s值不存在，请检查",
                        "PermInitImportValidateService_83", "hrmp-hrcs-business"), dimIdNameInfo.get(dimId.toString()), notExistDimDynaCond));
            } else {
                List<String> existDimDynas = dimDynaRangeMap.get(dimKey);
                dimValsWithDynaRangeCopy.removeIf(existDimDynas::contains);
                if (kd.bos.util.CollectionUtils.isNotEmpty(dimValsWithDynaRangeCopy)) {
                    String notApplyDimDynaCond = dimValsWithDynaRangeCopy.stream().map(it -> ResManager.loadKDString("“%s”",
                            "PermInitImportValidateService_36", "hrmp-hrcs-business", new Object[]{it}))
                            .collect(Collectors.joining(separator));
                    msg.append(String.format(ResManager.loadKDString("动态数据范围%1$s不适用于”%2$s”维度，请检查",
                            "PermInitImportValidateService_82", "hrmp-hrcs-business"), notApplyDimDynaCond, dimIdNameInfo.get(dimId.toString())));
                }
            }
        }

    }

    /**
     * A triple matches when its left value equals structProId and its middle equals the number. A
     * triple whose left value is 1010 also matches by number for any other struct id.
     */
    private boolean dimValExists(List<Triple<Long, String, Long>> triples, String number, Long structProId) {
        for (Triple<Long, String, Long> triple : triples) {
            if (structProId.equals(triple.getLeft()) && number.equals(triple.getMiddle())) {
                return true;
            } else if (!structProId.equals(1010L) && triple.getLeft().equals(1010L) && number.equals(triple.getMiddle())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when the dimension has no loaded values or the lookup is empty. For enum
     * dimensions the code itself is the stored value.
     */
    private DimValueBean getDimValue(Map<String, Map<String, String>> allDimValues, Long dimId, String dimCode, Map<Long, String> enumMap) {
        DimValueBean dimValueBean = null;
        Map<String, String> valueMap = allDimValues.get(String.valueOf(dimId));
        if (valueMap == null) {
            return null;
        }
        String dimValue = null;
        if (enumMap.containsKey(dimId)) {
            dimValue = dimCode;
        } else {
            dimValue = valueMap.get(dimCode);
        }

        if (HRStringUtils.isNotEmpty(dimValue)) {
            dimValueBean = new DimValueBean(dimId, null, dimValue);
        }
        return dimValueBean;
    }

    /**
     * The first triple whose middle equals the code gives its right value. A code with the
     * dynamic-condition prefix still yields a bean with a null value when nothing matches.
     */
    private DimValueBean getOtDimValue(Map<Long, List<Triple<Long, String, Long>>> allDimValues, Long dimId, String dimCode, Long otClassifyId) {
        DimValueBean dimValueBean = null;
        List<Triple<Long, String, Long>> triples = allDimValues.get(dimId);
        if (triples == null) {
            if (dimCode.startsWith(PermInitServiceHelper.DYNA_CONDE_PREFIX)) {
                dimValueBean = new DimValueBean(dimId, otClassifyId, null, false, otClassifyId);
                return dimValueBean;
            }
            return null;
        }
        String dimValue = null;
        for (Triple<Long, String, Long> triple : triples) {
            if (triple.getMiddle().equals(dimCode)) {
                dimValue = String.valueOf(triple.getRight());
                break;
            }
        }

        if (HRStringUtils.isNotEmpty(dimValue)) {
            dimValueBean = new DimValueBean(dimId, otClassifyId, dimValue, false, otClassifyId);
        } else if (dimCode.startsWith(PermInitServiceHelper.DYNA_CONDE_PREFIX)) {
            dimValueBean = new DimValueBean(dimId, otClassifyId, null, false, otClassifyId);
        }

        return dimValueBean;
    }

    /**
     * 组织范围、角色维度的值 处理成具体的
     */
    private Set<String> dealValueCode(String orgCodeStr) {
        // Empty input gives an empty set. Otherwise newlines are removed, full-width brackets and
        // semicolons are made ASCII, and each part is reduced to its code.
        if (HRStringUtils.isEmpty(orgCodeStr)) {
            return Sets.newHashSet();
        }
        // 不限
        String unlimited = ResManager.loadKDString("不限", "PermInitImportValidateService_38", "hrmp-hrcs-business");
        String codeStr = orgCodeStr.replaceAll("\\n", "").replaceAll("【", "[");
        String dotStr = codeStr.replaceAll("；", ";");
        String[] val = dotStr.split(";");
        Set<String> codeSet = Sets.newHashSetWithExpectedSize(val.length);
        for (String dv : val) {
            // Dynamic-condition values keep only the part before "[".
            if (dv.startsWith(PermInitServiceHelper.DYNA_CONDE_PREFIX)) {
                String[] dvs = dv.split("\\[");
                String code = dvs[0];
                codeSet.add(code);
            } else if (!dv.contains("[")) {
                if (dv.equals("all") || dv.equals(unlimited) || dv.equals("All") || dv.equals("ALL") || dv
                        .equals("aLL") || dv.equals("alL") || dv.equals("AlL") || dv.equals("aLl")) {
                    String[] dvs = dv.split("\\[");
                    String code = dvs[0];
                    codeSet.add(code);
                } else {
                    int index = dv.lastIndexOf(PermInitServiceHelper.getContainsSubText());
                    // The suffix is stripped only when it is not at position 0, so a value made of
                    // the suffix alone is kept whole.
                    if (index > 0) {
                        String code = dv.substring(0, index);
                        codeSet.add(code);
                    } else {
                        codeSet.add(dv);
                    }
                }
            } else {
                String[] dvs = dv.split("\\[");
                String code = dvs[0];
                String name = dvs[1];
                if (code.contains(PermInitServiceHelper.getContainsSubText())) {
                    code = code.substring(0, code.lastIndexOf(PermInitServiceHelper.getContainsSubText()));
                    codeSet.add(code);
                } else if (name.contains("<") || name.contains(">")) {
                    if (name.contains(PermInitServiceHelper.getContainsSubText())) {
                        codeSet.add(code);
                    } else {
                        String replacedDv = dv.replaceAll("】", "]");
                        // 组织范围编码包含<>
                        if (replacedDv.contains("]")) {
                            String codePre = replacedDv.substring(0, replacedDv.indexOf("["));
                            String codeSuf = replacedDv.substring(replacedDv.indexOf("]") + 1);
                            String orignalCode = codePre + codeSuf;
                            codeSet.add(orignalCode);
                        } else {
                            codeSet.add(code);
                        }
                    }
                } else {
                    codeSet.add(code);
                }
            }
        }
        return codeSet;
    }
}
