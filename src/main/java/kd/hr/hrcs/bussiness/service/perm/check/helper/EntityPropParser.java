/*
 * Reads entity metadata to find which entity a base-data field refers to. Unknown entities are
 * treated as having no fields rather than failing.
 */
package kd.hr.hrcs.bussiness.service.perm.check.helper;

import java.util.Collections;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDException;

/**
 * 业务对象属性解析
 */
public class EntityPropParser {

    private EntityPropParser() {
    }

    /**
     * 基础资料（多选基础资料）属性引用的业务对象编码
     *
     * @param entityNumber 业务对象编码
     * @param propKey      属性标识
     * @return 引用的业务对象编码，非基础资料属性为null
     */
    public static String getPropF7EntityNumber(String entityNumber, String propKey) {
        // A missing property key gives null here, which matches neither type check, so the method
        // returns null.
        IDataEntityProperty property = getAllFields(entityNumber).get(propKey);
        // Single-select is tested before multi-select; either way the referenced entity number is
        // returned.
        if (property instanceof BasedataProp) {
            return ((BasedataProp) property).getBaseEntityId();
        }
        return property instanceof MulBasedataProp ? ((MulBasedataProp) property).getBaseEntityId() : null;
    }

    /**
     * 业务对象的字段，不存在的业务对象没有字段
     */
    public static Map<String, IDataEntityProperty> getAllFields(String entityNumber) {
        try {
            return EntityMetadataCache.getDataEntityType(entityNumber).getAllFields();
        } catch (KDException e) {
            // Only KDException is caught; the empty map returned here is immutable.
            return Collections.emptyMap();
        }
    }
}
