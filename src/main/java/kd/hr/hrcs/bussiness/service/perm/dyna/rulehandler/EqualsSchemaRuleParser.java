/*
 * Compares a business field with a single rule value for equality, or for inequality when isEquals
 * is false, across the rows of business data. The parameter's "datatype" chooses the mode. For
 * "bd" or "org", each list element or the scalar is compared as a whole string. For other types,
 * the row value is split on commas and the rule value is looked for among the pieces. The loops
 * stop as soon as the outcome is settled.
 */
package kd.hr.hrcs.bussiness.service.perm.dyna.rulehandler;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.service.perm.dyna.rulehandler.ISchemaRuleParser;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRStringUtils;

@ExcludeFromJacocoGeneratedReport
public class EqualsSchemaRuleParser implements ISchemaRuleParser {

    private static final Log LOGGER = LogFactory.getLog(EqualsSchemaRuleParser.class);

    @Override
    public boolean match(
            String param,
            DynamicObject paramDyn,
            String value,
            List<Map<String, Object>> bizDataMap) {
        return matchByIsEquals(param, paramDyn, value, bizDataMap, true);
    }

    /**
     * Used by both the equals and the not-equals parsers. It returns false for an empty row list,
     * or for a first row without the key, whatever isEquals is.
     */
    public static boolean matchByIsEquals(
            String param, DynamicObject paramDyn, String value,
            List<Map<String, Object>> bizDataMap,
            boolean isEquals) {
        if (CollectionUtils.isEmpty(bizDataMap)) {
            return false;
        }
        if (!bizDataMap.get(0).containsKey(param)) {
            return false;
        }

        String suitType = paramDyn.getString("datatype");

        // isMatch默认值：
        // 1.如果判断符是等于--则初始值是false
        // 2.如果判断符是不等于--则初始值是true
        boolean isMatch = !isEquals;
        if ("bd".equals(suitType) || "org".equals(suitType)) {
            for (Map<String, Object> bizData : bizDataMap) {
                Object bizValue = bizData.get(param);

                LOGGER.info("EqualsSchemaRuleParser_match_param:{},value:{},paramClassName:{}",
                        param, bizValue,
                        bizValue == null ? null : bizValue.getClass().getName());

                if (bizValue instanceof List) {
                    List<Object> mulCol = (List<Object>) bizValue;
                    for (Object baseDataId : mulCol) {
                        // The rule value is not split here, so it must equal one element's text
                        // exactly. A list with no equal element leaves isMatch as it was.
                        if (Objects.equals(baseDataId.toString(), value)) {
                            isMatch = isEquals;
                            break;
                        }
                    }

                } else {
                    bizValue = bizValue == null ? null : bizValue.toString();
                    // Example for not-equals with value "5": row "3" gives false == false, so
                    // isMatch is true and the loop goes on. Row "5" gives false == true, so
                    // isMatch is false and the loop stops.
                    isMatch = isEquals == Objects.equals(bizValue, value);
                }

                // 1.等于--只要有一个等于的，则整个就是等于
                // 2.不等于--只要有一个等于的，则整个就不匹配
                if (isEquals && isMatch || !isEquals && !isMatch) {
                    break;
                }
            }

        } else {
            for (Map<String, Object> bizData : bizDataMap) {
                Object bizValue = bizData.get(param);
                LOGGER.info("EqualsSchemaRuleParser_match_param:{},value:{},paramClassName:{}",
                        param,
                        bizValue,
                        bizValue == null ? null : bizValue.getClass().getName());

                // A null value leaves isMatch unchanged, so a field that is null in every row
                // yields false for equals and true for not-equals.
                if (bizValue != null) {
                    String[] split = bizValue.toString().split(",");
                    List<String> singleValList = Lists.newArrayListWithExpectedSize(split.length);
                    for (String s : split) {
                        if (HRStringUtils.isNotEmpty(s)) {
                            singleValList.add(s);
                        }
                    }
                    isMatch = isEquals == singleValList.contains(value);
                }

                if (isEquals && isMatch || !isEquals && !isMatch) {
                    break;
                }
            }
        }

        return isMatch;
    }
}
