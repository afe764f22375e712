// Stand-in of the HR base library's extension point that tells whether an activity's task goes to the global to-do.
package kd.hr.hbp.business.extpoint.activity;

import java.util.Map;

public interface IActivityTaskExtService {

    Boolean inTodo(Long activitySchemeId, Long activityId, Map<String, Object> vars);
}
