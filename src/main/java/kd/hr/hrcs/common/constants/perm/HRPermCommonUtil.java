/*
 * Converts a list of filters into the array form the query helpers take, keeping list order.
 */
package kd.hr.hrcs.common.constants.perm;

import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 权限通用工具
 */
public class HRPermCommonUtil {

    /**
     * 过滤条件列表转数组
     */
    public static QFilter[] listToQFilters(List<QFilter> qFilterList) {
        return qFilterList.toArray(new QFilter[0]);
    }
}
