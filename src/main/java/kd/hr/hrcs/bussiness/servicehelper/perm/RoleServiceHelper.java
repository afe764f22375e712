/*
 * Builds an ordered map of every field in an entity's cached metadata to its display name's locale
 * value, in the order getAllFields iterates.
 */
package kd.hr.hrcs.bussiness.servicehelper.perm;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.EntityMetadataCache;

/**
 * 角色相关的Helper类
 */
public class RoleServiceHelper {

    private RoleServiceHelper() {
    }

    /**
     * 业务对象可设置字段权限的字段
     *
     * @param entityNum 业务对象编码
     * @return 字段标识 -> 字段名称
     */
    public static Map<String, String> getEntityFieldMap(String entityNum) {
        Map<String, String> fieldMap = new LinkedHashMap<>(16);
        EntityMetadataCache.getDataEntityType(entityNum).getAllFields()
                .forEach((key, field) -> fieldMap.put(key, field.getDisplayName().getLocaleValue()));
        return fieldMap;
    }
}
