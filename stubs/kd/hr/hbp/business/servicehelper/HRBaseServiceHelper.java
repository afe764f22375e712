// Stand-in of the HR base library's data helper bound to one entity: a thin wrapper on the in-memory store.
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.MemoryDataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(new DynamicObjectType(entityName));
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return DataStore.load(entityName, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return DataStore.load(entityName, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", pks)});
    }

    public boolean isExists(QFilter[] filters) {
        return !DataStore.load(entityName, filters).isEmpty();
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        return queryOriginalCollection(selectFields, filters, null);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = DataStore.queryFlat(entityName, selectFields, filters, orderBy);
        DynamicObjectCollection collection = new DynamicObjectCollection(new DynamicObjectType(entityName), null);
        collection.addAll(rows);
        return collection;
    }

    public DataSet queryDataSet(String algoKey, String selectFields, QFilter[] filters) {
        return MemoryDataSet.of(DataStore.queryFlat(entityName, selectFields, filters, null));
    }

    public Object saveOne(DynamicObject dynamicObject) {
        return DataStore.save(entityName, dynamicObject).getPkValue();
    }

    public Object[] save(DynamicObject[] dynamicObjects) {
        for (DynamicObject dynamicObject : dynamicObjects) {
            DataStore.save(entityName, dynamicObject);
        }
        return dynamicObjects;
    }
}
