// Stand-in of the HR base library's e-contract sign response: the contract number and the hand-sign link.
package kd.hr.hbp.common.model.econtract;

public class SignRespParam {

    private final String contractNo;

    private String handSignUrl;

    public SignRespParam(String contractNo) {
        this.contractNo = contractNo;
    }

    public String getContractNo() {
        return contractNo;
    }

    public String getHandSignUrl() {
        return handSignUrl;
    }

    public void setHandSignUrl(String handSignUrl) {
        this.handSignUrl = handSignUrl;
    }
}
