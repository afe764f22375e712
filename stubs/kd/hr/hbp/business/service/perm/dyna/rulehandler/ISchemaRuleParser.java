// Stand-in of the HR base library's rule-condition parser contract: does one operator match a condition against the service rows.
package kd.hr.hbp.business.service.perm.dyna.rulehandler;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public interface ISchemaRuleParser {

    boolean match(String param, DynamicObject paramDyn, String value, List<Map<String, Object>> bizDataMap);
}
