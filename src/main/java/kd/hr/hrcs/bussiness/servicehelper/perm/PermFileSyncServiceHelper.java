/*
 * Looks up the system user linked to a person through the hrcs_userpermfile records, reading only
 * the user id of the one file whose person matches.
 */
package kd.hr.hrcs.bussiness.servicehelper.perm;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 权限档案同步：人员与系统用户的对应关系
 */
public class PermFileSyncServiceHelper {

    private static final HRBaseServiceHelper PERM_FILE_HELPER = new HRBaseServiceHelper("hrcs_userpermfile");

    private PermFileSyncServiceHelper() {
    }

    /**
     * 根据人员（boid）获取其权限档案关联的系统用户id，无则返回null
     * @param personId
     * @return
     */
    public static Object getSysUserId(Long personId) {
        if (Objects.isNull(personId)) {
            return null;
        }
        // A null personId returns before this query runs; a null query result also gives null,
        // otherwise the user id comes back as a Long inside the Object return.
        DynamicObject permFile = PERM_FILE_HELPER.queryOriginalOne("user.id", new QFilter[]{
                new QFilter("person", "=", personId)
        });
        return Objects.isNull(permFile) ? null : permFile.getLong("user.id");
    }
}
