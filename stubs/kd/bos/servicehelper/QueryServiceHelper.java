// Stand-in of the host platform's query service: flat rows from the in-memory store.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;

public final class QueryServiceHelper {

    private QueryServiceHelper() {
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters,
                                                String orderBy, int top) {
        List<DynamicObject> rows = DataStore.queryFlat(entityName, selectFields, filters, orderBy);
        DynamicObjectCollection collection = new DynamicObjectCollection(new DynamicObjectType(entityName), null);
        collection.addAll(top >= 0 && rows.size() > top ? rows.subList(0, top) : rows);
        return collection;
    }
}
