/*
 * Static helpers for HR role-permission pages. They read a user's business units and the enabled
 * HR business-unit tree from the hmp database, keep the chosen business-unit key in a form's page
 * cache as a JSON set, open modal F7 list pickers, check HR administrator rights and build
 * operation-log entries. No state is kept between calls except what is written to the page cache.
 * getOrgDimension(IFormView) must run before showOrgteamF7Form, which reads the "orgteam" id it
 * caches. addHRBUCace, removeHRBUCace and getSelectBuFunc share the "hrequalsebuid" and
 * "hr.businessType" cache keys. The log helpers either submit an entry at once or append it to a
 * list the caller owns.
 */
package kd.hr.hrcs.bussiness.service.perm;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DBRoute;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.log.api.ILogService;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 角色权限相关公共方法
 */
public class RoleService {

    /**
     * Logger used to record query failures and the F7 opening trace.
     */
    private static final Log LOGGER = LogFactory.getLog(RoleService.class);
    /**
     * Key under which each business-unit map from queryUserHrBu stores its composite
     * "bucafunc@org" key.
     */
    private static final String KEY_HRBUCA     = "hrbuca";
    /**
     * Key under which each business-unit map stores the include-sub-organization flag.
     */
    private static final String KEY_CONTAINS_SUB = "containssub";

    /**
     * 查询用户的业务单元
     */
    @ExcludeFromJacocoGeneratedReport
    public static Map<String, List<Map<String, Object>>> queryUserHrBu(Object userRoleRelateId) {
        // Groups the user's role rows by composite key. For example, bucafunc 100 and org 200 give
        // key "100@200". Several rows with the same pair end up in one list.
        Map<String, List<Map<String, Object>>> userBuMap = Maps.newHashMapWithExpectedSize(16);
        StringBuilder sql = new StringBuilder();
        sql.append("select a.forgid org ,a.fisincludesuborg containssub, a.fbucafuncid bucafunc ")
            .append(" from T_HBSS_USERROLE a ")
            .append(" where a.fuserrolerealtid = ? ");
        // Queries the hmp route with the relation id as the only bound parameter.
        // try-with-resources closes the DataSet even when reading fails part way.
        try (DataSet userBuDataSet = HRDBUtil.queryDataSet("RoleService.queryUserHrBu",
                        new DBRoute("hmp"),sql.toString(), new Object[]{userRoleRelateId})) {
            while (userBuDataSet.hasNext()) {
                Row row = userBuDataSet.next();
                // The key joins the business-unit function id and the org id with '@'. The same
                // string is also stored inside each map under KEY_HRBUCA.
                String buKey = row.getString("bucafunc")+"@"+row.getString("org");
                Map<String, Object> buMap = new HashMap<>(3);
                buMap.put("org",row.get("org"));
                buMap.put(KEY_CONTAINS_SUB,row.get("containssub"));
                buMap.put(KEY_HRBUCA,buKey);
                userBuMap.computeIfAbsent(buKey, key -> new ArrayList<>(16)).add(buMap);
            }
        } catch (Exception e){
            // Failures are only logged. The caller then gets whatever rows were collected before
            // the error, possibly an empty map, and never an exception.
            LOGGER.error(e);
        }
        return userBuMap;
    }

    /**
     * 查询系统所有HR业务对象的业务单元
     */
    public static Map<String, String> queryHrBuca() {
        // Maps each enabled, audited business unit (status 'C', enable '1') to the id of its
        // top-level unit, keyed "funcId@bucaId".
        Map<String, String> hrBucaMap = Maps.newHashMapWithExpectedSize(16);
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT a.fid hrbucaid,a.fparentid parentid,b.fid hrbucafuncid ").append(" from t_hbss_hrbuca a ")
                        .append(" inner join t_hbss_hrbucafunc b on a.fhrbucafuncid = b.fid ")
                        .append(" where a.fstatus = 'C' and a.fenable = '1' ");
        try (DataSet userBuDataSet = HRDBUtil.queryDataSet("RoleService.queryHrBuca", new DBRoute("hmp"),
                        sql.toString(), new Object[] {})) {
            while (userBuDataSet.hasNext()) {
                Row row = userBuDataSet.next();
                String parentid = row.getString("parentid");
                StringBuilder key = new StringBuilder();
                key.append(row.getString("hrbucafuncid")).append('@').append(row.getString("hrbucaid"));
                // A parent id of "0" marks a root unit, which maps to itself. Otherwise the unit
                // maps to its direct parent only. For example, unit 5 with parent 0 and function 9
                // gives "9@5" -> "5". Unit 6 with parent 5 gives "9@6" -> "5". A unit two levels
                // down would map to its immediate parent, not the root.
                if (HRStringUtils.equals(parentid, "0")) {
                    hrBucaMap.put(key.toString(), row.getString("hrbucaid"));
                } else {
                    hrBucaMap.put(key.toString(), row.getString("parentid"));
                }
            }
        } catch (Exception e) {
            // As in queryUserHrBu, errors are logged and a possibly partial map is returned.
            LOGGER.error(e);
        }
        return hrBucaMap;
    }

