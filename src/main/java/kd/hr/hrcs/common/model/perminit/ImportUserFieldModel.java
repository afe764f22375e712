/*
 * Validated row of the field permission sheet: read and write rights of one user, role and org on
 * one property of a business object in an app. The rights are primitive booleans, so a row never
 * given them grants neither read nor write.
 */
package kd.hr.hrcs.common.model.perminit;

/**
 * 字段权限页签校验通过的一行
 */
public class ImportUserFieldModel extends ImportUserBaseModel {

    private String appId;

    private String entityNumber;

    private String propKey;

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

    public boolean isCanRead() {
        return canRead;
    }

    public void setCanRead(boolean canRead) {
        this.canRead = canRead;
    }

    public boolean isCanWrite() {
        return canWrite;
    }

    public void setCanWrite(boolean canWrite) {
        this.canWrite = canWrite;
    }
}
