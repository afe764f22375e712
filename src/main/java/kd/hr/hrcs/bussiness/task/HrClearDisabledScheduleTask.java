/*
 * Deletes disabled schedules queued in hrcs_needdeletetask with updatestatus "0", and their jobs
 * when asked. deletePlanAndJob maps each queued schedule id to its deletejob flag. It drops
 * schedules that canNotBeDelete finds with task activity in the last 90 days, then loads the rest
 * that still have status "0". For each loaded schedule it deletes the job when requested and no
 * schedule outside this batch uses it, deletes the plan, and logs a row in hrcs_needdeletetasklog.
 * updateStatus then marks deleted requests "1" and gives blocked ones an error message, leaving
 * them pending.
 */
package kd.hr.hrcs.bussiness.task;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.curator.shaded.com.google.common.collect.Lists;
import org.apache.curator.shaded.com.google.common.collect.Maps;
import org.apache.curator.shaded.com.google.common.collect.Sets;

public class HrClearDisabledScheduleTask extends AbstractTask {

    /**
     * 调度删除日志实体标识
     */
    private static final String HRCS_NEEDDELETETASKLOG = "hrcs_needdeletetasklog";

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        deletePlanAndJob();
    }

    private void deletePlanAndJob() {
        HRBaseServiceHelper needDeleteTaskHelper = new HRBaseServiceHelper("hrcs_needdeletetask");
        QFilter[] qFilters = new QFilter[]{new QFilter("updatestatus", "=", "0")};
        DynamicObject[] needDeleteTasks = needDeleteTaskHelper.loadDynamicObjectArray(qFilters);//存放所有待删除数据
        // An empty result passes this check and is stopped by the empty-map check below.
        if (needDeleteTasks == null)  {
            return;
        }
        Map<String, Boolean> scheduleDeleteJobMaps = Maps.newHashMapWithExpectedSize(16);
        // If several requests name the same schedule, the flag from the last one loaded wins.
        for (DynamicObject needDeleteTask : needDeleteTasks) {
            String scheduleId = needDeleteTask.getString("schedule_id");
            Boolean deleteJob = needDeleteTask.getBoolean("deletejob");
            scheduleDeleteJobMaps.put(scheduleId, deleteJob);
        }
        if (MapUtils.isEmpty(scheduleDeleteJobMaps)) {
            return;
        }

        //不满足删除的调度
        Set<String> canNotBeDeleteSet = canNotBeDelete(scheduleDeleteJobMaps.keySet());

        //满足删除的调度
        Set<String> canBeDeleteSet = scheduleDeleteJobMaps.keySet();

        //删除不满足的schedule
        if (CollectionUtils.isNotEmpty(canBeDeleteSet)) {
            // canBeDeleteSet is the map's live key set, so removeAll also drops the blocked
            // schedules from scheduleDeleteJobMaps. The lookup in the loop below needs only the
            // remaining ids.
            canBeDeleteSet.removeAll(canNotBeDeleteSet);
        }

        // When every queued schedule is blocked, only error messages are written and nothing is
        // deleted.
        if (CollectionUtils.isEmpty(canBeDeleteSet)) {
            if (CollectionUtils.isNotEmpty(canNotBeDeleteSet)) {
                updateStatus(needDeleteTaskHelper, needDeleteTasks, null, canNotBeDeleteSet);
            }
            return;
        }

        HRBaseServiceHelper scheduleHelper = new HRBaseServiceHelper("sch_schedule");
        // Only schedules with status "0" are loaded. A queued schedule that is missing or has
        // another status is neither deleted nor updated, so its request stays pending.
        DynamicObject[] dySchedules = queryScheduleInfo(scheduleHelper, canBeDeleteSet);
        if (dySchedules == null || dySchedules.length == 0) {
            if (CollectionUtils.isNotEmpty(canNotBeDeleteSet)) {
                updateStatus(needDeleteTaskHelper, needDeleteTasks, null, canNotBeDeleteSet);
            }
            return;
        }
        //原始调度对应的任务
        Map<String, DynamicObject> dyJobsMap = queryJobInfo(Arrays.stream(dySchedules).map(dy -> dy.getString("job_id")).collect(Collectors.toSet()));

        // scheduleIdSet holds every schedule deleted in this run. It serves both as the exclusion
        // list for shared-job checks and as the set marked done in updateStatus.
        Set<String> scheduleIdSet = Sets.newHashSetWithExpectedSize(dySchedules.length);
        Set<String> jobIdSet = Sets.newHashSetWithExpectedSize(dySchedules.length);
        for (DynamicObject dySchedule : dySchedules) {
            scheduleIdSet.add(dySchedule.getString("id"));
            jobIdSet.add(dySchedule.getString("job_id"));
        }
        ScheduleServiceHelper service = new ScheduleServiceHelper();
        HRBaseServiceHelper logHelper = new HRBaseServiceHelper(HRCS_NEEDDELETETASKLOG);
        List<DynamicObject> dyLogList = Lists.newArrayListWithExpectedSize(dySchedules.length);
        for (DynamicObject dySchedule : dySchedules) {
            if (dySchedule != null) {
                String scheduleId = dySchedule.getString("id");
                Boolean deleteJob = scheduleDeleteJobMaps.get(scheduleId);

                DynamicObject dyLog = logHelper.generateEmptyDynamicObject();
                // A job is deleted only when the request asked for it and no schedule outside this
                // run's set still points at it. The log gets the job number and name only when the
                // job row was found.
                if (deleteJob) {
                    String jobId = dySchedule.getString("job_id");
                    //检查调度对应的任务是否也被其他非待删除的调度引用，是则为共享任务，不删除
                    if (!hasRelateOtherSchedule(jobId, scheduleHelper, scheduleIdSet)) {
                        if (dyJobsMap != null) {
                            DynamicObject dyJob = dyJobsMap.get(jobId);
                            if (dyJob != null) {
                                dyLog.set("jobid", jobId);
                                dyLog.set("jobnumber", dyJob.getString("number"));
                                dyLog.set("jobname", dyJob.getString("name"));
                            }
                        }
                        service.deleteJob(jobId);
                    }
                }
                dyLog.set("scheduleid", scheduleId);
                dyLog.set("schedulenumber", dySchedule.getString("number"));
                dyLog.set("schedulename", dySchedule.getString("name"));

                dyLogList.add(dyLog);
                // The plan is deleted for every loaded schedule, whatever happened to its job, and
                // after any job deletion.
                service.deletePlan(scheduleId);
            }
        }
        if (CollectionUtils.isNotEmpty(dyLogList)) {
            logHelper.save(dyLogList.toArray(new DynamicObject[dyLogList.size()]));
        }
        // Requests are updated only after all deletions and the log save.
        updateStatus(needDeleteTaskHelper, needDeleteTasks, scheduleIdSet, canNotBeDeleteSet);
    }

    private DynamicObject[] queryScheduleInfo(HRBaseServiceHelper scheduleHelper, Set<String> canBeDeleteSet) {
        return scheduleHelper.query("id,name,number,job_id", new QFilter[]{new QFilter("id", "in", canBeDeleteSet),
                new QFilter("status", "=", "0")});
    }

    private Map<String, DynamicObject> queryJobInfo(Set<String> jobIdSet) {
        HRBaseServiceHelper jobHelper = new HRBaseServiceHelper("sch_job");
        DynamicObject[] dyJobs = jobHelper.query("id,name,number", new QFilter[]{new QFilter("id", "in", jobIdSet)});
        if (dyJobs == null || dyJobs.length == 0){
            return null;
        }
        return Arrays.stream(dyJobs).collect(Collectors.toMap(dy -> dy.getString("id"), dy -> dy));
    }

    /**
     * A schedule with this job counts whatever its status, unless it is itself being deleted in
     * this run.
     */
    private boolean hasRelateOtherSchedule(String jobId, HRBaseServiceHelper scheduleHelper, Set<String> scheduleIdSet) {
        return scheduleHelper.isExists(new QFilter[]{new QFilter("job_id", "=", jobId), new QFilter("id", "not in", scheduleIdSet)});
    }

    /**
     * canBeDeleteSet is null when only error messages are to be written.
     */
    private void updateStatus(HRBaseServiceHelper needDeleteTaskHelper, DynamicObject[] needDeleteTasks, Set<String> canBeDeleteSet,
                              Set<String> canNotBeDeleteSet) {
        // 批量更新待删除记录的状态和错误信息
        List<DynamicObject> needUpdateDyList = Lists.newArrayListWithExpectedSize(10);
        for (DynamicObject needDeleteTask : needDeleteTasks) {
            String scheduleId = needDeleteTask.getString("schedule_id");
            // A single space replaces any earlier error message on a finished request.
            if (canBeDeleteSet != null && canBeDeleteSet.contains(scheduleId)) {
                needDeleteTask.set("updatestatus", "1");
                needDeleteTask.set("errormsg", " ");
                needUpdateDyList.add(needDeleteTask);
            }
            // Blocked requests keep updatestatus "0", so the next run checks them again.
            if (canNotBeDeleteSet != null && canNotBeDeleteSet.contains(scheduleId)) {
                needDeleteTask.set("errormsg", "Schedule must be disabled and task must be stopped"
                        + " at least 90 days ago.");
                needUpdateDyList.add(needDeleteTask);
            }
        }
        if (CollectionUtils.isNotEmpty(needUpdateDyList)) {
            needDeleteTaskHelper.save(needUpdateDyList.toArray(new DynamicObject[needUpdateDyList.size()]));
        }
    }

    /**
     * Returns the schedules whose latest task ended less than 90 days ago, or whose tasks have no
     * end time yet. Schedules with no task rows are never blocked.
     */
    private Set<String> canNotBeDelete(Set<String> scheduleIdSet) {
        HRBaseServiceHelper taskHelper = new HRBaseServiceHelper("sch_task");
        QFilter[] qFilters = new QFilter[]{new QFilter("schedule", "in", scheduleIdSet)};
        Map<String, Boolean> mapScheduleIdEndTime = null;
        DataSet dataSet = null;
        LocalDate today = LocalDate.now();
        // Example: a latest end time 30 days ago is after this bound and blocks the schedule. One
        // 120 days ago lets it be deleted, and so does one exactly 90 days ago, because isAfter is
        // strict.
        LocalDate ninetyDaysAgo = today.minus(90, ChronoUnit.DAYS);
        Set<String> canNotBeDeleteSet = Sets.newHashSetWithExpectedSize(16);
        try {
            // Groups task rows by schedule and keeps the latest end time, so one row is read for
            // each schedule that has tasks.
            dataSet = taskHelper.queryDataSet(HrClearDisabledScheduleTask.class.getName() + ".canBeDelete",
                    "schedule_id,endtime", qFilters).groupBy(new String[] {"schedule_id"}).max("endtime").finish();
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                if (mapScheduleIdEndTime == null)  {
                    mapScheduleIdEndTime = Maps.newHashMapWithExpectedSize(scheduleIdSet.size());
                }
                //任务最近结束时间晚于90天前的调度不可删除
                Date endTime = row.getDate("endtime");
                // The date is taken in the server's default zone, so the 90-day boundary shifts
                // with that zone.
                // A schedule whose tasks have no end time yet has not stopped, so it is blocked.
                LocalDate localDate = endTime == null ? null : endTime.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                if (localDate == null || localDate.isAfter(ninetyDaysAgo)) {
                    canNotBeDeleteSet.add(row.getString("schedule_id"));
                }
            }
        } finally {
            if (dataSet != null) {
                dataSet.close();
            }
        }
        return canNotBeDeleteSet;
    }
}