    /**
     * 去除某个等同于 bucafuncid 的 HrBuid
     */
    public static void removeHRBUCace(String currentKey, IPageCache iPageCache) {
        // The cache holds the selected keys as a JSON string. With nothing cached there is nothing
        // to remove.
        String hrEqualBuId = iPageCache.get("hrequalsebuid");
        if (HRStringUtils.isEmpty(hrEqualBuId)) {
            return;
        }
        Set<String> bucafuncIdSet = SerializationUtils.fromJsonString(hrEqualBuId, Set.class);
        bucafuncIdSet.remove(currentKey);
        // The reduced set is written back first. If it is now empty, both the set and the current
        // business type are dropped, so getSelectBuFunc later returns an empty set.
        iPageCache.put("hrequalsebuid", SerializationUtils.toJsonString(bucafuncIdSet));
        if (bucafuncIdSet.size() == 0) {
            iPageCache.remove("hr.businessType");
            iPageCache.remove("hrequalsebuid");
        }
    }

    /**
     * 添加某个等同于 bucafuncid 的 HrBuid
     */
    public static void addHRBUCace(String currentKey, IPageCache iPageCache) {
        // An empty key leaves the cache untouched.
        if (HRStringUtils.isNotEmpty(currentKey)) {
            // Starts a fresh one-element set, so any keys selected before are replaced, not
            // extended.
            Set<String> bucafuncIdSet = Sets.newHashSet();
            bucafuncIdSet.add(currentKey);
            iPageCache.put("hrequalsebuid", SerializationUtils.toJsonString(bucafuncIdSet));
            // The same key is also stored as the current business type, which removeHRBUCace
            // clears once the set becomes empty.
            iPageCache.put("hr.businessType", currentKey);
        }
    }

    /**
     * 查询已选择业务单元
     */
    public static Set<String> getSelectBuFunc(IPageCache iPageCache) {
        String hrEqualBuId = iPageCache.get("hrequalsebuid");
        // Defaults to an empty mutable set, so callers never receive null when nothing is cached.
        Set<String> bucafuncIdSet = Sets.newHashSet();
        if (!HRStringUtils.isEmpty(hrEqualBuId)) {
             bucafuncIdSet = SerializationUtils.fromJsonString(hrEqualBuId, Set.class);
        }
        return bucafuncIdSet;
    }

    /**
     * 记录操作日志
     */
    public static void commonWriteLogBeforeDoOp(BeforeDoOperationEventArgs args) {
        // Only a FormOperate source supplies the entity, app, operation key and name. Any other
        // source is logged with empty strings.
        Object operationObj = args.getSource();
        String operationKey = "";
        String operationName = "";
        String entityNum = "";
        String appNum = "";
        if (operationObj instanceof FormOperate) {
            FormOperate formOperate = (FormOperate) operationObj;
            entityNum = formOperate.getEntityId();
            appNum = formOperate.getView().getFormShowParameter().getAppId();
            operationKey = formOperate.getOperateKey();
            // The operation name is taken in the zh_CN locale, not the user's locale.
            operationName = formOperate.getOperateName().getLocaleValue_zh_CN();
        }
        // Always recorded as successful, since this runs before the operation. The app number is
        // resolved to an app id first.
        commonWriteLogWithOpKey(operationKey, operationName, true, entityNum,
                        PermCommonUtil.getAppIdFromSuspectedAppNum(appNum));
    }

    /**
     * 查询组织架构维度等必要信息
     */
    public static void getOrgDimension(IFormView view) {
        // Copies each dimension id into the page cache as a string under its number, for example
        // "orgteam" -> "123". showOrgteamF7Form reads that entry later.
        Map<String, Long> dimMap = getOrgDimension();
        if (CollectionUtils.isEmpty(dimMap)) {
            return;
        }
        for (Map.Entry<String, Long> dimension : dimMap.entrySet()) {
            view.getPageCache().put(dimension.getKey(), dimension.getValue().toString());
        }
    }

