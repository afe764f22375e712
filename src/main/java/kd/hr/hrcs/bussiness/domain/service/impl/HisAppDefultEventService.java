/*
 * Validates app default event records (hrcs_appdefaultevent): whether another record already binds
 * the same app, and whether business event data exists for entities of the app. Entities that
 * already have their own hrcs_entityevent record are left out of that data check. Both
 * checkHasData overloads follow the same path. They list the app's entities from bos_entityobject
 * and drop those present in hrcs_entityevent. They then resolve the business event entity through
 * hrcs_evententityreg and look for rows whose sourceentity is among the remaining entities. The
 * overloads differ only in where the event entity id comes from: the stored record for the app, or
 * the object the caller passes. The class is a lazily created singleton.
 */
package kd.hr.hrcs.bussiness.domain.service.impl;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hrcs.bussiness.domain.repository.hismodel.EventEntityRepository;
import kd.hr.hrcs.bussiness.service.hismodel.model.constant.HisSystemConstants;

/**
 *<p> description:
 * 事务组配置逻辑处理类
 *</p>
 *
 */
public class HisAppDefultEventService implements HisSystemConstants {

    /**
     * volatile is required for the double-checked locking below, so that other threads never see a
     * partly constructed instance.
     */
    private volatile static HisAppDefultEventService service = null;

    public static HisAppDefultEventService getInstance() {
        if (service == null) {
            synchronized (HisAppDefultEventService.class) {
                // Re-checking inside the lock stops two threads that both passed the first check
                // from each creating an instance.
                if (service == null) {
                    service = new HisAppDefultEventService();
                }
            }
        }
        return service;
    }


    /**
     * 判断应用是否重复
     * @param id
     * @param actionApp
     * @return
     */
    public boolean checkRepeat(Long id,DynamicObject actionApp){
        // Excluding the record's own id lets an existing record be saved with its unchanged app
        // without being reported as a duplicate.
        QFilter qFilter = new QFilter("id", "!=",id);
        DynamicObject[] result = EventEntityRepository.getOriginalDynamicObjects(
                "hrcs_appdefaultevent", qFilter, "actionapp,evententity");
        List<String> appIdList = Arrays.stream(result).map(e -> e.getString("actionapp")).collect(Collectors.toList());
        // True when any other record's actionapp value, read as a string, equals the app's id
        // string.
        return appIdList.contains(actionApp.getString("id"));
    }

    /**
     * 判断是否操作数据库
     * @param fromDatabase
     * @param actionApp
     * @return
     */
    public boolean checkModify(boolean fromDatabase,DynamicObject actionApp){
        //修改时，判断是否操作数据库
        if (fromDatabase) {
            // Only records already loaded from the database are checked for data; a new record
            // always returns false.
            return checkHasData(actionApp);
        }
        return false;
    }

