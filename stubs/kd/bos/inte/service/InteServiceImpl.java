// Stand-in of the host platform's language service: the enabled languages are the inte_enabledlang rows (number), else the context's language.
package kd.bos.inte.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.inte.api.EnabledLang;
import kd.bos.orm.store.DataStore;

public class InteServiceImpl {

    public List<EnabledLang> getEnabledLang() {
        List<EnabledLang> enabledLangs = new ArrayList<>();
        for (DynamicObject row : DataStore.queryFlat("inte_enabledlang", "number", null, null)) {
            enabledLangs.add(new EnabledLang(row.getString("number")));
        }
        if (enabledLangs.isEmpty()) {
            enabledLangs.add(new EnabledLang(RequestContext.get().getLang().name()));
        }
        return enabledLangs;
    }
}
