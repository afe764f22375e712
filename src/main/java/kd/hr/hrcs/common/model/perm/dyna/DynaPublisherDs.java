/*
 * Settings of one publisher data source: its id and number, which kind of source it is, the API
 * source id and type for API sources, and the entity number for entity sources.
 */
package kd.hr.hrcs.common.model.perm.dyna;

/**
 * 发布数据源：实体来源（"1"）或API来源（"2"）
 */
public class DynaPublisherDs {

    private Long id;

    private String number;

    /**
     * Holds the kind code as a string. Nothing here checks that it is one of the two documented
     * codes or ties it to which other fields are filled.
     */
    private String sourceClassify;

    /**
     * Stays null for a source that never sets it.
     */
    private Long apiSourceId;

    private String apiType;

    private String entityNumber;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getSourceClassify() {
        return sourceClassify;
    }

    public void setSourceClassify(String sourceClassify) {
        this.sourceClassify = sourceClassify;
    }

    public Long getApiSourceId() {
        return apiSourceId;
    }

    public void setApiSourceId(Long apiSourceId) {
        this.apiSourceId = apiSourceId;
    }

    public String getApiType() {
        return apiType;
    }

    public void setApiType(String apiType) {
        this.apiType = apiType;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }
}
