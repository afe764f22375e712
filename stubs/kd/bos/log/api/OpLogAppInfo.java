// Stand-in of the host platform's operation-log entry: operation key and name, business object, app, user, status, description.
package kd.bos.log.api;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

public class OpLogAppInfo {

    private String opKey;

    private String opName;

    private String bizObjID;

    private String bizAppID;

    private long userID;

    private String status;

    private String opDescription;

    public void setOpName(String opKey, String opName) {
        this.opKey = opKey;
        this.opName = opName;
    }

    public void setOpName(String opKey, MultiLangEnumBridge opName) {
        this.opKey = opKey;
        this.opName = opName == null ? null : opName.loadKDString();
    }

    public String getOpKey() {
        return opKey;
    }

    public String getOpName() {
        return opName;
    }

    public String getBizObjID() {
        return bizObjID;
    }

    public void setBizObjID(String bizObjID) {
        this.bizObjID = bizObjID;
    }

    public String getBizAppID() {
        return bizAppID;
    }

    public void setBizAppID(String bizAppID) {
        this.bizAppID = bizAppID;
    }

    public long getUserID() {
        return userID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOpDescription() {
        return opDescription;
    }

    public void setOpDescription(String opDescription) {
        this.opDescription = opDescription;
    }
}
