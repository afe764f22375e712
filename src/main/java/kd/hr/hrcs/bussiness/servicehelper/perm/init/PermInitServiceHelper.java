/*
 * Static lookups that turn stored permission records into maps for quick joining while roles are
 * initialized. They resolve dimension values to names and numbers, or numbers to ids, key role,
 * function, data-rule, user, permission-file, business-function and dimension rows by id, and list
 * the dynamic conditions each dimension may use. Each query method creates its own
 * HRBaseServiceHelper per entity, runs one or a few in-filtered queries and folds the rows into a
 * fresh map, so no state is shared between calls except the logger. Composite keys come from
 * joinToKey, and dimension keys of the form dimId#structProjectId carry org-team values bound to a
 * structure project. The structDimInfo variants dispatch on each dimension's datasource and hand
 * basedata dimensions to queryBDDimValues or queryBDDimValuesByNumber, which write into the
 * caller's map.
 */
package kd.hr.hrcs.bussiness.servicehelper.perm.init;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.LongProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.common.model.perminit.RoleFuncInfo;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.lang3.tuple.Triple;

/**
 * @General <h3>角色分配Service的Helper类</h3>
 */
public class PermInitServiceHelper {

    /**
     * 动态条件编码前缀
     */
    public static String DYNA_CONDE_PREFIX = "DYNA_COND";
    /**
     * Shared logger for the errors caught in the one-argument structDimInfo and in
     * queryBDDimValuesByNumber.
     */
    private static final Log LOG = LogFactory.getLog(PermInitServiceHelper.class);

    /**
     * Joins the arguments with underscores into one key. For example, joinToKey(10L, 20L) gives
     * "10_20", a single argument gives its own string, and no arguments give "". The first
     * argument goes through toString() and so must be non-null. Later arguments are appended
     * through StringBuilder.append, which writes "null" for a null.
     */
    public static String joinToKey(Object... objects) {
        StringBuilder sb = new StringBuilder();
        if (objects.length < 1) {
            return sb.toString();
        }
        sb.append(objects[0].toString());
        for (int idx = 1; idx < objects.length; idx++) {
            sb.append("_").append(objects[idx]);
        }
        return sb.toString();
    }

    /**
     * 设置创建者、创建日期、修改者、修改日期
     */
    public static void setOperatorAndDate(DynamicObject dyna) {
        // One Date instance is stored as both createtime and modifytime, and the current request's
        // user as both creator and modifier. A freshly stamped record therefore starts with
        // identical creation and modification values.
        Long userId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        dyna.set("creator", userId);
        dyna.set("createtime", now);
        dyna.set("modifier", userId);
        dyna.set("modifytime", now);
    }

    /**
     * 构建维度名称，和维度展示值的对应信息
     *
     * @param allDimValList        全部维度维值,key-dim,value-dimVal
     * @param allDimStructModeList 全部体系维度
     * @param oTDimValueMap        组织团队维度的体系信息,按维度id收集
     * @return 维度id -> (维值id -> 名称,编码)
     */
    public static Map<Long, Map<String, Pair<String, String>>> structDimInfo(Map<Long, List<String>> allDimValList,
                                                         Map<String, List<String>> allDimStructModeList, Map<Long, List<Triple<Long, String, Long>>> oTDimValueMap) {
        // Only dimensions whose ids are keys of allDimValList are loaded. The entry values and
        // display values come with them, so enum dimensions need no second query.
        HRBaseServiceHelper dimHelper = new HRBaseServiceHelper("hrcs_dimension");
        // 1、查询纬度取值
        DynamicObject[] dimArr = dimHelper.query("id,datasource,hrbu.id,entitytype.id,teamtype.id,entry.displayvalue,entry.value",
                new QFilter[]{new QFilter("id", "in", allDimValList.keySet())});
        // 2、解析纬度取值并整理为 -> [维度id,[维值id,维度名称]]格式
        Map<Long, Map<String, Pair<String, String>>> dimInfoMap = new HashMap<>(16);
        // Each dimension is resolved by its datasource string. A datasource matching none of the
        // four branches puts nothing in either map for that dimension.
        for (DynamicObject dim : dimArr) {
            Long dimId = dim.getLong("id");
            String datasource = dim.getString("datasource");
            // basedata:基础资料类型
            if (HRStringUtils.equals("basedata", datasource)) {
                queryBDDimValues(dimId, dim, allDimValList, dimInfoMap);
            } else if (HRStringUtils.equals("enum", datasource)) {// enum:值列表
                // A value repeated in the entry rows throws IllegalStateException.
                Map<String, Pair<String, String>> enumVal = dim.getDynamicObjectCollection("entry")
                        .stream().filter(it -> allDimValList.get(dimId).contains(it.getString("value")))
                        .collect(Collectors.toMap(it -> it.getString("value"),
                                it -> Pair.of(it.getString("displayvalue"), it.getString("value"))));
                // The enum map is keyed by the entry value and pairs the display value with that
                // same value. For example, value "A" shown as "Alpha" gives "A" -> (Alpha, A).
                // Values not listed for this dimension are filtered out first.
                dimInfoMap.put(dimId, enumVal);
            } else if (HRStringUtils.equals("hrbu", datasource)) { // hrbu:组织类型
                String buId = dim.getString("hrbu.id");
                // Org values are resolved only when the dimension is bound to a business unit.
                // Otherwise the dimension gets no entry in the result.
                if (!HRStringUtils.isEmpty(buId)) {
                    HRBaseServiceHelper orgStructureHelper = new HRBaseServiceHelper("bos_org");
                    // Values that are not plain digit strings, such as "abc" or "-5", are dropped
                    // before parsing so Long.valueOf cannot throw. For ["101","abc"], only 101 is
                    // queried.
                    List<Long> orgIds = allDimValList.get(dimId).stream().filter(StringUtils::isNumeric).map(Long::valueOf).collect(Collectors.toList());
                    // Org rows are keyed by their id string with a (name, number) pair. If the
                    // query returns the same id twice, the merge function keeps the first row.
                    Map<String, Pair<String, String>> orgVal = orgStructureHelper.queryOriginalCollection("id,name,number", new QFilter[]{new QFilter("id", "in", orgIds)})
                            .stream().collect(Collectors.toMap(it -> it.getString("id"), it ->
                            Pair.of(it.getString("name"), it.getString("number")), (oldVal, newVal) -> oldVal));
                    dimInfoMap.put(dimId, orgVal);
                }
            } else if (HRStringUtils.equals("orgteam", datasource)) {
                // orgteam:组织团队类型,查询组织团队当前版本的体系信息
                if (ObjectUtils.isEmpty(allDimStructModeList)) {
                    continue;
                }
                // The ids from every entry of allDimStructModeList are merged, not only those for
                // this dimension, so each org-team dimension queries the same id set. Every value
                // must parse as a long, or Long.valueOf throws.
                List<Long> orgteamIds = Lists.newArrayListWithExpectedSize(16);
                for(Map.Entry<String, List<String>> entry : allDimStructModeList.entrySet()){
                    orgteamIds.addAll(entry.getValue().stream().map(it -> Long.valueOf(it)).collect(Collectors.toList()));
                }
                QFilter filter = new QFilter("orgteam.id", "in", orgteamIds);
                Long teamTypeId = dim.getLong("teamtype.id");
                // The team type decides which structure entity is read. A custom team type uses
                // the custom structure table; any other type, including a null or zero id, uses
                // the administrative org structure table.
                boolean isCustomProjectStruct = isOrgTeamTypeCustom(teamTypeId);
                String structEntityNumber = isCustomProjectStruct ? "haos_customotstruct" : "haos_adminorgstructure";
                HRBaseServiceHelper orgTeamHelper = new HRBaseServiceHelper(structEntityNumber);
                DynamicObjectCollection collection = orgTeamHelper.queryOriginalCollection("orgteam.id,orgteam.number,structproject.id",
                        new QFilter[]{filter, new QFilter("iscurrentversion", "=", "1")});
                // Org-team results go into the caller's oTDimValueMap, not the returned map. They
                // are appended under the dimension id as (structure project id, org-team number,
                // org-team id) triples, so calling again with the same map appends the rows a
                // second time.
                for (DynamicObject row : collection) {
                    Long structProject = row.getLong("structproject.id");
                    String otNumber = row.getString("orgteam.number");
                    Long otId = row.getLong("orgteam.id");
                    List<Triple<Long, String, Long>> otDimList = oTDimValueMap.computeIfAbsent(dimId, key -> Lists.newArrayListWithExpectedSize(16));
                    otDimList.add(Triple.of(structProject, otNumber, otId));
                }
            }
        }
        return dimInfoMap;
    }

