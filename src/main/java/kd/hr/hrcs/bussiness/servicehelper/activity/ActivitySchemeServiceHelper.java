/*
 * Reads activity schemes and narrows them down to one activity. The scheme is fetched either by
 * number and version or by id. The entry whose activity id matches is then picked, and its task
 * theme or first task configuration is returned. A null result means the scheme, the activity or
 * the configuration is missing.
 */
package kd.hr.hrcs.bussiness.servicehelper.activity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 活动方案（hrcs_activityscheme）查询服务
 * 方案分录 actschemeentry 每行对应一个活动（activity、tasktheme），其子分录 actinfo 为该活动的任务配置
 * （checkhandler 是否检查处理人，flowparam 流程流转参数）
 */
public class ActivitySchemeServiceHelper {

    private static final String ENTITYNAME_SCHEME = "hrcs_activityscheme";

    private ActivitySchemeServiceHelper() {
    }

    /**
     * 按编码、版本和活动查询活动方案，方案分录仅保留该活动所在的行
     *
     * @return 活动方案，不存在时为null
     */
    public static DynamicObject getByNumberAndVersionAndActivityId(String selectProperties, String number, String version,
                                                                   Long activityId) {
        DynamicObject activityScheme = new HRBaseServiceHelper(ENTITYNAME_SCHEME).queryOne(selectProperties, new QFilter[] {
            new QFilter("number", "=", number), new QFilter("version", "=", version),
            new QFilter("actschemeentry.activity", "=", activityId)});
        if (activityScheme != null) {
            // The query only guarantees that at least one entry matches. Entries for other
            // activities are removed from the loaded object in memory so callers see only this
            // activity; the removal is not saved.
            activityScheme.getDynamicObjectCollection("actschemeentry").removeIf(entry -> !isActivityEntry(entry, activityId));
        }
        return activityScheme;
    }

    /**
     * 方案中该活动的任务主题，方案为空或方案中无该活动时为null
     */
    public static String transformActivityTheme(DynamicObject activityScheme, Long activityId) {
        DynamicObject activityEntry = getActivityEntry(activityScheme, activityId);
        return activityEntry == null ? null : activityEntry.getString("tasktheme");
    }

    /**
     * 方案中该活动的任务配置，无配置时为null
     */
    public static DynamicObject getTaskConfigByIdAndActivityId(Long activitySchemeId, Long activityId) {
        DynamicObject activityScheme = new HRBaseServiceHelper(ENTITYNAME_SCHEME).queryOne("actschemeentry.actinfo", activitySchemeId);
        DynamicObject activityEntry = getActivityEntry(activityScheme, activityId);
        // No scheme for the id and no entry for the activity both give null.
        if (activityEntry == null) {
            return null;
        }
        DynamicObjectCollection taskConfigs = activityEntry.getDynamicObjectCollection("actinfo");
        // Only the first configuration row is returned; any further rows are ignored.
        return taskConfigs.isEmpty() ? null : taskConfigs.get(0);
    }

    private static DynamicObject getActivityEntry(DynamicObject activityScheme, Long activityId) {
        if (activityScheme == null) {
            return null;
        }
        return activityScheme.getDynamicObjectCollection("actschemeentry").stream()
            .filter(entry -> isActivityEntry(entry, activityId)).findFirst().orElse(null);
    }

    private static boolean isActivityEntry(DynamicObject activityEntry, Long activityId) {
        // Ids are compared as strings, so a null activityId becomes "null" and never matches. An
        // entry activity of 1001 and an activityId of 1001L both become "1001" and match.
        return String.valueOf(activityEntry.getLong("activity.id")).equals(String.valueOf(activityId));
    }
}
