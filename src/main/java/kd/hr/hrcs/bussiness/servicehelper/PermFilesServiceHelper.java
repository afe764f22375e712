/*
 * Maps permission-file ids to their user ids with one query on hrcs_userpermfile. Null ids are
 * dropped first, and ids with no file are left out of the result. Example: [5, null, 9] with only
 * 5 found gives {5 = user of file 5}.
 */
package kd.hr.hrcs.bussiness.servicehelper;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import com.google.common.collect.Maps;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 权限档案服务
 */
public class PermFilesServiceHelper {

    private static final HRBaseServiceHelper PERM_FILE_HELPER = new HRBaseServiceHelper("hrcs_userpermfile");

    private PermFilesServiceHelper() {
    }

    /**
     * 权限档案主键 -> 用户主键；空主键忽略，查不到的档案不在结果中
     */
    public static Map<Long, Long> getPermFileUserMapByPermFile(List<Long> permFileIds) {
        List<Long> ids = permFileIds.stream().filter(Objects::nonNull).collect(Collectors.toList());
        // Sized for the number of non-null ids, which is the most entries the map can end up with.
        Map<Long, Long> permFileUserMap = Maps.newHashMapWithExpectedSize(ids.size());
        for (DynamicObject permFile : PERM_FILE_HELPER.queryOriginalCollection("id,user.id",
                new QFilter[]{new QFilter("id", "in", ids)})) {
            permFileUserMap.put(permFile.getLong("id"), permFile.getLong("user.id"));
        }
        return permFileUserMap;
    }
}