    public static Map<String, Long> getOrgDimension() {
        // Returns number -> id for the "adminorg" and "orgteam" dimensions. A dimension that does
        // not exist is simply absent from the map.
        HRBaseServiceHelper dimensionHelper = new HRBaseServiceHelper("hrcs_dimension");
        // adminorg:行政组织 orgteam:项目团队
        QFilter[] filters = {new QFilter("number", "in", new String[] {"adminorg","orgteam"})};
        DynamicObjectCollection dimColl = dimensionHelper.queryOriginalCollection("id,number", filters);
        // Collectors.toMap throws IllegalStateException if two rows share the same number.
        return dimColl.stream()
                        .collect(Collectors.toMap(dimension -> dimension.getString("number"),
                        dimension -> dimension.getLong("id")));
    }

    /**
     * 项目团队F7
     *
     * @param view
     */
    public static void showOrgteamF7Form(IFormView view, IFormPlugin plugin ) {
        // The "orgteam" cache entry is written by getOrgDimension(IFormView). Without it the user
        // sees an error and no picker opens.
        if (HRStringUtils.isEmpty(view.getPageCache().get("orgteam"))) {
            view.showErrorNotification(ResManager.loadKDString("请设置项目团队维度", "RoleService_4", "hrmp-hrcs-business"));
            return;
        }
        DynamicObjectCollection orgColl = view.getModel().getEntryEntity("orgteamentryentity");
        List<Long> teamFilter = Lists.newArrayListWithExpectedSize(orgColl.size());
        // Collects the project teams already in the entry grid, so the picker can leave them out.
        orgColl.forEach(row -> teamFilter.add(row.getLong("orgteam.id")));
        // 仅可用且未选择的项目团队
        QFilter filter = new QFilter("enable", "=", '1');
        // The "not in" condition is added only when at least one team is already chosen. With an
        // empty grid, only the enable filter applies.
        if(teamFilter.size() > 0 ){
            QFilter idFilter = new QFilter("id", "not in" , teamFilter);
            filter.and(idFilter);
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("show orgteamF7Form,entityNumber={}", "haos_adminorgteam");
        }
        // Opens the team list in the "bos_listf7" form with multi-select. The callback id is
        // "orgteam", not the entity name, so the plugin can tell this result apart.
        showF7Form(filter, "haos_adminorgteam", true, "orgteam", "bos_listf7", view, plugin);
    }

    /**
     * 角色权限业务对象F7回调
     *
     * @param qFilter
     * @param entityName
     */
    @ExcludeFromJacocoGeneratedReport
    public static void showF7Form(QFilter qFilter, String entityName, boolean isMultiSelect, IFormView view,
                                  IFormPlugin plugin) {
        // Passes neither formId nor actionId, so the list uses its default form and the close
        // callback is identified by entityName.
        Map<String, Object> params = Maps.newHashMapWithExpectedSize(3);
        params.put("qFilter", qFilter);
        params.put("entityName", entityName);
        params.put("isMultiSelect", isMultiSelect);
        showF7Form(params, view, plugin);
    }

    @ExcludeFromJacocoGeneratedReport
    private static void showF7Form(QFilter qFilter, String entityName, boolean isMultiSelect, String actionId,
                                   String formId, IFormView view, IFormPlugin plugin) {
        // Same as the public overload, but adds an explicit list form id and callback action id.
        Map<String, Object> params = Maps.newHashMapWithExpectedSize(3);
        params.put("qFilter", qFilter);
        params.put("entityName", entityName);
        params.put("isMultiSelect", isMultiSelect);
        params.put("formId", formId);
        params.put("actionId", actionId);
        showF7Form(params, view, plugin);
    }

