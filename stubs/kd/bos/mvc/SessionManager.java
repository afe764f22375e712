// Stand-in of the host platform's session: the open form views by page id.
package kd.bos.mvc;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IFormView;

public class SessionManager {

    private static final SessionManager CURRENT = new SessionManager();

    private final Map<String, IFormView> views = new HashMap<>();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    public void addView(IFormView view) {
        views.put(view.getPageId(), view);
    }

    public void removeView(String pageId) {
        views.remove(pageId);
    }

    public IFormView getViewNoPlugin(String pageId) {
        return views.get(pageId);
    }
}