    /**
     * 判断是否有数据
     * @param actionApp
     * @return
     */
    private static boolean checkHasData(DynamicObject actionApp) {
        String appId = actionApp.getString("id");
        //根据应用获取实体
        QFilter qFilter = new QFilter("bizappid", "=", appId);
        DynamicObject[] result = EventEntityRepository.getOriginalDynamicObjects(
                "bos_entityobject", qFilter, "id");
        List<String> entitys = Arrays.stream(result).map(e -> e.getString("id")).collect(Collectors.toList());
        //根据自定义事件找出已分配的事务组
        QFilter noFilter = QFilter.of("1==1");
        DynamicObject[] entityDys = EventEntityRepository.getOriginalDynamicObjects(
                "hrcs_entityevent", noFilter, "entity");
        List<String> customEntitys = Arrays.stream(entityDys).map(e -> e.getString("entity")).collect(Collectors.toList());
        //将两个集合做差集删出所有未分配的实体
        List<String> noAllocateEntitys = entitys.stream().filter(id -> !customEntitys.contains(id)).collect(Collectors.toList());
        //获取业务数据实体
        String actionAppId = actionApp.getString("id");
        QFilter appDefaultEventFilter = new QFilter("actionapp", "=", actionAppId);
        DynamicObject appDefaultEventDy = EventEntityRepository.getOriginalDynamicObject("hrcs_appdefaultevent",
                appDefaultEventFilter, "evententity");
        // The event entity comes from the stored app default event record, not from the value
        // currently being edited.
        Long eventEntityId = appDefaultEventDy.getLong("evententity");
        QFilter eventEntityFilter = new QFilter("id", "=", eventEntityId);
        DynamicObject eventEntityDy = EventEntityRepository.getOriginalDynamicObject("hrcs_evententityreg",
                eventEntityFilter, "busevententity");
        String buseventEntity = eventEntityDy.getString("busevententity");
        //判断业务数据实体中是否有未分配的数据
        QFilter dataFilter = new QFilter("sourceentity", "in", noAllocateEntitys);
        // Example: the app owns entities A, B and C, and only B has its own hrcs_entityevent
        // record. A row with sourceentity A or C then makes the result true.
        DynamicObject[] dataResult = EventEntityRepository.getOriginalDynamicObjects(buseventEntity, dataFilter, "sourceentity");
        return dataResult.length > 0;
    }


    /**
     * Returns null when no data blocks deletion. Otherwise it returns a localized message naming
     * the app, and a non-null result means the delete must be refused.
     */
    public String checkDelete(DynamicObject actionApp,DynamicObject eventEntity) {
       String msg = null;
       //删除时判断是否操作了数据库
        boolean hasData = checkHasData(actionApp,eventEntity);
        if (hasData) {
            msg = String.format(Locale.ROOT,
                    ResManager.loadKDString("删除失败，“%s”应用下的实体在该事务组中已存在数据。", "HisAppDefultEventService_0", "hrmp-hrcs-business"),
                    actionApp.getString("name"));
        }
        return msg;
    }

    /**
     * Unlike the static overload, this one takes the event entity from the caller. A null
     * eventEntity yields false, but only after the entity queries above have run.
     */
    private boolean checkHasData(DynamicObject actionApp, DynamicObject eventEntity) {
        String appId = actionApp.getString("id");
        //根据应用获取实体
        QFilter qFilter = new QFilter("bizappid", "=", appId);
        DynamicObject[] result = EventEntityRepository.getOriginalDynamicObjects(
                "bos_entityobject", qFilter, "id");
        List<String> entitys = Arrays.stream(result).map(e -> e.getString("id")).collect(Collectors.toList());
        //根据自定义事件找出已分配的事务组
        QFilter noFilter = QFilter.of("1==1");
        DynamicObject[] entityDys = EventEntityRepository.getOriginalDynamicObjects(
                "hrcs_entityevent", noFilter, "entity");
        List<String> customEntitys = Arrays.stream(entityDys).map(e -> e.getString("entity")).collect(Collectors.toList());
        //将两个集合做差集删出所有未分配的实体
        List<String> noAllocateEntitys = entitys.stream().filter(id -> !customEntitys.contains(id)).collect(Collectors.toList());
        //获取业务数据实体
        if(eventEntity == null)return false;
        String entityId = eventEntity.getString("id");
        // The id is read as a string and parsed, so it must hold a numeric value or parseLong
        // throws.
        QFilter eventEntityFilter = new QFilter("id", "=", Long.parseLong(entityId));
        DynamicObject eventEntityDy = EventEntityRepository.getOriginalDynamicObject("hrcs_evententityreg",
                eventEntityFilter, "busevententity");
        String buseventEntity = eventEntityDy.getString("busevententity");
        //判断业务数据实体中是否有未分配的数据
        QFilter dataFilter = new QFilter("sourceentity", "in", noAllocateEntitys);
        DynamicObject[] dataResult = EventEntityRepository.getOriginalDynamicObjects(buseventEntity, dataFilter, "sourceentity");
        return dataResult.length > 0;
    }

}
