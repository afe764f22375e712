/*
 * Everything needed to call the API behind one publisher data source. It holds the data source id,
 * API source id and type; the cloud, app and isv numbers; the service class and method that name
 * the call target; and the input parameters.
 */
package kd.hr.hrcs.common.model.perm.dyna;

import java.util.List;

/**
 * 数据源对应的API调用信息及其入参
 */
public class DynaApiInfo {

    private Long publisherDsId;

    private Long apiSourceId;

    private String type;

    private String cloudNumber;

    private String appNumber;

    private String isv;

    /**
     * serviceClass and method are plain strings; nothing here checks that they name an existing
     * class or method.
     */
    private String serviceClass;

    private String method;

    /**
     * Unlike most list fields in these models, this starts null rather than empty. It must be set
     * before a caller iterates over it or adds to it through the getter.
     */
    private List<DynaApiInParam> apiInParams;

    public Long getPublisherDsId() {
        return publisherDsId;
    }

    public void setPublisherDsId(Long publisherDsId) {
        this.publisherDsId = publisherDsId;
    }

    public Long getApiSourceId() {
        return apiSourceId;
    }

    public void setApiSourceId(Long apiSourceId) {
        this.apiSourceId = apiSourceId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCloudNumber() {
        return cloudNumber;
    }

    public void setCloudNumber(String cloudNumber) {
        this.cloudNumber = cloudNumber;
    }

    public String getAppNumber() {
        return appNumber;
    }

    public void setAppNumber(String appNumber) {
        this.appNumber = appNumber;
    }

    public String getIsv() {
        return isv;
    }

    public void setIsv(String isv) {
        this.isv = isv;
    }

    public String getServiceClass() {
        return serviceClass;
    }

    public void setServiceClass(String serviceClass) {
        this.serviceClass = serviceClass;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public List<DynaApiInParam> getApiInParams() {
        return apiInParams;
    }

    public void setApiInParams(List<DynaApiInParam> apiInParams) {
        this.apiInParams = apiInParams;
    }

    /**
     * Embeds apiInParams through the list's toString, which calls each DynaApiInParam.toString, so
     * the whole parameter list appears on one line; a null list prints as "null".
     */
    @Override
    public String toString() {
        return "DynaApiInfo{publisherDsId=" + publisherDsId + ", apiSourceId=" + apiSourceId + ", type=" + type
                + ", cloudNumber=" + cloudNumber + ", appNumber=" + appNumber + ", isv=" + isv
                + ", serviceClass=" + serviceClass + ", method=" + method + ", apiInParams=" + apiInParams + "}";
    }
}
