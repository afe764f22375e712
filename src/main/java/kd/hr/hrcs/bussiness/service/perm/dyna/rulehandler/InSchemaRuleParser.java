/*
 * Tests whether a business field holds any of the comma-separated rule values, or the negation
 * when isIn is false. The public matchByIsIn checks the input and splits the rule value. The
 * private overload scans the rows and returns isIn at the first row that hits, or !isIn if no row
 * does. For the "bd" and "org" datatypes, each list element or the scalar text is looked up whole.
 * For other types, the row value is first split on commas.
 */
package kd.hr.hrcs.bussiness.service.perm.dyna.rulehandler;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.service.perm.dyna.rulehandler.ISchemaRuleParser;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRStringUtils;

@ExcludeFromJacocoGeneratedReport
public class InSchemaRuleParser implements ISchemaRuleParser {

    private static final Log LOGGER = LogFactory.getLog(InSchemaRuleParser.class);

    @Override
    public boolean match(
            String param,
            DynamicObject paramDyn,
            String value,
            List<Map<String, Object>> bizDataMap) {
        return matchByIsIn(param, paramDyn, value, bizDataMap, true);
    }

    public static boolean matchByIsIn(
            String param, DynamicObject paramDyn, String value,
            List<Map<String, Object>> bizDataMap,
            boolean isIn) {
        if (CollectionUtils.isEmpty(bizDataMap)) {
            return false;
        }
        // Both checks return false even for not-in, so an empty row list or a first row without
        // the key never counts as not-in.
        if (!bizDataMap.get(0).containsKey(param)) {
            return false;
        }

        // Empty pieces are skipped, so "a,,b" yields ["a","b"].
        String[] split = value.split(",");
        List<String> singleValList = Lists.newArrayListWithExpectedSize(split.length);
        for (String s : split) {
            if (HRStringUtils.isNotEmpty(s)) {
                singleValList.add(s);
            }
        }

        return matchByIsIn(param, paramDyn, singleValList, bizDataMap, isIn);
    }

    private static boolean matchByIsIn(
            String propKey,
            DynamicObject paramDyn,
            List<String> singleValList,
            List<Map<String, Object>> bizDataMap,
            boolean isIn) {
        String suitType = paramDyn.getString("datatype");
        if ("bd".equals(suitType) || "org".equals(suitType)) {
            for (Map<String, Object> bizData : bizDataMap) {
                Object bdValue = bizData.get(propKey);

                LOGGER.info("InSchemaRuleParser_match_param:{},value:{},paramClassName:{}",
                        propKey,
                        bdValue,
                        bdValue == null ? null : bdValue.getClass().getName());

                // One element whose text is among the pieces is enough to decide the result.
                if (bdValue instanceof List) {
                    List<Object> mulCol = (List<Object>) bdValue;
                    Optional<Object> optional =
                            mulCol.stream()
                                    .filter(mc -> singleValList.contains(mc.toString()))
                                    .findAny();
                    if (optional.isPresent()) {
                        return isIn;
                    }

                } else {
                    // A null value stays null, and the piece list never holds null, so such a row
                    // never hits.
                    bdValue = bdValue == null ? null : bdValue.toString();
                    if (singleValList.contains(bdValue)) {
                        return isIn;
                    }
                }
            }

        } else {
            for (Map<String, Object> bizData : bizDataMap) {
                Object comboValue = bizData.get(propKey);
                LOGGER.info("InSchemaRuleParser_match_param:{},value:{},paramClassName:{}",
                        propKey,
                        comboValue,
                        comboValue == null ? null : comboValue.getClass().getName());

                if (comboValue != null) {
                    // Example: rule value "a,b" and row value "c,b" split into "c" and "b". Since
                    // "b" is a piece, isIn is returned at once. Pieces of the row value are not
                    // filtered for emptiness.
                    String[] comboValueSplit = comboValue.toString().split(",");
                    for (String s : comboValueSplit) {
                        if (singleValList.contains(s)) {
                            return isIn;
                        }
                    }
                }
            }
        }
        return !isIn;
    }
}
