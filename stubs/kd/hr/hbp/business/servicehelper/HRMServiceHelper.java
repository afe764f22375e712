// Stand-in of the HR base library's micro-service caller: calls a handler registered for cloud/app/service/method; an unknown service fails as the platform does.
package kd.hr.hbp.business.servicehelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public final class HRMServiceHelper {

    private static final Map<String, Function<Object[], Object>> HANDLERS = new ConcurrentHashMap<>();

    private HRMServiceHelper() {
    }

    public static void register(String cloud, String app, String serviceClass, String method,
                                Function<Object[], Object> handler) {
        HANDLERS.put(key(cloud, app, serviceClass, method), handler);
    }

    public static Object invokeBizService(String cloud, String app, String serviceClass, String method, Object... args) {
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
