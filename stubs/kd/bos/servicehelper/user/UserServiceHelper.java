// Stand-in of the host platform's user service: a user's main org is the dpt of the first non-part-time row of its bos_user entryentity.
package kd.bos.servicehelper.user;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;

public final class UserServiceHelper {

    private UserServiceHelper() {
    }

    /** One map user id -> main org id per user that has a main org. */
    public static List<Map<Long, Long>> getUserMainOrgId(List<Long> userIds) {
        List<Map<Long, Long>> result = new ArrayList<>();
        for (DynamicObject user : DataStore.load("bos_user", new QFilter[]{new QFilter("id", "in", userIds)}, null)) {
            for (DynamicObject position : user.getDynamicObjectCollection("entryentity")) {
                if (!position.getBoolean("ispartjob")) {
                    result.add(Collections.singletonMap(user.getLong("id"), position.getLong("dpt.id")));
                    break;
                }
            }
        }
        return result;
    }
}