    /**
     * Same datasource dispatch as the three-argument variant, except that org-team values resolve
     * to (name, number) pairs inside the returned map. Anything thrown in the loop is caught
     * below, so callers get whatever dimensions were filled before the failure.
     */
    public static Map<Long, Map<String, Pair<String, String>>> structDimInfo(Map<Long, List<String>> allDimValList) {
        HRBaseServiceHelper dimHelper = new HRBaseServiceHelper("hrcs_dimension");
        // 1、查询纬度取值
        DynamicObject[] dimArr = dimHelper.query("id,datasource,hrbu.id,entitytype.id,teamtype.id,entry.displayvalue,entry.value",
                new QFilter[]{new QFilter("id", "in", allDimValList.keySet())});
        // 2、解析纬度取值并整理为 -> [维度id,[维值id,维度名称]]格式
        Map<Long, Map<String, Pair<String, String>>> dimInfoMap = new HashMap<>(16);
        try {
            for (DynamicObject dim : dimArr) {
                Long dimId = dim.getLong("id");
                String datasource = dim.getString("datasource");
                // basedata:基础资料类型
                if (HRStringUtils.equals("basedata", datasource)) {
                    queryBDDimValues(dimId, dim, allDimValList, dimInfoMap);
                } else if (HRStringUtils.equals("enum", datasource)) {// enum:值列表
                    Map<String, Pair<String, String>> enumVal = dim.getDynamicObjectCollection("entry")
                            .stream().filter(it -> allDimValList.get(dimId).contains(it.getString("value")))
                            .collect(Collectors.toMap(it -> it.getString("value"), it -> Pair.of(it.getString("displayvalue"), it.getString("value"))));
                    dimInfoMap.put(dimId, enumVal);
                } else if (HRStringUtils.equals("hrbu", datasource)) { // hrbu:组织类型
                    String buId = dim.getString("hrbu.id");
                    if (!HRStringUtils.isEmpty(buId)) {
                        HRBaseServiceHelper orgStructureHelper = new HRBaseServiceHelper("bos_org");
                        List<Long> orgIds = allDimValList.get(dimId).stream().filter(StringUtils::isNumeric).map(Long::valueOf).collect(Collectors.toList());
                        Map<String, Pair<String, String>> orgVal = orgStructureHelper.queryOriginalCollection("id,name,number",
                                        new QFilter[]{new QFilter("id", "in", orgIds)})
                                .stream().collect(Collectors.toMap(it -> it.getString("id"), it -> Pair.of(it.getString("name"), it.getString("number")), (oldVal, newVal) -> oldVal));
                        dimInfoMap.put(dimId, orgVal);
                    }
                } else if (HRStringUtils.equals("orgteam", datasource)) {
                    String teamTypeId = dim.getString("teamtype.id");
                    // An org-team dimension without a team type id is skipped entirely.
                    if (!HRStringUtils.isEmpty(teamTypeId)) {
                        // 取对应的组织团队查询
                        HRBaseServiceHelper orgTeamHelper = new HRBaseServiceHelper("haos_adminorgteam");
                        // Ids come from this dimension's own values, with non-numeric strings
                        // dropped. The standard org-team query below reads only current-version
                        // rows.
                        Set<Long> orgTeamIds = allDimValList.get(dimId).stream().filter(StringUtils::isNumeric).map(Long::valueOf).collect(Collectors.toSet());
                        QFilter idFiter = new QFilter("id", "in", orgTeamIds);
                        QFilter curFilter = new QFilter("iscurrentversion", "=", "1");
                        Map<String, Pair<String, String>> orgTeamVal = orgTeamHelper.queryOriginalCollection("id,name,number",
                                        new QFilter[]{idFiter, curFilter})
                                .stream().collect(Collectors.toMap(it -> it.getString("id"),
                                        it -> Pair.of(it.getString("name"), it.getString("number")), (oldVal, newVal) -> oldVal));
                        // 自定义组织团队查询
                        HRBaseServiceHelper customOrgTeamHelper = new HRBaseServiceHelper("haos_customotstruct");
                        // Custom structure rows are keyed by their org-team id and take the org
                        // team's name and number. They reuse the same id set and current-version
                        // filter as the standard query.
                        Map<String, Pair<String, String>> customOrgTeamVal = customOrgTeamHelper.queryOriginalCollection("orgteam.id,orgteam.number,orgteam.name,structproject.id",
                                        new QFilter[]{new QFilter("orgteam.id", "in", orgTeamIds), curFilter})
                                .stream().collect(Collectors.toMap(it -> it.getString("orgteam.id"),
                                        it -> Pair.of(it.getString("orgteam.name"), it.getString("orgteam.number")), (oldVal, newVal) -> oldVal));
                        // putAll lets a custom structure entry replace a standard org-team entry
                        // with the same id string.
                        orgTeamVal.putAll(customOrgTeamVal);
                        dimInfoMap.put(dimId, orgTeamVal);
                    }
                }
            }
            return dimInfoMap;
        } catch (Exception exception) {
            // Any exception, including a duplicate enum value rejected by toMap, is logged here.
            // The partly filled map is then returned instead of the exception propagating.
            LOG.error("kd.hr.hrcs.bussiness.servicehelper.perm.init.PermInitServiceHelper#structDimInfo error", exception);
            return dimInfoMap;
        }
    }

