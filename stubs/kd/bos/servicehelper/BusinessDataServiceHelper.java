// Stand-in of the host platform's business-data service: new and loaded entity objects from the in-memory store.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;

public final class BusinessDataServiceHelper {

    private BusinessDataServiceHelper() {
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(new DynamicObjectType(entityName));
    }

    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters) {
        return DataStore.load(entityName, filters, null).toArray(new DynamicObject[0]);
    }
}
