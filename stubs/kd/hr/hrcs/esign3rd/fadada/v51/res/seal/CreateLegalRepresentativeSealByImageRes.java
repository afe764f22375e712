// Stand-in of the e-signature service client's legal representative seal creation response data: the verify id.
package kd.hr.hrcs.esign3rd.fadada.v51.res.seal;

public class CreateLegalRepresentativeSealByImageRes {

    private Long verifyId;

    public Long getVerifyId() {
        return verifyId;
    }

    public void setVerifyId(Long verifyId) {
        this.verifyId = verifyId;
    }
}