    /**
     * Number-based lookup: keys of allDimValList are either "dimId" or "dimId#structProjectId",
     * and values are lists of value numbers or codes. Enum values map to display values, org and
     * basedata numbers map to id strings, and org-team matches are appended to oTDimValueMap.
     */
    public static Map<String, Map<String, String>> structDimInfoByNumber(Map<String, List<String>> allDimValList,
                                                                         Map<Long, List<Triple<Long, String, Long>>> oTDimValueMap) {
        HRBaseServiceHelper dimHelper = new HRBaseServiceHelper("hrcs_dimension");
        Set<String> dimIdStrs = allDimValList.keySet();
        // Keys containing '#' carry org-team numbers per structure project. They are read in the
        // org-team branch below.
        Set<String> otDimIdStrs = dimIdStrs.stream().filter(it -> it.contains("#")).collect(Collectors.toSet());
        // The part before '#' is the dimension id, so "12#34" and "12" both load dimension 12
        // once. A non-numeric prefix makes Long.valueOf throw.
        Set<Long> dimIds = dimIdStrs.stream().map(it -> Long.valueOf(it.split("#")[0])).collect(Collectors.toSet());
        // 1、查询纬度取值
        DynamicObject[] dimArr = dimHelper.query("id,name,datasource,hrbu.id,entitytype.id,teamtype,entry.displayvalue,entry.value",
                new QFilter[]{new QFilter("id", "in", dimIds)});
        // 2、解析纬度取值并整理为 -> [维度id,[维值编码,维值]]格式
        Map<String, Map<String, String>> dimInfoMap = new HashMap<>(16);
        for (DynamicObject dim : dimArr) {
            Long dimId = dim.getLong("id");
            // The string form of the id is both the lookup key into allDimValList and the key of
            // the returned map.
            String dimIdStr = String.valueOf(dimId);
            String datasource = dim.getString("datasource");
            // basedata:基础资料类型
            if (HRStringUtils.equals("basedata", datasource)) {
                queryBDDimValuesByNumber(dimId, dim, allDimValList, dimInfoMap);
            } else if (HRStringUtils.equals("enum", datasource)) {// enum:值列表
                // Only entries whose value is listed for this dimension are kept, each mapped to
                // its display value.
                Map<String, String> enumVal = dim.getDynamicObjectCollection("entry")
                        .stream().filter(it -> allDimValList.get(dimIdStr).contains(it.getString("value")))
                        .collect(Collectors.toMap(it -> it.getString("value"), it -> it.getString("displayvalue")));
                dimInfoMap.put(dimIdStr, enumVal);
            } else if (HRStringUtils.equals("hrbu", datasource)) { // hrbu:组织类型
                String buId = dim.getString("hrbu.id");
                if (!HRStringUtils.isEmpty(buId)) {
                    HRBaseServiceHelper orgStructureHelper = new HRBaseServiceHelper("bos_org");
                    // Org rows are matched by number and returned as number -> id string. A
                    // repeated number keeps the first row.
                    Map<String, String> orgVal = orgStructureHelper.queryOriginalCollection("id,name,number",
                                    new QFilter[]{new QFilter("number", "in", allDimValList.get(dimIdStr))})
                            .stream().collect(Collectors.toMap(it -> it.getString("number"), it -> it.getString("id"), (oldVal, newVal) -> oldVal));
                    dimInfoMap.put(dimIdStr, orgVal);
                }
            } else if (HRStringUtils.equals("orgteam", datasource)) {
                // orgteam:组织团队类型,查询组织团队当前版本的体系信息, 分为标准组织团队和自定义组织团队
                Long teamTypeId = dim.getLong("teamtype.id");
                boolean isCustomProjectStruct = isOrgTeamTypeCustom(teamTypeId);
                // Picks the '#' keys whose prefix equals this dimension id; for dimension 12 these
                // are, for example, "12#34" and "12#35".
                Set<String> otDims = otDimIdStrs.stream().filter(it -> HRStringUtils.equals(it.split("#")[0], dimIdStr)).collect(Collectors.toSet());
                HRBaseServiceHelper orgTeamHelper = new HRBaseServiceHelper("haos_adminorgstructure");
                HRBaseServiceHelper cusOrgTeamHelper = new HRBaseServiceHelper("haos_customotstruct");
                // 根据组织团队number查询自定义或者标准体系
                QFilter orgFilter = null;
                // Numbers from all matching structure keys are or-ed into one filter so a single
                // query covers them. Keys with empty lists add nothing, and if all lists are empty
                // the filter stays null and no query runs.
                for (String otDim : otDims) {
                    List<String> numberLists = allDimValList.get(otDim);
                    if (CollectionUtils.isNotEmpty(numberLists)) {
                        QFilter filter = new QFilter("orgteam.number", "in", numberLists);
                        if (null == orgFilter) {
                            orgFilter = filter;
                        } else {
                            orgFilter.or(filter);
                        }
                    }
                }
                if (Objects.nonNull(orgFilter)) {
                    DynamicObjectCollection collection = new DynamicObjectCollection();
                    // As in structDimInfo, a custom team type reads the custom structure table and
                    // any other type reads the administrative one. Both are limited to current
                    // versions.
                    if (isCustomProjectStruct) {
                        // 自定义组织的
                        collection = cusOrgTeamHelper.queryOriginalCollection("orgteam.id,orgteam.number,structproject.id", new QFilter[]{orgFilter
                                , new QFilter("iscurrentversion", "=", "1")});
                    } else {
                        // 标准组织的
                        collection = orgTeamHelper.queryOriginalCollection("orgteam.id,orgteam.number,structproject.id", new QFilter[]{orgFilter
                                , new QFilter("iscurrentversion", "=", "1")});
                    }
                    // Each matched org team is appended to oTDimValueMap under the numeric
                    // dimension id as a (structure project id, number, id) triple. Org-team
                    // dimensions get no entry in the returned map.
                    for (DynamicObject row : collection) {
                        Long structProject = row.getLong("structproject.id");
                        String otNumber = row.getString("orgteam.number");
                        Long otId = row.getLong("orgteam.id");
                        List<Triple<Long, String, Long>> otDimList = oTDimValueMap.computeIfAbsent(dimId, key -> Lists.newArrayListWithExpectedSize(16));
                        otDimList.add(Triple.of(structProject, otNumber, otId));
                    }
                }
            }
        }
        return dimInfoMap;
    }

