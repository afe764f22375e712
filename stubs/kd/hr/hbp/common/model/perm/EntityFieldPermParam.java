// Stand-in of the HR base library's field permission of an assignment: app, entity, field, may read, may write.
package kd.hr.hbp.common.model.perm;

public class EntityFieldPermParam {

    private String appId;

    private String entityNumber;

    private String propKey;

    private Boolean canRead;

    private Boolean canWrite;

    private String fieldName;

    public EntityFieldPermParam() {
    }

    public EntityFieldPermParam(String appId, String entityNumber, String propKey, boolean canRead, boolean canWrite) {
        this.appId = appId;
        this.entityNumber = entityNumber;
        this.propKey = propKey;
        this.canRead = canRead;
        this.canWrite = canWrite;
    }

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

    /** Unboxes the flag: an unset flag (null) throws NullPointerException. */
    public boolean isCanRead() {
        return canRead;
    }

    public void setCanRead(Boolean canRead) {
        this.canRead = canRead;
    }

    public boolean isCanWrite() {
        return canWrite;
    }

    public void setCanWrite(Boolean canWrite) {
        this.canWrite = canWrite;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }
}
