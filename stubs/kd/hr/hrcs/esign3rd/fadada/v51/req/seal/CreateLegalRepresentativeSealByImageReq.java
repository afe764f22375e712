// Stand-in of the e-signature service client's request to create a legal representative's seal from an image.
package kd.hr.hrcs.esign3rd.fadada.v51.req.seal;

import kd.hr.hrcs.esign3rd.fadada.bean.base.BaseReq;

public class CreateLegalRepresentativeSealByImageReq extends BaseReq {

    private String openCorpId;

    private String openUserId;

    private String sealName;

    private String sealImage;

    private String createSerialNo;

    public String getOpenCorpId() {
        return openCorpId;
    }

    public void setOpenCorpId(String openCorpId) {
        this.openCorpId = openCorpId;
    }

    public String getOpenUserId() {
        return openUserId;
    }

    public void setOpenUserId(String openUserId) {
        this.openUserId = openUserId;
    }

    public String getSealName() {
        return sealName;
    }

    public void setSealName(String sealName) {
        this.sealName = sealName;
    }

    public String getSealImage() {
        return sealImage;
    }

    public void setSealImage(String sealImage) {
        this.sealImage = sealImage;
    }

    public String getCreateSerialNo() {
        return createSerialNo;
    }

    public void setCreateSerialNo(String createSerialNo) {
        this.createSerialNo = createSerialNo;
    }
}