    /**
     * A null or zero team type id counts as standard without any query. Otherwise the type's
     * iscustom flag is read, and the type counts as custom only when the flag is the string "1".
     */
    private static boolean isOrgTeamTypeCustom(Long teamTypeId) {
        if (Objects.isNull(teamTypeId) || Objects.equals(teamTypeId, 0L)) {
            return false;
        }
        HRBaseServiceHelper teamTypeServiceHelper = new HRBaseServiceHelper("hbss_teamtype");
        DynamicObject cusTeamType = teamTypeServiceHelper.queryOne("iscustom", new QFilter[]{new QFilter("id", "=", teamTypeId)});
        return HRStringUtils.equals("1", cusTeamType.getString("iscustom"));
    }

    /**
     * 根据维值id构建维值名称和编码信息
     *
     * @param allDimValList    全部维度维值,key-dim,value-dimVal
     * @param allOrgTeamIdList 全部组织团队id
     * @return 维度id -> (维值id -> 名称,编码)
     */
    public static Map<Long, Map<String, Pair<String, String>>> structDimInfoById(Map<Long, List<String>> allDimValList, List<Long> allOrgTeamIdList) {
        // Same dispatch as structDimInfo, except that every org-team dimension is resolved against
        // the full allOrgTeamIdList rather than its own values. Org-team results land in the
        // returned map as (name, number) pairs.
        HRBaseServiceHelper dimHelper = new HRBaseServiceHelper("hrcs_dimension");
        // 1、查询纬度取值
        DynamicObject[] dimArr = dimHelper.query("id,datasource,hrbu.id,entitytype.id,teamtype.id,entry.displayvalue,entry.value",
                new QFilter[]{new QFilter("id", "in", allDimValList.keySet())});
        // 2、解析纬度取值并整理为 -> [维度id,[维值id,维度名称]]格式
        Map<Long, Map<String, Pair<String, String>>> dimInfoMap = new HashMap<>(16);
        for (DynamicObject dim : dimArr) {
            Long dimId = dim.getLong("id");
            String datasource = dim.getString("datasource");
            // basedata:基础资料类型
            if (HRStringUtils.equals("basedata", datasource)) {
                queryBDDimValues(dimId, dim, allDimValList, dimInfoMap);
            } else if (HRStringUtils.equals("enum", datasource)) {// enum:值列表
                Map<String, Pair<String, String>> enumVal = dim.getDynamicObjectCollection("entry")
                        .stream().filter(it -> allDimValList.get(dimId).contains(it.getString("value")))
                        .collect(Collectors.toMap(it -> it.getString("value"), it -> Pair.of(it.getString("displayvalue"), it.getString("value"))));
                dimInfoMap.put(dimId, enumVal);
            } else if (HRStringUtils.equals("hrbu", datasource)) { // hrbu:组织类型
                String buId = dim.getString("hrbu.id");
                if (!HRStringUtils.isEmpty(buId)) {
                    HRBaseServiceHelper orgStructureHelper = new HRBaseServiceHelper("bos_org");
                    List<Long> orgIds = allDimValList.get(dimId).stream().filter(StringUtils::isNumeric).map(Long::valueOf).collect(Collectors.toList());
                    Map<String, Pair<String, String>> orgVal = orgStructureHelper.queryOriginalCollection("id,name,number",
                                    new QFilter[]{new QFilter("id", "in", orgIds)})
                            .stream().collect(Collectors.toMap(it -> it.getString("id"), it -> Pair.of(it.getString("name"), it.getString("number")), (oldVal, newVal) -> oldVal));
                    dimInfoMap.put(dimId, orgVal);
                }
            } else if (HRStringUtils.equals("orgteam", datasource)) {
                // orgteam:组织团队类型,查询组织团队当前版本的标准及自定义体系信息
                QFilter filter = new QFilter("orgteam.id", "in", allOrgTeamIdList);
                HRBaseServiceHelper orgTeamHelper = new HRBaseServiceHelper("haos_adminorgstructure");
                Map<String, Pair<String, String>> orgTeamVal = orgTeamHelper.queryOriginalCollection("orgteam.id,orgteam.number,orgteam.name,structproject.id",
                                new QFilter[]{filter, new QFilter("iscurrentversion", "=", "1")})
                        .stream().collect(Collectors.toMap(it -> it.getString("orgteam.id"),
                                it -> Pair.of(it.getString("orgteam.name"), it.getString("orgteam.number")), (oldVal, newVal) -> oldVal));
                HRBaseServiceHelper customOrgTeamHelper = new HRBaseServiceHelper("haos_customotstruct");
                Map<String, Pair<String, String>> customOrgTeamVal = customOrgTeamHelper.queryOriginalCollection("orgteam.id,orgteam.number,orgteam.name,structproject.id",
                                new QFilter[]{filter, new QFilter("iscurrentversion", "=", "1")})
                        .stream().collect(Collectors.toMap(it -> it.getString("orgteam.id"), it -> Pair.of(it.getString("orgteam.name"), it.getString("orgteam.number")), (oldVal, newVal) -> oldVal));
                // Custom structure entries overwrite standard entries that have the same org-team
                // id.
                orgTeamVal.putAll(customOrgTeamVal);
                dimInfoMap.put(dimId, orgTeamVal);
            }
        }
        return dimInfoMap;
    }

