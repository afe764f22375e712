// Stand-in of the host platform's page cache: a map of texts; saveChanges counts the saves.
package kd.bos.mvc.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IPageCache;

public class PageCache implements IPageCache {

    private final Map<String, String> values = new HashMap<>();

    private int savedChanges;

    @Override
    public String get(String key) {
        return values.get(key);
    }

    @Override
    public void put(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void remove(String key) {
        values.remove(key);
    }

    @Override
    public void saveChanges() {
        savedChanges++;
    }

    public int getSavedChanges() {
        return savedChanges;
    }
}
