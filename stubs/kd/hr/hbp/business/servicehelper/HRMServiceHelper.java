// Stand-in of the HR base library's micro-service caller: calls a handler registered for cloud/app/service/method; an unknown service fails as the platform does.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public final class HRMServiceHelper {

    private static final Map<String, Function<Object[], Object>> HANDLERS = new ConcurrentHashMap<>();

    private static final List<String> INVOKED = new ArrayList<>();

    private HRMServiceHelper() {
    }

    public static void register(String cloud, String app, String serviceClass, String method,
                                Function<Object[], Object> handler) {
        HANDLERS.put(key(cloud, app, serviceClass, method), handler);
    }

    public static Object invokeBizService(String cloud, String app, String serviceClass, String method, Object... args) {
        return invoke("invokeBizService", cloud, app, serviceClass, method, args);
    }

    public static Object invokeService(String cloud, String app, String serviceClass, String method, Object... args) {
        return invoke("invokeService", cloud, app, serviceClass, method, args);
    }

    /** An HR service: one of the "hr" cloud. */
    public static Object invokeHRService(String app, String serviceClass, String method, Object... args) {
        return invoke("invokeHRService", "hr", app, serviceClass, method, args);
    }

    /** Each call asked, as "entry point:cloud/app/service/method". */
    public static synchronized List<String> getInvoked() {
        return new ArrayList<>(INVOKED);
    }

    private static Object invoke(String entry, String cloud, String app, String serviceClass, String method,
                                 Object[] args) {
        synchronized (HRMServiceHelper.class) {
            INVOKED.add(entry + ":" + key(cloud, app, serviceClass, method));
        }
        Function<Object[], Object> handler = HANDLERS.get(key(cloud, app, serviceClass, method));
        if (handler == null) {
            throw new KDException(new ErrorCode("bos.mservice.notfound", "Service not found: %s"),
                    key(cloud, app, serviceClass, method));
        }
        return handler.apply(args);
    }

    private static String key(String cloud, String app, String serviceClass, String method) {
        return cloud + "/" + app + "/" + serviceClass + "/" + method;
    }
}
