/*
 * Runs the null test in negated form and ignores the rule value. It gives false if any row has a
 * null or empty-string value and true otherwise. It also gives false for no rows or a missing
 * field.
 */
package kd.hr.hrcs.bussiness.service.perm.dyna.rulehandler;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.service.perm.dyna.rulehandler.ISchemaRuleParser;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;

@ExcludeFromJacocoGeneratedReport
public class NotNullSchemaRuleParser implements ISchemaRuleParser {

    @Override
    public boolean match(
            String param,
            DynamicObject paramDyn,
            String value,
            List<Map<String, Object>> bizDataMap) {
        return NullSchemaRuleParser.matchByIsNull(param, bizDataMap, false);
    }
}
