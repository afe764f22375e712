// Stand-in of the host platform's text resources: gives the default text (formatted only when args are given), or it under each enabled language.
package kd.bos.dataentity.resource;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.service.InteServiceImpl;

public final class ResManager {

    private ResManager() {
    }

    public static String loadKDString(String text, String key, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }

    public static ILocaleString getLocaleString(String text, String key, String project) {
        LocaleString localeString = new LocaleString();
        for (EnabledLang enabledLang : new InteServiceImpl().getEnabledLang()) {
            localeString.put(enabledLang.getNumber(), text);
        }
        return localeString;
    }
}
