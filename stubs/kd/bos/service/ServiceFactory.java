// Stand-in of the host platform's service locator: services by interface (the operation-log service kept in memory); an unknown one fails.
package kd.bos.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.log.api.ILogService;
import kd.bos.log.api.KeptLogService;

public final class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    static {
        SERVICES.put(ILogService.class, new KeptLogService());
    }

    private ServiceFactory() {
    }

    public static <T> void register(Class<T> type, T service) {
        SERVICES.put(type, service);
    }

    public static <T> T getService(Class<T> type) {
        Object service = SERVICES.get(type);
        if (service == null) {
            throw new KDException(new ErrorCode("bos.service.notfound", "Service not found: %s"), type.getName());
        }
        return type.cast(service);
    }
}