    @ExcludeFromJacocoGeneratedReport
    private static void showF7Form(Map<String, Object> params, IFormView view, IFormPlugin plugin) {
        // An empty entity name shows a message and opens nothing.
        String entityName = params.get("entityName").toString();
        if (HRStringUtils.isEmpty(entityName)) {
            view.showMessage(
                            ResManager.loadKDString("实体名称未定义，请联系管理员。", "RoleService_5", "hrmp-hrcs-business"));
            return;
        }
        ListShowParameter showListForm = ShowFormHelper.createShowListForm(entityName, true, 0, true);
        showListForm.setCloseCallBack(new CloseCallBack(plugin, entityName));
        showListForm.getOpenStyle().setShowType(ShowType.Modal);
        // 指定listFormId，使用指定的单据进行显示
        Object formIdParam = params.get("formId");
        // formId is optional. A missing or empty value keeps the list form chosen by
        // createShowListForm.
        String formId = Objects.nonNull(formIdParam) ? formIdParam.toString() : "";
        if (HRStringUtils.isNotEmpty(formId)) {
            showListForm.setFormId(formId);
        }
        // 指定actionId，用于标识业务实体
        Object actionParam = params.get("actionId");
        // The callback id falls back to the entity name when actionId is absent or empty. For
        // example, no actionId with entity "haos_adminorgteam" gives callback id
        // "haos_adminorgteam".
        String actionId =
                        Objects.nonNull(actionParam) && HRStringUtils.isNotEmpty(actionParam.toString())
                                        ? actionParam.toString() : entityName;
        // Filter and multi-select are applied only when supplied. Otherwise the list's own
        // defaults stay.
        Object qFilter = params.get("qFilter");
        if (Objects.nonNull(qFilter)) {
            showListForm.getListFilterParameter().setFilter((QFilter) qFilter);
        }
        Object isMultiSelect = params.get("isMultiSelect");
        if (Objects.nonNull(isMultiSelect)) {
            showListForm.setMultiSelect((Boolean) isMultiSelect);
        }

        showListForm.setShowTitle(false);
        showListForm.setHasRight(true);

        // The caption is optional and none of the callers shown here put one in params.
        Object caption = params.get("caption");
        if (Objects.nonNull(caption)) {
            showListForm.setCaption(caption.toString());
        }

        if (Objects.nonNull(caption)) {
            showListForm.setCaption(caption.toString());
        }
        // 设置回调
        showListForm.setCloseCallBack(new CloseCallBack(plugin, actionId));
        // This callback, keyed by actionId, replaces the one set earlier from the entity name. It
        // is what the plugin receives when the modal list closes.
        view.showForm(showListForm);
    }


    /**
     * 判断当前用户是否为系统管理员
     */
    public static boolean isAdmin() {
        // The result is true only when the user is a platform admin or a cosmic user, and
        // isHrAdmin() also returns true. isHrAdmin() is queried in every case.
        boolean isHrAdmin = true;
        long userId = RequestContext.get().getCurrUserId();
        boolean isAdmin = PermissionServiceHelper.isAdminUser(userId);
        boolean isCosmic = PermCommonUtil.isCosmicUser(userId);
        if (!isAdmin & !isCosmic) {
            isHrAdmin = false;
        }
        if (!RoleService.isHrAdmin()) {
            isHrAdmin = false;
        }
        return isHrAdmin;
    }

    public static boolean isHrAdmin() {
        // Uses the current user id from the request context.
        Long userId = Long.valueOf(RequestContext.get().getUserId());
        QFilter[] filters = new QFilter[] {new QFilter("enable", "=", "1")};
        // Reads enabled admin schemes and uses the id of the first row returned.
        DynamicObjectCollection adminSchemes = QueryServiceHelper.query("perm_adminscheme", "id", filters);
        Long adminScheme = (Long) adminSchemes.get(0).get("id");

        // The filter is built from the current user, the chosen scheme, the group's domain flag,
        // and fixed domain and user-group ids.
        filters = new QFilter[] {new QFilter("user.id", "=", userId).and("usergroup.adminscheme.id", "=", adminScheme)
                        .and("usergroup.isdomain", "=", "1").and("usergroup.domain", "=", 1386267129346523136L)
                        .or("usergroup.id", "=", 1393280986623636480L)
                        .and("user.id", "=", userId)};
        DynamicObject[] userAdminGroup =
                BusinessDataServiceHelper.load("hrcs_useradmingroup", "user,usergroup", filters);
        // Any matching hrcs_useradmingroup row counts as HR admin. No rows means false.
        if (userAdminGroup == null || userAdminGroup.length == 0) {
            return false;
        }
        return true;
    }

