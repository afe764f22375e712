// Stand-in of the host platform's multi-language text; getLocaleValue gives the current language's text.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;

import kd.bos.context.RequestContext;

public class LocaleString extends LinkedHashMap<String, String> implements ILocaleString {

    private static final long serialVersionUID = 1L;

    public LocaleString() {
    }

    public LocaleString(String text) {
        put(RequestContext.get().getLang().name(), text);
    }

    @Override
    public String getLocaleValue() {
        String text = get(RequestContext.get().getLang().name());
        if (text == null) {
            text = get("zh_CN");
        }
        return text == null && !isEmpty() ? values().iterator().next() : text;
    }

    public String getLocaleValue_zh_CN() {
        return get("zh_CN");
    }

    @Override
    public String toString() {
        String text = getLocaleValue();
        return text == null ? "" : text;
    }
}
