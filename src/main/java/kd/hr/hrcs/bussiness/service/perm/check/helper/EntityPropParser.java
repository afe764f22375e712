package kd.hr.hrcs.bussiness.service.perm.check.helper;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;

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
        IDataEntityProperty property = EntityMetadataCache.getDataEntityType(entityNumber).getAllFields().get(propKey);
        if (property instanceof BasedataProp) {
            return ((BasedataProp) property).getBaseEntityId();
        }
        return property instanceof MulBasedataProp ? ((MulBasedataProp) property).getBaseEntityId() : null;
    }
}
