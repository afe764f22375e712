/*
 * Applies the rules for per-entity event records (hrcs_entityevent). It builds the F7 filter that
 * limits choices to entity metadata inheriting from the history templates. It checks whether a
 * change of pending-version strategy or event entity may be saved, and it detects an entity bound
 * by another record. The class is a lazily created singleton, built the same way as the app
 * default event service.
 */
package kd.hr.hrcs.bussiness.domain.service.impl;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hrcs.bussiness.domain.repository.hismodel.EventEntityRepository;
import kd.hr.hrcs.bussiness.service.hismodel.model.constant.HisSystemConstants;

/**
 *<p> Description:
 *      业务实体
 *</p>
 */
public class HisEntityService implements HisSystemConstants {


    /**
     * effectdataversion value meaning only one pending version per business object is allowed, as
     * the message in checkModify describes.
     */
    private static final String ALLOW_ONE_STRATEGY = "1";

    private volatile static HisEntityService service = null;

    public static HisEntityService getInstance() {
        if (service == null) {
            synchronized (HisEntityService.class) {
                if (service == null) {
                    service = new HisEntityService();
                }
            }
        }
        return service;
    }

    /**
     * 自定义事件F7过滤
     */
    public QFilter setF7QFilter() {
        // Arrays.asList returns a fixed-size list, so the template numbers are copied into an
        // ArrayList before addAll.
        List<String> hisModelList = new ArrayList<>(Arrays.asList(LINE_TIME_TPL));
        List<String> nonLineTimeTpls = new ArrayList<>(Arrays.asList(NON_LINE_TIME_TPL));
        hisModelList.addAll(nonLineTimeTpls);
        QFilter filter = new QFilter("number", "in", hisModelList);
        DynamicObject[] result = EventEntityRepository.getOriginalDynamicObjects(
                "bos_entitymeta", filter, "id");
        List<String> ids = Arrays.stream(result).map(e -> e.getString("id")).collect(Collectors.toList());
        //查询所有的动态元数据，然后根据每个对象的inheritpath字段判断是否基于ids中的基础历史模型
        ArrayList<Object> inheritedMetaIds = Lists.newArrayListWithExpectedSize(16);
        // Every bos_entitymeta row is loaded, and the inheritance match is done in memory.
        DynamicObject[] allEntityMetas = EventEntityRepository.getOriginalDynamicObjects(
                "bos_entitymeta", QFilter.of("1==1"), "id,number,inheritpath");
        for (DynamicObject dy : allEntityMetas) {
            String inheritpath = dy.getString("inheritpath");
            // inheritpath is split on commas, and a row is kept if any listed ancestor id is a
            // template id. For example, "t1,t2" with t2 among the template ids is kept.
            List<String> inheritpaths = Arrays.stream(inheritpath.split(",")).collect(Collectors.toList());
            for (String parentId : inheritpaths) {
                if (ids.contains(parentId)) {
                    inheritedMetaIds.add(dy.get("id"));
                    break;
                }
            }
        }
        return new QFilter("dentityid", "in", inheritedMetaIds);
    }

    /**
     * 修改控制
     * @param id
     * @param entity
     * @param effectDataVersion
     * @param eventEntity
     */
    public String checkModify(Long id, DynamicObject entity, String effectDataVersion, DynamicObject eventEntity) {
        //校验数据是否生效数据版本为单版本
        QFilter qFilter = new QFilter("id", "=",id);
        // The stored record provides the old strategy and event entity to compare against the new
        // values.
        DynamicObject result = EventEntityRepository.getOriginalDynamicObject(
                "hrcs_entityevent", qFilter, "entity,customclass,effectdataversion,evententity");
        String oldEffectDataVersion = result.getString("effectdataversion");
        Long oldEvententityId = result.getLong("evententity");
        // The check runs only when the strategy actually changes, and only when the new value is
        // ALLOW_ONE_STRATEGY.
        if(!effectDataVersion.equals(oldEffectDataVersion)){
            //只允许从多改为单，防止数据出现问题
            if (ALLOW_ONE_STRATEGY.equals(effectDataVersion)) {
                String entityNumber = entity.getString("number");
                QFilter fDatastatus = new QFilter("datastatus", "=", "0");
                DynamicObject[] pendingRows = EventEntityRepository.getOriginalDynamicObjects(entityNumber, fDatastatus, "boid");
                // Counts distinct boid values among rows with datastatus "0". For boids 5, 5 and 7
                // there are 3 rows but 2 distinct values, so business object 5 has two pending
                // versions and the change is refused.
                long count = Arrays.stream(pendingRows).map(e -> e.getLong("boid")).distinct().count();
                if (pendingRows.length > count) {
                    return ResManager.loadKDString("存在具有多个“待生效”版本的数据，不允许将待生效数据版本策略修改为“允许一个”。",
                            "HisEntityService_11","hrmp-hrcs-business");
                }
            }
        }
        //判断是否操作了数据库，若操作了数据库，则提示不允许修改
        if (eventEntity == null)return null;
        Long eventEntityId = eventEntity.getLong("id");
        // Existing data is checked only when the event entity actually changes, and it is checked
        // against the old event entity.
        if(!eventEntityId.equals(oldEvententityId)){
            boolean hasData = EventEntityRepository.hasAppData(entity,oldEvententityId);
            if (hasData) {
                return ResManager.loadKDString("修改失败，该实体在事务组中已存在数据。",
                        "HisEntityService_0","hrmp-hrcs-business");
            }
        }
        // A null result means the modification is allowed; each refusal returns a localized
        // message.
        return null;
    }

    /**
     * 判断业务实体是否重复
     * @param id
     * @param entity
     * @return
     */
    public boolean checkRepeat(Long id, DynamicObject entity){
        // The record's own id is excluded so that saving it with the same entity is not reported
        // as a duplicate.
        QFilter qFilter = new QFilter("id", "!=",id);
        DynamicObject[] result = EventEntityRepository.getOriginalDynamicObjects(
                "hrcs_entityevent", qFilter, "entity");
        List<String> entitys = Arrays.stream(result).map(e -> e.getString("entity")).collect(Collectors.toList());
        return entitys.contains(entity.getString("id"));
    }

}
