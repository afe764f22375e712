// Stand-in of the host platform's save service: writes the properties an object holds onto its stored row.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.DataStore;

public final class SaveServiceHelper {

    private SaveServiceHelper() {
    }

    public static void update(DynamicObject dynamicObject) {
        DataStore.save(dynamicObject.getDynamicObjectType().getName(), dynamicObject);
    }

    public static void update(DynamicObject[] dynamicObjects) {
        for (DynamicObject dynamicObject : dynamicObjects) {
            update(dynamicObject);
        }
    }
}