    /**
     * 记录操作日志
     *
     * @param opKey
     * @param opName
     * @param isOpSuc
     * @param entityNum
     * @param appid
     */
    public static void commonWriteLogWithOpKey(String opKey, String opName, boolean isOpSuc, String entityNum,
                                               String appid) {
        // Builds the entry and sends it to the log service straight away.
        ILogService service = ServiceFactory.getService(ILogService.class);
        OpLogAppInfo opLogAppInfo = buildLogWithOpKey(opKey, opName, isOpSuc, entityNum, appid);
        service.addLog(opLogAppInfo);
    }

    /**
     * 记录操作日志--操作名称使用多语言对象
     *
     * @param englishKey
     * @param langEnumBridge 多语言操作名称
     * @param isOpSuc
     * @param entityNum
     * @param appid
     */
    public static void commonWriteLogNoOpKey(String englishKey, MultiLangEnumBridge langEnumBridge, boolean isOpSuc,
                                             String entityNum, String appid) {
        // Same as commonWriteLogWithOpKey, but the operation name comes from a multi-language
        // bridge, so it can be shown per locale.
        ILogService service = ServiceFactory.getService(ILogService.class);
        OpLogAppInfo opLogAppInfo = buildLogNoOpKey(englishKey, langEnumBridge, isOpSuc, entityNum, appid);
        service.addLog(opLogAppInfo);
    }

    /**
     * 构建操作日志并加入OpLogAppInfo集合，不直接记录
     *
     * @param opKey
     * @param opName
     * @param isOpSuc
     * @param entityNum
     * @param appid
     * @param appLogInfoList
     * @param description
     */
    public static void addLogWithOpKey(String opKey, String opName, boolean isOpSuc, String entityNum, String appid,
                                       List<OpLogAppInfo> appLogInfoList, String description) {
        // Nothing is sent to the log service here. The entry, with its description, stays in the
        // caller's list.
        OpLogAppInfo opLogAppInfo = buildLogWithOpKey(opKey, opName, isOpSuc, entityNum, appid);
        opLogAppInfo.setOpDescription(description);
        appLogInfoList.add(opLogAppInfo);
    }

    /**
     * 构建操作日志（操作名称使用多语言对象）并加入OpLogAppInfo集合，不直接记录
     *
     * @param englishKey
     * @param langEnumBridge 多语言操作名称
     * @param isOpSuc
     * @param entityNum
     * @param appid
     * @param appLogInfoList
     * @param description
     */
    public static void addLogNoOpKey(String englishKey, MultiLangEnumBridge langEnumBridge, boolean isOpSuc,
                                     String entityNum, String appid, List<OpLogAppInfo> appLogInfoList, String description) {
        // Multi-language variant of addLogWithOpKey. The entry is appended to the caller's list,
        // not submitted.
        OpLogAppInfo opLogAppInfo = buildLogNoOpKey(englishKey, langEnumBridge, isOpSuc, entityNum, appid);
        opLogAppInfo.setOpDescription(description);
        appLogInfoList.add(opLogAppInfo);
    }

    private static OpLogAppInfo buildLogWithOpKey(String opKey, String opName, boolean isOpSuc, String entityNum,
                                                  String appid) {
        // Stamps the entry with the current user. Status is "1" for success and "0" for failure.
        OpLogAppInfo opLogAppInfo = new OpLogAppInfo();
        opLogAppInfo.setOpName(opKey, opName);
        opLogAppInfo.setBizObjID(entityNum);
        opLogAppInfo.setBizAppID(appid);
        opLogAppInfo.setUserID(RequestContext.get().getCurrUserId());
        if (isOpSuc) {
            opLogAppInfo.setStatus("1");
        } else {
            opLogAppInfo.setStatus("0");
        }
        return opLogAppInfo;
    }

    private static OpLogAppInfo buildLogNoOpKey(String englishKey, MultiLangEnumBridge langEnumBridge, boolean isOpSuc,
                                                String entityNum, String appid) {
        // Mirrors buildLogWithOpKey, except that the operation name is set from the English key
        // and the multi-language bridge.
        OpLogAppInfo opLogAppInfo = new OpLogAppInfo();
        opLogAppInfo.setOpName(englishKey, langEnumBridge);
        opLogAppInfo.setBizObjID(entityNum);
        opLogAppInfo.setBizAppID(appid);
        opLogAppInfo.setUserID(RequestContext.get().getCurrUserId());
        if (isOpSuc) {
            opLogAppInfo.setStatus("1");
        } else {
            opLogAppInfo.setStatus("0");
        }
        return opLogAppInfo;
    }
}