    /**
     * 基础资料编码和名称
     */
    protected static void queryBDDimValues(long dimId, DynamicObject dim, Map<Long, List<String>> allDimValList, Map<Long, Map<String, Pair<String, String>>> dimInfoMap) {
        // A basedata dimension without an entity type is skipped, leaving no entry for it in
        // dimInfoMap.
        String entityId = dim.getString("entitytype.id");
        if (HRStringUtils.isEmpty(entityId)) {
            return;
        }

        // The entity's primary key type decides how ids are passed. Long keys need numeric values,
        // while other key types get the value strings unchanged.
        ISimpleProperty propertyType = EntityMetadataCache.getDataEntityType(entityId).getPrimaryKey();
        HRBaseServiceHelper bdHelper = new HRBaseServiceHelper(entityId);
        List<String> valIds = allDimValList.get(dimId);
        DynamicObjectCollection bdCol;
        if (propertyType instanceof LongProp) {
            // Non-digit strings are filtered out so parsing cannot fail. For example, ["7","x"]
            // queries only 7.
            List<Long> longIds = allDimValList.get(dimId).stream().filter(StringUtils::isNumeric).map(Long::valueOf).collect(Collectors.toList());
            bdCol = bdHelper.queryOriginalCollection("id,name,number", new QFilter[]{new QFilter("id", "in", longIds)});
        } else {
            bdCol = bdHelper.queryOriginalCollection("id,name,number", new QFilter[]{new QFilter("id", "in", valIds)});
        }
        // Results are keyed by id string so callers can look up with the original value strings. A
        // repeated id keeps its first row, and ids with no row are simply absent.
        Map<String, Pair<String, String>> bdValMap = bdCol.stream().collect(Collectors.toMap(it -> it.getString("id"), it -> Pair.of(it.getString("name"), it.getString("number")), (oldVal, newVal) -> oldVal));
        dimInfoMap.put(dimId, bdValMap);
    }

    /**
     * Number-based counterpart of queryBDDimValues: maps each listed number to its id string under
     * the dimension id string. Any exception is logged, and the dimension is then left out of
     * dimInfoMap.
     */
    protected static void queryBDDimValuesByNumber(long dimId, DynamicObject dim, Map<String, List<String>> allDimValList, Map<String, Map<String, String>> dimInfoMap) {
        String entityId = dim.getString("entitytype.id");
        if (HRStringUtils.isEmpty(entityId)) {
            return;
        }
        HRBaseServiceHelper bdHelper = new HRBaseServiceHelper(entityId);
        try {
            String result = HisModelController.getInstance().entityInhRelation(entityId);
            String dimIdStr = String.valueOf(dimId);
            DynamicObjectCollection bdCol;
            // When entityInhRelation returns anything other than "0", the filter adds
            // iscurrentversion = 1. Otherwise numbers are matched across all rows, and the first
            // row per number wins below.
            if (!HRStringUtils.equals(result, "0")) {
                bdCol = bdHelper.queryOriginalCollection("id,number", new QFilter[]{
                        new QFilter("number", "in", allDimValList.get(dimIdStr)),
                        new QFilter("iscurrentversion", "=", "1")});
            } else {
                bdCol = bdHelper.queryOriginalCollection("id,number", new QFilter[]{new QFilter("number", "in", allDimValList.get(dimIdStr))});
            }
            Map<String, String> bdValMap = bdCol.stream().collect(Collectors.toMap(it -> it.getString("number"), it -> it.getString("id"), (oldVal, newVal) -> oldVal));
            dimInfoMap.put(dimIdStr, bdValMap);
        } catch (Exception ex) {
            LOG.error("queryBDDimValuesByNumber error", ex);
        }
    }

