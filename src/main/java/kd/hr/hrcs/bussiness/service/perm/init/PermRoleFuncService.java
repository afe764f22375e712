/*
 * Runs the queries that role function permission setup uses during permission initialization:
 * dimension mapping per entity, entities pulled in by permission relations, HR cloud apps, and
 * permission items per entity. Each method makes one query and groups the rows into a
 * LinkedHashMap, so results keep the query order. No state is shared between the methods.
 */
package kd.hr.hrcs.bussiness.service.perm.init;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 权限初始化-角色 功能权限相关查询：HR应用、业务对象权限项、权限项关联及业务对象维度映射
 */
public class PermRoleFuncService {

    /**
     * 业务对象维度映射配置
     *
     * @param entityNums 业务对象编码
     * @return 业务对象编码 -> 映射配置（分录entryentity：dimension、ismust），无配置的业务对象不在其中
     */
    public Map<String, DynamicObject> getDimMap(Set<String> entityNums) {
        // query loads whole objects, not original rows, so the entryentity rows with dimension and
        // ismust come along. Since entitytype is filtered against entity numbers, its id is the
        // entity number used as the key, and a later row with the same entitytype replaces an
        // earlier one.
        DynamicObject[] ctrls = new HRBaseServiceHelper("hrcs_entityctrl").query("entitytype,entryentity.dimension,entryentity.ismust",
                new QFilter[]{new QFilter("entitytype", "in", entityNums)});
        Map<String, DynamicObject> dimMap = new LinkedHashMap<>(ctrls.length);
        for (DynamicObject ctrl : ctrls) {
            dimMap.put(ctrl.getString("entitytype.id"), ctrl);
        }
        return dimMap;
    }

    /**
     * 勾选的权限项经权限项关联带出的业务对象
     *
     * @param checkedItemMap "应用id#业务对象编码" -> 勾选的权限项编码
     * @return 关联带出的 "应用id#业务对象编码" -> 关联的权限项编码
     */
    public Map<String, List<String>> getRelItemMap(Map<String, List<String>> checkedItemMap) {
        Map<String, List<String>> relItemMap = new LinkedHashMap<>(16);
        // An empty input returns at once and no query is run.
        if (checkedItemMap.isEmpty()) {
            return relItemMap;
        }
        // Relations are filtered only by the entity part after '#', so rows for the same entity
        // under other apps also come back and are sorted out below.
        DynamicObject[] relats = new HRBaseServiceHelper("perm_permrelat").queryOriginalArray(
                "bizapp,bizobj,permitem.number,relatbizapp,relatbizobj,relatpermitem.number",
                new QFilter[]{new QFilter("bizobj", "in", checkedItemMap.keySet().stream()
                        .map(key -> key.substring(key.indexOf('#') + 1)).toArray())});
        for (DynamicObject relat : relats) {
            // A relation counts only when its full app#entity key was checked and its source item
            // is among the checked items. For example, {"A#E": ["view"]} and a relation from A, E,
            // view to B, F, edit give {"B#F": ["edit"]}. An item is appended once for each
            // matching relation, so repeats are possible.
            List<String> checkedItems = checkedItemMap.get(relat.getString("bizapp") + "#" + relat.getString("bizobj"));
            if (checkedItems != null && checkedItems.contains(relat.getString("permitem.number"))) {
                relItemMap.computeIfAbsent(relat.getString("relatbizapp") + "#" + relat.getString("relatbizobj"),
                        key -> new ArrayList<>()).add(relat.getString("relatpermitem.number"));
            }
        }
        return relItemMap;
    }

    /**
     * HR云下的应用
     *
     * @return 应用id -> 应用（number，扩展应用的masterid）
     */
    public Map<String, DynamicObject> getHRAppMap() {
        // Only apps whose business cloud number is "HR", keyed by app id.
        DynamicObject[] apps = new HRBaseServiceHelper("bos_devportal_bizapp").queryOriginalArray("id,number,masterid",
                new QFilter[]{new QFilter("bizcloud.number", "=", "HR")});
        Map<String, DynamicObject> appMap = new LinkedHashMap<>(apps.length);
        Arrays.stream(apps).forEach(app -> appMap.put(app.getString("id"), app));
        return appMap;
    }

    /**
     * 业务对象的权限项
     *
     * @param entityNums 业务对象编码
     * @return 业务对象编码 -> 权限项（permitem.id、permitem.number、permitem.name）
     */
    public Map<String, List<DynamicObject>> getHRFuncItemGroup(Set<String> entityNums) {
        // Rows are grouped by entity number; entities with no permission item are missing.
        DynamicObject[] items = new HRBaseServiceHelper("perm_bizobjpermitem").queryOriginalArray(
                "bizobj,permitem.id,permitem.number,permitem.name", new QFilter[]{new QFilter("bizobj", "in", entityNums)});
        Map<String, List<DynamicObject>> itemGroup = new LinkedHashMap<>(16);
        for (DynamicObject item : items) {
            itemGroup.computeIfAbsent(item.getString("bizobj"), key -> new ArrayList<>()).add(item);
        }
        return itemGroup;
    }
}
