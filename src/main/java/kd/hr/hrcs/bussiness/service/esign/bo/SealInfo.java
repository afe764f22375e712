/*
 * Carries one seal's data into the seal create, delete, status and modify operations. It holds the
 * HR seal type code, the provider's company and seal ids, the image address, and the id of the
 * business record the seal belongs to.
 */
package kd.hr.hrcs.bussiness.service.esign.bo;

/**
 * 印章信息
 */
public class SealInfo {

    /**
     * 印章图片地址（图片文件服务）
     */
    private String picFileUrl;

    /**
     * HR印章类型编码
     */
    private String sealType;

    /**
     * 服务商企业id
     */
    private String openCorpId;

    private String sealName;

    /**
     * 关联业务数据id
     */
    private Long relDataId;

    /**
     * 服务商印章id
     */
    private Long sealId;

    private String sealStatus;

    public String getPicFileUrl() {
        return picFileUrl;
    }

    public void setPicFileUrl(String picFileUrl) {
        this.picFileUrl = picFileUrl;
    }

    /**
     * The HR type code, such as "5", is what SealTypeMappingEnum.findFddSealTypeEnum maps to a
     * provider category.
     */
    public String getSealType() {
        return sealType;
    }

    public void setSealType(String sealType) {
        this.sealType = sealType;
    }

    public String getOpenCorpId() {
        return openCorpId;
    }

    public void setOpenCorpId(String openCorpId) {
        this.openCorpId = openCorpId;
    }

    public String getSealName() {
        return sealName;
    }

    public void setSealName(String sealName) {
        this.sealName = sealName;
    }

    public Long getRelDataId() {
        return relDataId;
    }

    public void setRelDataId(Long relDataId) {
        this.relDataId = relDataId;
    }

    public Long getSealId() {
        return sealId;
    }

    public void setSealId(Long sealId) {
        this.sealId = sealId;
    }

    public String getSealStatus() {
        return sealStatus;
    }

    public void setSealStatus(String sealStatus) {
        this.sealStatus = sealStatus;
    }
}
