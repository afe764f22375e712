/*
 * Runs the equality comparison in negated form. It gives false as soon as any row holds the rule
 * value and true when none does. It also gives false when there are no rows or the first row lacks
 * the field.
 */
package kd.hr.hrcs.bussiness.service.perm.dyna.rulehandler;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.service.perm.dyna.rulehandler.ISchemaRuleParser;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;

@ExcludeFromJacocoGeneratedReport
public class NotEqualsSchemaRuleParser implements ISchemaRuleParser {

    @Override
    public boolean match(
            String param,
            DynamicObject paramDyn,
            String value,
            List<Map<String, Object>> bizDataMap) {

        return EqualsSchemaRuleParser.matchByIsEquals(param, paramDyn, value, bizDataMap, false);
    }
}
