// Stand-in of the host platform's request context: current user, org and language, set by a run or a test.
package kd.bos.context;

import kd.bos.lang.Lang;

public class RequestContext {

    private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);

    private long currUserId;

    private long orgId;

    private Lang lang = Lang.zh_CN;

    public static RequestContext get() {
        return CURRENT.get();
    }

    public static RequestContext getOrCreate() {
        return CURRENT.get();
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public String getUserId() {
        return String.valueOf(currUserId);
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public Lang getLang() {
        return lang;
    }

    public void setLang(Lang lang) {
        this.lang = lang;
    }
}
