// Stand-in of the host platform's form show parameter: form id, caption, custom params and a new page id.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FormShowParameter {

    private final String pageId = UUID.randomUUID().toString();

    private final OpenStyle openStyle = new OpenStyle();

    private final Map<String, Object> customParams = new HashMap<>();

    private String formId;

    private String caption;

    private String appId;

    private CloseCallBack closeCallBack;

    public String getPageId() {
        return pageId;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }
}
