// Stand-in of the host platform's permission settings and checks: validity-time and permission-log switches, super users and app numbers read from the store.
package kd.bos.permission.cache.util;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;

public final class PermCommonUtil {

    private static boolean enableValidateTime = Boolean.parseBoolean(
            System.getProperty("perm.enableValidateTime", "true"));

    private static boolean enablePermLog = Boolean.parseBoolean(System.getProperty("perm.enablePermLog", "true"));

    private PermCommonUtil() {
    }

    public static boolean isEnableValidateTime() {
        return enableValidateTime;
    }

    public static void setEnableValidateTime(boolean enable) {
        enableValidateTime = enable;
    }

    public static boolean isEnablePermLog() {
        return enablePermLog;
    }

    public static void setEnablePermLog(boolean enable) {
        enablePermLog = enable;
    }

    /** Whether the stored user (bos_user) is the platform's built-in super user. */
    public static boolean isCosmicUser(long userId) {
        List<DynamicObject> users = DataStore.load("bos_user", new QFilter[]{new QFilter("id", "=", userId)}, null);
        return !users.isEmpty() && users.get(0).getBoolean("issuperuser");
    }

    /** The id of the app (bos_bizapp) with this number; a text that is no app number is taken as an id already. */
    public static String getAppIdFromSuspectedAppNum(String appNum) {
        List<DynamicObject> apps = DataStore.load("bos_bizapp", new QFilter[]{new QFilter("number", "=", appNum)}, null);
        return apps.isEmpty() ? appNum : apps.get(0).getString("id");
    }
}
