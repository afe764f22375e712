/*
 * Reads event-group registration data through HRBaseServiceHelper. Two thin wrappers run flat
 * queries on any entity, and hasAppData chains them to find which business event entity a
 * registration points to and whether that entity already holds rows for a given entity.
 */
package kd.hr.hrcs.bussiness.domain.repository.hismodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 *<p> Description:
 *      事务组（事件实体）数据查询
 *</p>
 */
public class EventEntityRepository {

    private EventEntityRepository() {
    }

    /**
     * 平铺查询多行：引用字段取其id
     */
    public static DynamicObject[] getOriginalDynamicObjects(String entityNumber, QFilter filter, String selectFields) {
        return new HRBaseServiceHelper(entityNumber).queryOriginalArray(selectFields, new QFilter[]{filter});
    }

    /**
     * 平铺查询一行，无数据时返回null
     */
    public static DynamicObject getOriginalDynamicObject(String entityNumber, QFilter filter, String selectFields) {
        return new HRBaseServiceHelper(entityNumber).queryOriginalOne(selectFields, filter);
    }

    /**
     * 事务组登记的业务事件实体中是否已有该实体的数据
     * @param entity 业务实体（bos_entityobject）
     * @param eventEntityId 事务组登记id（hrcs_evententityreg）
     */
    public static boolean hasAppData(DynamicObject entity, Long eventEntityId) {
        // The first query resolves the registration id to the number of its business event entity,
        // so a missing registration means there is no data.
        DynamicObject eventEntityDy = getOriginalDynamicObject("hrcs_evententityreg",
                new QFilter("id", "=", eventEntityId), "busevententity");
        if (eventEntityDy == null) {
            return false;
        }
        String buseventEntity = eventEntityDy.getString("busevententity");
        // Rows are matched on sourceentity against the entity's id, read as a string.
        QFilter dataFilter = new QFilter("sourceentity", "=", entity.getString("id"));
        return new HRBaseServiceHelper(buseventEntity).isExists(dataFilter);
    }
}
