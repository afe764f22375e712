// Stand-in of the host platform's close callback: the plug-in class and action to call when a form closes.
package kd.bos.form;

import kd.bos.form.plugin.IFormPlugin;

public class CloseCallBack {

    private final String className;

    private final String actionId;

    public CloseCallBack(String className, String actionId) {
        this.className = className;
        this.actionId = actionId;
    }

    public CloseCallBack(IFormPlugin plugin, String actionId) {
        this(plugin.getClass().getName(), actionId);
    }

    public String getClassName() {
        return className;
    }

    public String getActionId() {
        return actionId;
    }
}
