/*
 * Log record of one field permission: which field of which business object in which app, its
 * display name, and whether the role may read or write it.
 */
package kd.hr.hrcs.common.constants.perm.log;

/**
 * 字段权限：应用、业务对象、字段、字段名称、可查看、可编辑
 */
public class FieldPermLogModel {

    private String appId;

    private String entityNumber;

    private String propKey;

    private String fieldName;

    /**
     * canRead and canWrite are primitives, so both default to false. A record built without
     * setting them therefore shows a field that is neither readable nor writable.
     */
    private boolean canRead;

    private boolean canWrite;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getPropKey() {
        return propKey;
    }

    public void setPropKey(String propKey) {
        this.propKey = propKey;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public boolean getCanRead() {
        return canRead;
    }

    public void setCanRead(boolean canRead) {
        this.canRead = canRead;
    }

    public boolean getCanWrite() {
        return canWrite;
    }

    public void setCanWrite(boolean canWrite) {
        this.canWrite = canWrite;
    }
}
