// Stand-in of the host platform's system parameters: an app's parameters for an org, read from the store's "bos_appparameter" rows.
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.AppParam;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;

public final class SystemParamServiceHelper {

    private SystemParamServiceHelper() {
    }

    /** The parameters (every property but id, appid and org) of the app and org, or null when none are kept. */
    public static Map<String, Object> loadAppParameterFromCache(AppParam appParam) {
        List<DynamicObject> rows = DataStore.load("bos_appparameter", new QFilter[]{
                new QFilter("appid", "=", appParam.getAppId()), new QFilter("org", "=", appParam.getOrgId())}, null);
        if (rows.isEmpty()) {
            return null;
        }
        Map<String, Object> params = new HashMap<>(rows.get(0).getValues());
        params.remove("id");
        params.remove("appid");
        params.remove("org");
        return params;
    }
}
