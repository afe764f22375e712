// Stand-in of the HR base library's extension-point proxy: the extensions of the type are found with java.util.ServiceLoader; with none, the default one (if given) answers.
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;
import java.util.function.Function;

public class HRPluginProxy<T> {

    private final T defaultExtension;

    private final Class<T> type;

    public HRPluginProxy(T defaultExtension, Class<T> type, String extPointName, Object filter) {
        this.defaultExtension = defaultExtension;
        this.type = type;
    }

    /** Calls every extension and gives their answers in order. */
    public <R> List<R> callReplace(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        for (T extension : ServiceLoader.load(type)) {
            results.add(call.apply(extension));
        }
        if (results.isEmpty() && defaultExtension != null) {
            results.add(call.apply(defaultExtension));
        }
        return results;
    }
}
