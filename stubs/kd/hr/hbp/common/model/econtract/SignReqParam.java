// Stand-in of the HR base library's e-contract sign request: contract, template, signer and org ids of one signing.
package kd.hr.hbp.common.model.econtract;

public class SignReqParam {

    private String contractNo;

    private String cloud;

    private String appNum;

    private Long businessId;

    private Long templateId;

    private Long templateTypeId;

    private Long fiorg;

    private Long lawEntityId;

    private Long naturalId;

    private Long candidateId;

    public String getContractNo() {
        return contractNo;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
    }

    public String getCloud() {
        return cloud;
    }

    public void setCloud(String cloud) {
        this.cloud = cloud;
    }

    public String getAppNum() {
        return appNum;
    }

    public void setAppNum(String appNum) {
        this.appNum = appNum;
    }

    public Long getBusinessId() {
        return businessId;
    }

    public void setBusinessId(Long businessId) {
        this.businessId = businessId;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    public Long getTemplateTypeId() {
        return templateTypeId;
    }

    public void setTemplateTypeId(Long templateTypeId) {
        this.templateTypeId = templateTypeId;
    }

    public Long getFiorg() {
        return fiorg;
    }

    public void setFiorg(Long fiorg) {
        this.fiorg = fiorg;
    }

    public Long getLawEntityId() {
        return lawEntityId;
    }

    public void setLawEntityId(Long lawEntityId) {
        this.lawEntityId = lawEntityId;
    }

    public Long getNaturalId() {
        return naturalId;
    }

    public void setNaturalId(Long naturalId) {
        this.naturalId = naturalId;
    }

    public Long getCandidateId() {
        return candidateId;
    }

    public void setCandidateId(Long candidateId) {
        this.candidateId = candidateId;
    }
}
