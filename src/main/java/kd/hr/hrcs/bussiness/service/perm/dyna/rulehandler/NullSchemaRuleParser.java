/*
 * Reports whether any business-data row has the field null or an empty string, or the negation
 * when isNull is false. The rule value and the parameter object play no part.
 */
package kd.hr.hrcs.bussiness.service.perm.dyna.rulehandler;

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
public class NullSchemaRuleParser implements ISchemaRuleParser {

    private static final Log LOGGER = LogFactory.getLog(NullSchemaRuleParser.class);

    @Override
    public boolean match(
            String param,
            DynamicObject paramDyn,
            String value,
            List<Map<String, Object>> bizDataMap) {
        return matchByIsNull(param, bizDataMap, true);
    }

    /**
     * Shared with the not-null parser. The first null or empty-string row returns isNull at once,
     * and !isNull is returned only if every row holds a value.
     */
    public static boolean matchByIsNull(
            String param,
            List<Map<String, Object>> bizDataMap,
            boolean isNull) {
        if (CollectionUtils.isEmpty(bizDataMap)) {
            return false;
        }

        // Only the first row's keys are checked. A later row without the key reads as null and
        // counts as empty.
        if (!bizDataMap.get(0).containsKey(param)) {
            return false;
        }

        for (Map<String, Object> bizData : bizDataMap) {
            Object bizValue = bizData.get(param);

            LOGGER.info("NullSchemaRuleParser_match_param:{},value:{},paramClassName:{}",
                    param,
                    bizValue,
                    bizValue == null ? null : bizValue.getClass().getName());

            if (bizValue == null) {
                return isNull;

            } else {
                // Only strings are tested for emptiness, so an empty list or any other non-string
                // value counts as present.
                if (bizValue instanceof String && HRStringUtils.isEmpty((String) bizValue)) {
                    return isNull;
                }
            }
        }
        return !isNull;
    }
}
