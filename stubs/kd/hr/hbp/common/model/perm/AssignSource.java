// Stand-in of the HR base library's role-assignment source: operation, page, source type, init record, scheme and relation ids.
package kd.hr.hbp.common.model.perm;

public class AssignSource {

    private String obType;

    private String pageSource;

    private String sourceType;

    private Long initRecordId;

    private Long schemeId;

    private String schemeName;

    private Long relateId;

    private Long beforeRelateId;

    private String otherInfo;

    public String getObType() {
        return obType;
    }

    public void setObType(String obType) {
        this.obType = obType;
    }

    public String getPageSource() {
        return pageSource;
    }

    public void setPageSource(String pageSource) {
        this.pageSource = pageSource;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public Long getInitRecordId() {
        return initRecordId;
    }

    public void setInitRecordId(Long initRecordId) {
        this.initRecordId = initRecordId;
    }

    public Long getSchemeId() {
        return schemeId;
    }

    public void setSchemeId(Long schemeId) {
        this.schemeId = schemeId;
    }

    public String getSchemeName() {
        return schemeName;
    }

    public void setSchemeName(String schemeName) {
        this.schemeName = schemeName;
    }

    public Long getRelateId() {
        return relateId;
    }

    public void setRelateId(Long relateId) {
        this.relateId = relateId;
    }

    public Long getBeforeRelateId() {
        return beforeRelateId;
    }

    public void setBeforeRelateId(Long beforeRelateId) {
        this.beforeRelateId = beforeRelateId;
    }

    public String getOtherInfo() {
        return otherInfo;
    }

    public void setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
    }
}
