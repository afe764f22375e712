/*
 * Decides whether any business-data row holds a value that contains, as a substring, at least one
 * comma-separated piece of the rule value. The public match checks the input, splits the rule
 * value into non-empty pieces and passes them to the private match, which walks the rows and stops
 * at the first hit.
 */
package kd.hr.hrcs.bussiness.service.perm.dyna.rulehandler;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.service.perm.dyna.rulehandler.ISchemaRuleParser;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRStringUtils;

@ExcludeFromJacocoGeneratedReport
public class ContainSubSchemaRuleParser implements ISchemaRuleParser {

    private static final Log LOGGER = LogFactory.getLog(ContainSubSchemaRuleParser.class);

    @Override
    public boolean match(
            String param,
            DynamicObject paramDyn,
            String value,
            List<Map<String, Object>> bizDataMap) {
        // An empty or null row list, or a first row without the key, gives false. Only the first
        // row's keys are checked, so a later row may lack the key and simply read as null.
        if (CollectionUtils.isEmpty(bizDataMap)) {
            return false;
        }
        if (!bizDataMap.get(0).containsKey(param)) {
            return false;
        }

        // Empty pieces are dropped, so "10,,20" gives ["10","20"]. A value made only of commas
        // leaves the list empty, and then nothing can match.
        String[] split = value.split(",");
        List<String> singleValList = Lists.newArrayListWithExpectedSize(split.length);
        for (String s : split) {
            if (HRStringUtils.isNotEmpty(s)) {
                singleValList.add(s);
            }
        }

        return match(param, singleValList, bizDataMap);
    }

    private static boolean match(
            String propKey, List<String> singleValList, List<Map<String, Object>> bizDataMap) {
        boolean isMatch = false;
        for (Map<String, Object> bizData : bizDataMap) {
            Object bizValue = bizData.get(propKey);
            LOGGER.info(
                    "ContainSubSchemaRuleParser_match_paramClassName:{},value:{}",
                    bizValue == null ? null : bizValue.getClass().getName(),
                    bizValue);

            // A list value is read as strings. A hit on any element against any piece ends both
            // inner loops, and the shared isMatch flag then ends the row loop.
            if (bizValue instanceof List) {
                List<String> mulCol = (List<String>) bizValue;
                for (String longNum : mulCol) {
                    for (String s : singleValList) {
                        if (longNum.contains(s)) {
                            isMatch = true;
                            break;
                        }
                    }
                    if (isMatch) {
                        break;
                    }
                }

            } else {
                if (bizValue == null) {
                    continue;
                }

                for (String s : singleValList) {
                    // This is a substring test, not equality: the value "0110" matches the piece
                    // "10".
                    if (bizValue.toString().contains(s)) {
                        isMatch = true;
                        break;
                    }
                }
            }

            if (isMatch) {
                break;
            }
        }
        return isMatch;
    }
}
