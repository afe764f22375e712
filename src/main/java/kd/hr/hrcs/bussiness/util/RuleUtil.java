/*
 * Refreshes the stored display text of dynamic rule conditions before saving.
 * getNewestConditionValueForSave parses the condition JSON into plain maps, looks up each
 * condition's param in hrcs_dynaruleparam, and for params whose datatype is bd or org reloads the
 * selected records by id from the param's entity type. It then writes a displayValue JSON holding,
 * for each enabled language, the names joined by commas, and serializes the whole condition back.
 */
package kd.hr.hrcs.bussiness.util;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.math.NumberUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.service.InteServiceImpl;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 规则工具
 */
public class RuleUtil {

    /**
     * 基础资料、组织类参数的值是所选数据的id，显示值取其名称。
     */
    private static final List<String> BASEDATA_TYPES = Arrays.asList("bd", "org");

    /**
     * 取条件的最新值用于保存：基础资料、组织类参数的显示值按所选数据当前的多语言名称重新生成。
     *
     * @param conditionJson 条件值
     * @return 刷新显示值后的条件值
     */
    @SuppressWarnings("unchecked")
    public static String getNewestConditionValueForSave(String conditionJson) {
        // An empty input is returned unchanged without parsing.
        if (StringUtils.isEmpty(conditionJson)) {
            return conditionJson;
        }
        // Read as maps so that every other property of the saved JSON is kept as it is.
        Map<String, Object> ruleCondition = SerializationUtils.fromJsonString(conditionJson, Map.class);
        List<Map<String, Object>> conditionList = (List<Map<String, Object>>) ruleCondition.get("conditionList");
        // With no conditions the original string is returned as is, not re-serialized.
        if (conditionList == null || conditionList.isEmpty()) {
            return conditionJson;
        }
        // Non-numeric params are left out of the lookup, so paramMap has no entry for them and
        // they are skipped below.
        List<Long> paramIds = conditionList.stream().map(condition -> String.valueOf(condition.get("param")))
                .filter(NumberUtils::isDigits).map(Long::valueOf).collect(Collectors.toList());
        Map<String, DynamicObject> paramMap = Arrays.stream(new HRBaseServiceHelper("hrcs_dynaruleparam")
                        .query("id,datatype,entitytype.number", new QFilter[]{new QFilter("id", "in", paramIds)}))
                .collect(Collectors.toMap(it -> it.getString("id"), Function.identity(), (oldVal, newVal) -> oldVal));
        List<EnabledLang> enabledLangList = new InteServiceImpl().getEnabledLang();
        for (Map<String, Object> condition : conditionList) {
            DynamicObject param = paramMap.get(String.valueOf(condition.get("param")));
            String value = Objects.toString(condition.get("value"), null);
            // Conditions are skipped when their param is unknown, its datatype is not bd or org,
            // or the value is empty.
            if (param == null || !BASEDATA_TYPES.contains(param.getString("datatype")) || StringUtils.isEmpty(value)) {
                continue;
            }
            // value holds comma-separated ids, e.g. "1, 2" becomes ["1", "2"] after trimming.
            List<String> ids = Arrays.stream(value.split(",")).map(String::trim).collect(Collectors.toList());
            // Values that are not ids (e.g. long numbers of an org) keep their display value.
            if (!ids.stream().allMatch(NumberUtils::isDigits)) {
                continue;
            }
            // The param's entity type names the entity the selected records are read from.
            Map<String, ILocaleString> nameMap = Arrays.stream(new HRBaseServiceHelper(param.getString("entitytype.number"))
                            .query("id,name", new QFilter[]{new QFilter("id", "in", ids.stream().map(Long::valueOf)
                                    .collect(Collectors.toList()))}))
                    .collect(Collectors.toMap(it -> it.getString("id"), it -> it.getLocaleString("name"), (oldVal, newVal) -> oldVal));
            // If none of the ids are found, the existing displayValue is kept.
            if (nameMap.isEmpty()) {
                continue;
            }
            Map<String, String> displayValueMap = Maps.newHashMapWithExpectedSize(enabledLangList.size());
            for (EnabledLang enabledLang : enabledLangList) {
                List<String> names = new ArrayList<>(ids.size());
                // Names follow the order of ids in value and missing ids are left out, e.g. ids
                // 1,2,3 with 2 missing give "name1,name3".
                for (String id : ids) {
                    ILocaleString name = nameMap.get(id);
                    if (name != null) {
                        // Falls back to the name's locale value when it has no text for this
                        // language.
                        names.add(name.getOrDefault(enabledLang.getNumber(), name.getLocaleValue()));
                    }
                }
                displayValueMap.put(enabledLang.getNumber(), String.join(",", names));
            }
            // displayValue is stored as a JSON string keyed by language number, nested inside the
            // condition map.
            condition.put("displayValue", SerializationUtils.toJsonString(displayValueMap));
        }
        return SerializationUtils.toJsonString(ruleCondition);
    }
}