    /**
     * 批量查询角色对应功能权限信息
     *
     * @param roleIds 角色ID
     * @return 角色功能对应信息
     */
    public static Map<String, List<RoleFuncInfo>> queryRoleFuncInfo(Set<String> roleIds) {
        // Reads each role's permission entry rows and turns every row into a RoleFuncInfo built
        // from app id, entity number and permission item id.
        HRBaseServiceHelper roleHelper = new HRBaseServiceHelper("perm_roleperm");
        DynamicObject[] dyns = roleHelper.query("roleid,roleperm.entity,roleperm.permitem,roleperm.bizapp,roleperm.droleid",
                new QFilter[]{new QFilter("roleid", "in", roleIds)});
        Map<String, List<RoleFuncInfo>> roleFuncMap = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject dy : dyns) {
            DynamicObjectCollection entry = dy.getDynamicObjectCollection("roleperm");
            // Roles are keyed by the id of the roleid reference. If two rows share a role, the
            // later row's list replaces the earlier one.
            String roleId = dy.getString("roleid.id");
            List<RoleFuncInfo> funcInfos = Lists.newArrayListWithExpectedSize(16);
            for (DynamicObject entryDy : entry) {
                String appId = entryDy.getString("bizapp.id");
                String entityNum = entryDy.getString("entity.number");
                String permItemId = entryDy.getString("permitem.id");
                funcInfos.add(new RoleFuncInfo(appId, entityNum, permItemId));
            }
            roleFuncMap.put(roleId, funcInfos);
        }
        return roleFuncMap;
    }

    /**
     * 批量查询数据规则
     *
     * @param dataRuleIds 数据规则id
     * @return 数据规则信息
     */
    public static Map<Long, DynamicObject> queryDataRuleInfo(Set<Long> dataRuleIds) {
        HRBaseServiceHelper dataRuleHelper = new HRBaseServiceHelper("hrcs_datarule");
        DynamicObject[] dataRuleDynaColl = dataRuleHelper.query("id,entitynum.number,enable",
                new QFilter[]{new QFilter("id", "in", dataRuleIds)});
        // Each data rule id maps to its whole row, which carries only id, entity number and
        // enable. Ids with no row are absent.
        Map<Long, DynamicObject> dataRuleMap = Maps.newHashMapWithExpectedSize(dataRuleDynaColl.length);
        Arrays.stream(dataRuleDynaColl).forEach(dyna -> {
            dataRuleMap.put(dyna.getLong("id"), dyna);
        });
        return dataRuleMap;
    }

    /**
     * 查询角色信息
     *
     * @param roleIds 角色id
     * @return 角色信息
     */
    public static Map<String, DynamicObject> querySysRoleInfo(Set<String> roleIds) {
        HRBaseServiceHelper roleHelper = new HRBaseServiceHelper("perm_role");
        DynamicObject[] dyns = roleHelper.query("id,enable",
                new QFilter[]{new QFilter("id", "in", roleIds)});
        // Role rows are keyed by id string and carry the enable flag.
        Map<String, DynamicObject> sysRoleMap = Maps.newHashMapWithExpectedSize(dyns.length);
        for (DynamicObject roleDyna : dyns) {
            sysRoleMap.put(roleDyna.getString("id"), roleDyna);
        }
        return sysRoleMap;
    }

    /**
     * 查询用户信息
     *
     * @param userIds 用户id
     * @return 用户信息
     */
    public static Map<Long, DynamicObject> querySysUserInfo(Set<Long> userIds) {
        HRBaseServiceHelper userHelper = new HRBaseServiceHelper("bos_user");
        DynamicObject[] dyns = userHelper.query("id,isforbidden",
                new QFilter[]{new QFilter("id", "in", userIds)});
        // User rows are keyed by id and carry the isforbidden flag.
        Map<Long, DynamicObject> sysUserMap = Maps.newHashMapWithExpectedSize(dyns.length);
        for (DynamicObject userDyna : dyns) {
            sysUserMap.put(userDyna.getLong("id"), userDyna);
        }
        return sysUserMap;
    }

    /**
     * 查询用户权限档案信息
     *
     * @param userIds 用户id
     * @return 用户id_组织id -> 权限档案信息
     */
    public static Map<String, DynamicObject> queryPermFileInfo(Set<Long> userIds) {
        HRBaseServiceHelper permFileHelper = new HRBaseServiceHelper("hrcs_userpermfile");
        DynamicObject[] dyns = permFileHelper.query("user.id,org.id,permfileenable",
                new QFilter[]{new QFilter("user.id", "in", userIds)});
        Map<String, DynamicObject> permFileMap = Maps.newHashMapWithExpectedSize(dyns.length);
        for (DynamicObject fileDyna : dyns) {
            // Files are keyed by user and org through joinToKey, so user 10 in org 20 becomes
            // "10_20". A second file for the same pair replaces the first.
            permFileMap.put(joinToKey(fileDyna.getLong("user.id"), fileDyna.getLong("org.id")), fileDyna);
        }
        return permFileMap;
    }

    /**
     * 查询角色bucaFunc
     *
     * @param roleIds 角色id
     * @return 角色bucaFunc
     */
    public static Map<String, Set<Long>> queryRoleBucaFuncInfo(Set<String> roleIds) {
        HRBaseServiceHelper roleBucaFuncHelper = new HRBaseServiceHelper("hrcs_rolebucafunc");
        DynamicObject[] dyns = roleBucaFuncHelper.query("role,hrbucafunc", new QFilter[]{new QFilter("role", "in", roleIds)});
        Map<String, Set<Long>> roleBucaFuncMap = Maps.newHashMapWithExpectedSize(dyns.length);
        for (DynamicObject bucaDyna : dyns) {
            String roleId = bucaDyna.getString("role");
            // Function ids are grouped per role in a set, so a role linked twice to the same
            // function keeps one id. The set is created the first time a role is seen.
            Set<Long> bucaList = roleBucaFuncMap.get(roleId);
            if (bucaList == null) {
                bucaList = Sets.newHashSetWithExpectedSize(16);
                roleBucaFuncMap.put(roleId, bucaList);
            }
            bucaList.add(bucaDyna.getLong("hrbucafunc"));
        }
        return roleBucaFuncMap;
    }

    /**
     * 查询bucaFunc基础资料
     *
     * @return bucaFunc基础资料
     */
    public static Map<Long, String> queryBucaFuncInfo() {
        HRBaseServiceHelper bucaFuncHelper = new HRBaseServiceHelper("hbss_hrbucafunc");
        // A null filter array reads every business function row, with no enable check.
        DynamicObject[] dyns = bucaFuncHelper.query("id,name", null);
        Map<Long, String> bucaFuncMap = Maps.newHashMapWithExpectedSize(dyns.length);
        for (DynamicObject bucaDyna : dyns) {
            bucaFuncMap.put(bucaDyna.getLong("id"), bucaDyna.getString("name"));
        }
        return bucaFuncMap;
    }

    /**
     * 查询角色信息
     *
     * @param roleIds 角色id
     * @return 角色信息
     */
    public static Map<String, DynamicObject> queryHrRoleInfo(Set<String> roleIds) {
        HRBaseServiceHelper hrRoleHelper = new HRBaseServiceHelper("hrcs_role");
        DynamicObject[] dyns = hrRoleHelper.query("id,property", new QFilter[]{new QFilter("id", "in", roleIds)});
        // Role rows are keyed by id string and carry the property field.
        Map<String, DynamicObject> hrRoleDynaMap = Maps.newHashMapWithExpectedSize(dyns.length);
        for (DynamicObject hrRoleDyna : dyns) {
            hrRoleDynaMap.put(hrRoleDyna.getString("id"), hrRoleDyna);
        }
        return hrRoleDynaMap;
    }

    /**
     * 查询角色维度信息
     *
     * @param roleIds 角色id
     * @return 角色生效维度信息
     */
    public static Map<String, Set<Long>> queryRoleDimensionInfo(Set<String> roleIds) {
        HRBaseServiceHelper roleDimHelper = new HRBaseServiceHelper("hrcs_roledimension");
        DynamicObject[] dyns = roleDimHelper.query("role.id,bucafunc.id,dimension.id",
                new QFilter[]{new QFilter("role", "in", roleIds)});
        Map<String, Set<Long>> roleBucaDimMap = Maps.newHashMapWithExpectedSize(dyns.length);
        for (DynamicObject roleDimDyna : dyns) {
            // The key combines role id and business function id; role "R1" with function 300 gives
            // "R1_300". Dimension ids for that pair collect in a set.
            String key = joinToKey(roleDimDyna.getString("role.id"), roleDimDyna.getLong("bucafunc.id"));
            Set<Long> dimIdList = roleBucaDimMap.get(key);
            if (dimIdList == null) {
                dimIdList = Sets.newHashSetWithExpectedSize(16);
                roleBucaDimMap.put(key, dimIdList);
            }
            dimIdList.add(roleDimDyna.getLong("dimension.id"));
        }
        return roleBucaDimMap;
    }

    /**
     * 查询纬度基础资料
     *
     * @return 纬度基础资料
     */
    public static Map<Long, String> queryDimNameInfo() {
        HRBaseServiceHelper dimHelper = new HRBaseServiceHelper("hrcs_dimension");
        // Unfiltered: every dimension's id is mapped to its name.
        DynamicObject[] dyns = dimHelper.query("id,name", null);
        Map<Long, String> dimNameMap = Maps.newHashMapWithExpectedSize(dyns.length);
        for (DynamicObject dimDyna : dyns) {
            dimNameMap.put(dimDyna.getLong("id"), dimDyna.getString("name"));
        }
        return dimNameMap;
    }

    public static Map<String, List<Long>> queryRoleBus(Set<String> roleIds) {
        HRBaseServiceHelper roleBuHelper = new HRBaseServiceHelper("hrcs_rolebu");
        DynamicObject[] roleBuDynaArr = roleBuHelper.queryOriginalArray("role,org.id", new QFilter[]{new QFilter("role", "in", roleIds)});

        Map<String, List<Long>> roleBusMap = Maps.newHashMapWithExpectedSize(roleIds.size());
        // Every requested role is pre-seeded with an empty list. Roles without business-unit rows
        // therefore map to an empty list rather than being absent.
        roleIds.forEach(roleId -> roleBusMap.put(roleId, Lists.newArrayListWithExpectedSize(16)));

        for (DynamicObject roleBuDyna : roleBuDynaArr) {
            String roleId = roleBuDyna.getString("role");
            // The lookup relies on each returned role value matching one of the seeded ids, which
            // the in-filter on roleIds provides.
            roleBusMap.get(roleId).add(roleBuDyna.getLong("org.id"));
        }

        return roleBusMap;
    }

    public static Map<String, List<DynamicObject>> batchQueryRoleDimGrp(Set<String> roleNumbers) {
        HRBaseServiceHelper permRoleHelper = new HRBaseServiceHelper("perm_role");
        // This map goes from role id to role number. Numbers with no role row are dropped here and
        // never appear in the result.
        Map<String, String> roleIdNameMap = permRoleHelper.queryOriginalCollection("id,number", new QFilter[]{new QFilter("number", "in", roleNumbers)})
                .stream().collect(Collectors.toMap(it -> it.getString("id"), it -> it.getString("number")));

        HRBaseServiceHelper roleDimGrpHelper = new HRBaseServiceHelper("hrcs_roledimgrp");
        // Full role dimension group objects are loaded for every role id found above.
        DynamicObject[] roleDimGrpArr = roleDimGrpHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("role.id", "in", roleIdNameMap.keySet())});

        Map<String, List<DynamicObject>> roleDimGrpMap = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject roleDimGrp : roleDimGrpArr) {
            String roleId = roleDimGrp.getString("role.id");
            // Groups are collected under the role number taken from the map above, so the result
            // is keyed by the numbers passed in.
            List<DynamicObject> roleDimGrpList = roleDimGrpMap.computeIfAbsent(roleIdNameMap.get(roleId), key -> Lists.newArrayListWithExpectedSize(10));
            roleDimGrpList.add(roleDimGrp);
        }

        return roleDimGrpMap;
    }

    public static String getOrgInfo(DynamicObject dimRow, DynamicObjectCollection orgRange, String orgRangeContainsSub) {
        // Without a sub-org flag string, the text is empty even when orgRange has rows.
        if (HRStringUtils.isEmpty(orgRangeContainsSub)) {
            return "";
        }
        // The flag string is JSON mapping org id strings to flags. A flag of "1" marks that org as
        // including subordinates.
        Map<String, String> orgRangeContainsSubMap = (Map<String, String>) SerializationUtils.fromJsonString(orgRangeContainsSub, Map.class);
        // Rows without an org reference are skipped, and the rest become org names joined by ';'.
        // For example, org A flagged "1" and org B give A followed by the localized marker, then
        // ";B".
        return orgRange.stream().filter(it -> !ObjectUtils.isEmpty(it.getDynamicObject("fbasedataid"))).map(it -> {
            String orgInfoName = it.getString("fbasedataid.name");
            if (HRStringUtils.equals("1", orgRangeContainsSubMap.get(it.get("fbasedataid.id").toString()))) {
                return ResManager.loadKDString("%s<包含下级>", "PermRoleInitDrPlugin_3", "hrmp-hrcs-formplugin", new Object[]{orgInfoName});
            }
            return orgInfoName;
        }).collect(Collectors.joining(";"));
    }

    /**
     * 遍历维度key
     *
     * @param dimIdKeySet 维度key
     * @return 维度id -> (数据源类型,展示类型)
     */
    public static Map<String, Pair<String, String>> getDimTypeMap(Set<String> dimIdKeySet) {
        // Keys containing '#' are ignored, so only plain dimension ids are looked up. Each one
        // must parse as a long.
        Set<String> dimIdSet =
                dimIdKeySet.stream().filter(dimIdStr -> !dimIdStr.contains("#")).collect(Collectors.toSet());
        HashSet<Long> dimIdSetLong = Sets.newHashSetWithExpectedSize(16);
        for (String dimId : dimIdSet) {
            dimIdSetLong.add(Long.valueOf(dimId));
        }
        HRBaseServiceHelper dimHelper = new HRBaseServiceHelper("hrcs_dimension");
        // The result is keyed by the id string, matching the input keys, with a (datasource,
        // showtype) pair. Duplicate rows keep the first.
        return Arrays.stream(dimHelper.query("id,datasource,showtype", new QFilter[]{new QFilter("id", "in", dimIdSetLong)}))
                .collect(Collectors.toMap(it -> String.valueOf(it.getLong("id")),
                        it -> Pair.of(it.getString("datasource"), it.getString("showtype")),
                        (oldValue, newValue) -> oldValue));
    }

    /**
     * Localized marker text for a value that includes subordinates. isRightContainsSub detects it
     * through its angle brackets.
     */
    public static String getContainsSubText() {
        return ResManager.loadKDString("<包含下级>", "PermRoleInitValidateService_48", "hrmp-hrcs-business");
    }

    /**
     * 维度动态条件范围
     *
     * @param dimIdKeySet 维度key
     * @return 维度key -> 可用动态条件编码
     */
    public static Map<String, List<String>> getDimDynaRangeMap(Set<String> dimIdKeySet) {
        Map<String, List<String>> resultMap = Maps.newHashMapWithExpectedSize(16);
        // 遍历没包含#的维度key
        Set<String> dimIdSet =
                dimIdKeySet.stream().filter(dimIdStr -> !dimIdStr.contains("#")).collect(Collectors.toSet());
        // 遍历包含#的维度key
        Set<String> dimIdSetContainsStructId =
                dimIdKeySet.stream().filter(dimIdStr -> dimIdStr.contains("#")).collect(Collectors.toSet());
        HashSet<Long> dimIdSetLong = Sets.newHashSetWithExpectedSize(16);
        for (String dimId : dimIdSet) {
            dimIdSetLong.add(Long.valueOf(dimId));
        }
        HRBaseServiceHelper dimHelper = new HRBaseServiceHelper("hrcs_dimension");
        // Only plain ids are queried here. Keys with '#' are handled in the second loop by
        // structure project.
        DynamicObject[] dimArr = dimHelper.query("id,datasource,showtype,entitytype", new QFilter[]{new QFilter("id", "in", dimIdSetLong)});
        // Grouping by primary key gives one list per dimension, and only its first row is used.
        Map<String, List<DynamicObject>> dimRowsById = Arrays.stream(dimArr).collect(Collectors.groupingBy(data -> data.getPkValue().toString()));
        for (Map.Entry<String, List<DynamicObject>> dimTypePair : dimRowsById.entrySet()) {
            List<DynamicObject> valueList = dimTypePair.getValue();
            if (CollectionUtils.isNotEmpty(valueList)) {
                DynamicObject value = valueList.get(0);
                String dataSource = value.getString("datasource");
                String entityNumber = value.getString("entitytype.number");
                String dynamicConditionIds = "";
                // Basedata dimensions may use enabled conditions bound to their entity type or
                // having applyscope 1. Every other datasource gets only the enabled applyscope 1
                // conditions.
                if (HRStringUtils.equals("basedata", dataSource)) {
                    // Ids are joined with '#', for example "11#12". With no match, the string
                    // becomes "0", which still parses in getDynaCondNumbers, where an empty string
                    // would not.
                    dynamicConditionIds = Arrays.stream(
                            new HRBaseServiceHelper("hrcs_dynacond").query("id", new QFilter[]{
                                    new QFilter("applybdtype.fbasedataid", "=", entityNumber).or(
                                            new QFilter("applyscope", "=", "1")),
                                    new QFilter("enable", "=", "1")})).map(it -> it.getString("id"))
                            .reduce((acc, item) -> acc + "#" + item).orElse("0");
                } else {
                    dynamicConditionIds = Arrays.stream(
                                    new HRBaseServiceHelper("hrcs_dynacond").query("id",
                                            new QFilter[]{
                                                    new QFilter("applyscope", "=", "1"),
                                                    new QFilter("enable", "=", "1")}))
                            .map(it -> it.getString("id"))
                            .reduce((acc, item) -> acc + "#" + item).orElse("0");
                }
                // The joined ids are turned into enabled condition numbers, stored under the
                // original dimension key.
                List<String> numberList = getDynaCondNumbers(dynamicConditionIds);
                resultMap.put(dimTypePair.getKey(), numberList);
            }
        }
        for (String dimIdContainsStructId : dimIdSetContainsStructId) {
            // The part after '#' is read as a structure project id. That project's org-team
            // classification picks the conditions.
            String[] split = dimIdContainsStructId.split("#");
            DynamicObject otClassify = new HRBaseServiceHelper("haos_structproject").queryOne(
                    "otclassify", new QFilter[]{new QFilter("id", "=", Long.valueOf(split[1]))});
            // Enabled conditions bound to that classification, or having applyscope 1, qualify.
            // The joined id string uses the same "0" fallback as above.
            String dynamicConditionIds = Arrays.stream(
                            new HRBaseServiceHelper("hrcs_dynacond").query("id", new QFilter[]{
                                    new QFilter("applyteamcls.fbasedataid", "=",
                                            otClassify.getLong("otclassify.id")).or(
                                            new QFilter("applyscope", "=", "1")),
                                    new QFilter("enable", "=", "1")}))
                    .map(it -> it.getString("id"))
                    .reduce((acc, item) -> acc + "#" + item).orElse("0");
            List<String> numberList = getDynaCondNumbers(dynamicConditionIds);
            // Stored under the full "dimId#structProjectId" key, so several structures of one
            // dimension keep separate lists.
            resultMap.put(dimIdContainsStructId, numberList);
        }
        return resultMap;
    }

    /**
     * Splits the '#'-joined ids, parses each one as a long and returns the numbers of the enabled
     * conditions among them. For "0", only id 0 is queried.
     */
    private static List<String> getDynaCondNumbers(String dynamicConditionIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrcs_dynacond");
        DynamicObject[] dynaCondArr = serviceHelper.query("id,name,number", new QFilter[]{
                new QFilter("id", "in", Arrays.stream(dynamicConditionIds.split("#"))
                        .map(Long::parseLong).collect(Collectors.toList())),
                new QFilter("enable", "=", "1")});
        return Arrays.stream(dynaCondArr).map(dynaCond -> dynaCond.getString("number"))
                .collect(Collectors.toList());
    }

    /**
     * 获取有效的动态条件number列表
     *
     * @return 动态条件number列表
     */
    public static List<String> getAllDynaCondNumbers() {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrcs_dynacond");
        DynamicObject[] dynaCondArr = serviceHelper.query("id,name,number", new QFilter[]{new QFilter("enable", "=", "1")});
        // The null check returns an empty list when the query yields no array.
        if (dynaCondArr != null) {
            return Arrays.stream(dynaCondArr).map(dynaCond -> dynaCond.getString("number"))
                    .collect(Collectors.toList());
        }
        return new ArrayList<>();
    }

    public static Map<String, Long> getAllDynaCondMap() {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrcs_dynacond");
        DynamicObject[] dynaCondArr = serviceHelper.query("id,name,number", new QFilter[]{new QFilter("enable", "=", "1")});
        if (dynaCondArr != null) {
            // Maps number to id for every enabled condition.
            return Arrays.stream(dynaCondArr).collect(Collectors.toMap(data -> data.getString("number"), data -> data.getLong("id")));
        }
        return new HashMap<>();
    }
    public static Map<Long, String> getAllDynaCondNameMap() {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrcs_dynacond");
        DynamicObject[] dynaCondArr = serviceHelper.query("id,name,number", new QFilter[]{new QFilter("enable", "=", "1")});
        if (dynaCondArr != null) {
            // Maps id to the name's locale string, rendered through toString.
            return Arrays.stream(dynaCondArr).collect(Collectors.toMap(data -> data.getLong("id"), data -> data.getLocaleString("name").toString()));
        }
        return new HashMap<>();
    }
    public static Map<Long, String> getAllDynaCondMapIdNumber() {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrcs_dynacond");
        DynamicObject[] dynaCondArr = serviceHelper.query("id,name,number", new QFilter[]{new QFilter("enable", "=", "1")});
        if (dynaCondArr != null) {
            // Maps id to number for enabled conditions, the inverse direction of
            // getAllDynaCondMap.
            return Arrays.stream(dynaCondArr).collect(Collectors.toMap(data -> data.getLong("id"), data -> data.getString("number")));
        }
        return new HashMap<>();
    }

    /**
     * For example, ("enum","list") and ("basedata","list") give true, while ("hrbu","tree"),
     * ("basedata","tree"), any "orgteam" pair and null give false.
     */
    public static boolean checkBaseDataTreeContainsSub(Pair<String, String> dimInfoWithType) {
        // 组织团队维度、树形展示的组织维度和基础资料维度返回false
        return dimInfoWithType != null && !HRStringUtils.equals("orgteam", dimInfoWithType.getKey())
                && (!HRStringUtils.equals("hrbu", dimInfoWithType.getKey()) || !HRStringUtils.equals("tree", dimInfoWithType.getValue()))
                && (!HRStringUtils.equals("basedata", dimInfoWithType.getKey()) || !HRStringUtils.equals("tree", dimInfoWithType.getValue()));
    }

    /**
     * True when the text holds either angle bracket, as in "Org A<x>" or "a>b". A null argument
     * throws.
     */
    public static boolean isRightContainsSub(String next) {
        return next.contains("<") || next.contains(">");
    }
}
