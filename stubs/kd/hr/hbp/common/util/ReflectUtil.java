// Stand-in of the HR base library's reflection helper: creates an object of a named class, or null when it cannot.
package kd.hr.hbp.common.util;

import java.lang.reflect.Constructor;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public final class ReflectUtil {

    private static final Log LOGGER = LogFactory.getLog(ReflectUtil.class);

    private ReflectUtil() {
    }

    public static Object newInstance(String className) {
        return newInstance(className, new Object[0]);
    }

    /** Uses the public constructor whose parameters take the given arguments. */
    public static Object newInstance(String className, Object... args) {
        try {
            for (Constructor<?> constructor : Class.forName(className).getConstructors()) {
                Class<?>[] types = constructor.getParameterTypes();
                if (types.length == args.length && accepts(types, args)) {
                    return constructor.newInstance(args);
                }
            }
            LOGGER.warn("no constructor of {} takes the given arguments", className);
        } catch (Exception | LinkageError e) {
            LOGGER.warn("cannot create an instance of {}: {}", className, e);
        }
        return null;
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        for (int i = 0; i < types.length; i++) {
            if (args[i] != null && !types[i].isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
