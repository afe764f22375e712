/*
 * Resolves the HR business function for each app and business object. It reads the spec rows for
 * the requested apps and loads the referenced functions' id and name in one query. Each function
 * is then filed under its app and object, but only when that object was asked for.
 */
package kd.hr.hrcs.bussiness.servicehelper.perm;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * HR业务职能（BU/CA职能类型）的Helper类
 */
public class HRBuCaServiceHelper {

    private HRBuCaServiceHelper() {
    }

    /**
     * 按业务职能规格取应用下各业务对象的业务职能
     *
     * @param appEntityMap 应用id -> 业务对象编码
     * @return 应用id -> (业务对象编码 -> 业务职能（id、name）)；每个传入的应用都有一项，无规格的业务对象不在其中
     */
    public static Map<String, Map<String, DynamicObject>> getBuCaFuncFromSpec(Map<String, List<String>> appEntityMap) {
        // Null app ids are kept out of the query, yet every key, null included, still gets an
        // empty entry in the result.
        Set<String> appIds = appEntityMap.keySet().stream().filter(Objects::nonNull).collect(Collectors.toSet());
        DynamicObject[] specs = new HRBaseServiceHelper("hrcs_bucafuncspec").queryOriginalArray("bizapp,bizobj,hrbucafunc",
                new QFilter[]{new QFilter("bizapp", "in", appIds)});
        Set<Long> funcIds = new HashSet<>(specs.length);
        for (DynamicObject spec : specs) {
            funcIds.add(spec.getLong("hrbucafunc"));
        }
        Map<Long, DynamicObject> funcById = new HashMap<>(funcIds.size());
        for (DynamicObject func : new HRBaseServiceHelper("hbss_hrbucafunc").queryOriginalArray("id,name",
                new QFilter[]{new QFilter("id", "in", funcIds)})) {
            funcById.put(func.getLong("id"), func);
        }
        Map<String, Map<String, DynamicObject>> result = new LinkedHashMap<>(appEntityMap.size());
        // Every requested app gets an entry up front, so an app without specs maps to an empty
        // map, and the result keeps the input's key order.
        appEntityMap.keySet().forEach(appId -> result.put(appId, new LinkedHashMap<>(16)));
        for (DynamicObject spec : specs) {
            String appId = spec.getString("bizapp");
            String entityNum = spec.getString("bizobj");
            DynamicObject func = funcById.get(spec.getLong("hrbucafunc"));
            // Example: {"a1": ["e1"]} with specs (a1,e1,f9) and (a1,e2,f9) gives {"a1": {"e1":
            // f9}}. A later spec for the same app and object replaces an earlier one.
            if (func != null && appEntityMap.get(appId).contains(entityNum)) {
                result.get(appId).put(entityNum, func);
            }
        }
        return result;
    }
}
