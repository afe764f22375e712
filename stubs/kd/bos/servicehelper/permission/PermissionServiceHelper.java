// Stand-in of the host platform's permission service: whether a stored user (bos_user) is an administrator.
package kd.bos.servicehelper.permission;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;

public final class PermissionServiceHelper {

    private PermissionServiceHelper() {
    }

    public static boolean isAdminUser(long userId) {
        List<DynamicObject> users = DataStore.load("bos_user", new QFilter[]{new QFilter("id", "=", userId)}, null);
        return !users.isEmpty() && users.get(0).getBoolean("isadmin");
    }
}
