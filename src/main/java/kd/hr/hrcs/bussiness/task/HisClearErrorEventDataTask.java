/*
 * Reads the event group number, start date, end date and maximum count from the task parameters
 * and passes them unchanged to clearEventData on the service's shared instance.
 */
package kd.hr.hrcs.bussiness.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.domain.service.impl.clearevent.HisClearErrorEventDataService;

public class HisClearErrorEventDataTask extends AbstractTask {

    /**
     * 日志
     */
    private static final Log LOGGER = LogFactory.getLog(HisClearErrorEventDataTask.class);

    /**
     * The String casts run before the try block, so a parameter of another type throws
     * ClassCastException out of execute, while a missing key just passes null.
     */
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // 事件分组编号
        String eventGroupNumber = (String) map.get("eventGroupNumber");
        // 开始日期
        String strStartDate = (String) map.get("startDate");
        // 结束日期
        String strEndDate = (String) map.get("endDate");
        // 最大数量
        String maxCount = (String) map.get("maxCount");

        // Failures are caught and logged as errors, so no exception leaves execute.
        try {
            HisClearErrorEventDataService.getInstance().clearEventData(eventGroupNumber, strStartDate, strEndDate, maxCount);
        } catch (Exception e) {
            LOGGER.error("HisClearErrorEventDataTask error", e);
        }
    }
}
