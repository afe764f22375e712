/*
 * Runs the membership test in negated form. It gives false once any row holds one of the
 * comma-separated rule values and true when none does. It also gives false for no rows or a first
 * row without the field.
 */
package kd.hr.hrcs.bussiness.service.perm.dyna.rulehandler;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.service.perm.dyna.rulehandler.ISchemaRuleParser;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;

@ExcludeFromJacocoGeneratedReport
public class NotInSchemaRuleParser implements ISchemaRuleParser {

    @Override
    public boolean match(
            String param,
            DynamicObject paramDyn,
            String value,
            List<Map<String, Object>> bizDataMap) {
        return InSchemaRuleParser.matchByIsIn(param, paramDyn, value, bizDataMap, false);
    }
}
