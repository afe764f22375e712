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

    public DynamicObject generateEmptyDynamicObject() {
        return generateEmptyDynamicObject(entityName);
    }

    public DynamicObject generateEmptyDynamicObject(String otherEntityName) {
        return new DynamicObject(new DynamicObjectType(otherEntityName));
    }

    public DynamicObject generateEmptyEntryDynamicObject(String entryKey) {
        return new DynamicObject(new DynamicObjectType(entryKey));
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return query(selectFields, filters, null);
    }

    /**
     * The stub ignores selectFields and returns every stored property of each row, whereas the
     * library's helper loads only the listed properties.
     */
    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        return DataStore.load(entityName, filters, orderBy).toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOne(Object pk) {
        return queryOne("id", pk);
    }

    public DynamicObject queryOne(QFilter[] filters) {
        return queryOne("id", filters);
    }

    public DynamicObject queryOne(String selectFields, Object pk) {
        return queryOne(selectFields, new QFilter[]{new QFilter("id", "=", pk)});
    }

    public DynamicObject queryOne(String selectFields, QFilter filter) {
        return queryOne(selectFields, new QFilter[]{filter});
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        return queryOne(selectFields, filters, null);
    }

    /**
     * Here too, selectFields is ignored and the whole first stored row comes back, unlike the
     * library, which fills in only the listed properties.
     */
    public DynamicObject queryOne(String selectFields, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = DataStore.load(entityName, filters, orderBy);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject loadSingle(Object pk) {
        return queryOne(pk);
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return queryOne("id", filter);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query("id", filters);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", pks)});
    }

    public boolean isExists(QFilter filter) {
        return isExists(new QFilter[]{filter});
    }

    public boolean isExists(QFilter[] filters) {
        return !DataStore.load(entityName, filters, null).isEmpty();
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter filter) {
        return queryOriginalOne(selectFields, new QFilter[]{filter});
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter[] filters) {
        List<DynamicObject> rows = DataStore.queryFlat(entityName, selectFields, filters, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return DataStore.queryFlat(entityName, selectFields, filters, null).toArray(new DynamicObject[0]);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        return queryOriginalCollection(selectFields, filters, null);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters, String orderBy) {
        DynamicObjectCollection collection = new DynamicObjectCollection(new DynamicObjectType(entityName), null);
        collection.addAll(DataStore.queryFlat(entityName, selectFields, filters, orderBy));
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

    public Object[] save(DynamicObjectCollection dynamicObjects) {
        return save(dynamicObjects.toArray(new DynamicObject[0]));
    }

    /** Writes the properties the objects hold onto their stored rows; the others stay. */
    public void update(DynamicObject[] dynamicObjects) {
        save(dynamicObjects);
    }

    public void updateOne(DynamicObject dynamicObject) {
        DataStore.save(entityName, dynamicObject);
    }

    public void delete(Object[] pks) {
        DataStore.delete(entityName, new QFilter[]{new QFilter("id", "in", pks)});
    }

    public int deleteByFilter(QFilter[] filters) {
        return DataStore.delete(entityName, filters);
    }
}
