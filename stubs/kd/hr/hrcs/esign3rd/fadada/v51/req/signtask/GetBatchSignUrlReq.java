// Stand-in of the e-signature service client's batch sign link request.
package kd.hr.hrcs.esign3rd.fadada.v51.req.signtask;

import java.util.List;

import kd.hr.hrcs.esign3rd.fadada.bean.base.BaseReq;

public class GetBatchSignUrlReq extends BaseReq {

    private List<String> signTaskIds;

    private String accountName;

    private String redirectUrl;

    private Boolean signAllTasks;

    private String idType;

    public List<String> getSignTaskIds() {
        return signTaskIds;
    }

    public void setSignTaskIds(List<String> signTaskIds) {
        this.signTaskIds = signTaskIds;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public Boolean getSignAllTasks() {
        return signAllTasks;
    }

    public void setSignAllTasks(Boolean signAllTasks) {
        this.signAllTasks = signAllTasks;
    }

    public String getIdType() {
        return idType;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }
}
