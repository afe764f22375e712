// Stand-in of the e-signature service client for corporate seals: create, delete, enable/disable, rename at the local service.
package kd.hr.hrcs.esign3rd.fadada.v51.client;

import kd.hr.hrcs.esign3rd.fadada.bean.base.BaseRes;
import kd.hr.hrcs.esign3rd.fadada.v51.req.seal.CreateLegalRepresentativeSealByImageReq;
import kd.hr.hrcs.esign3rd.fadada.v51.req.seal.CreateSealByImageReq;
import kd.hr.hrcs.esign3rd.fadada.v51.req.seal.ModifySealReq;
import kd.hr.hrcs.esign3rd.fadada.v51.req.seal.SealDeleteReq;
import kd.hr.hrcs.esign3rd.fadada.v51.req.seal.SetSealStatusReq;
import kd.hr.hrcs.esign3rd.fadada.v51.res.seal.CreateLegalRepresentativeSealByImageRes;
import kd.hr.hrcs.esign3rd.fadada.v51.res.seal.CreateSealByImageRes;

/**
 * In this stub each call goes to LocalService rather than to the e-signature service; creations
 * take the verify id from element 1 of the LocalService result, and a missing or blank openUserId
 * or sealName, or a status other than enable or disable, is refused before LocalService is called.
 */
public class SealClient {

    private static final String LEGAL_REPRESENTATIVE_SEAL = "legal_representative_seal";

    public SealClient(OpenApiClient openApiClient) {
        // the local service needs nothing of the connection beyond the token each request carries
    }

    public BaseRes<CreateSealByImageRes> createSealByImage(CreateSealByImageReq req) {
        BaseRes<Long[]> res = LocalService.createSeal(req.getAccessToken(), req.getOpenCorpId(), null,
                req.getSealName(), req.getCategoryType(), req.getSealImage());
        CreateSealByImageRes data = null;
        if (res.isSuccess()) {
            data = new CreateSealByImageRes();
            data.setVerifyId(res.getData()[1]);
        }
        return LocalService.result(res, data);
    }

    public BaseRes<CreateLegalRepresentativeSealByImageRes> createLegalRepresentativeSealByImage(
            CreateLegalRepresentativeSealByImageReq req) {
        if (req.getOpenUserId() == null || req.getOpenUserId().trim().isEmpty()) {
            return LocalService.fail("openUserId is required");
        }
        BaseRes<Long[]> res = LocalService.createSeal(req.getAccessToken(), req.getOpenCorpId(), req.getOpenUserId(),
                req.getSealName(), LEGAL_REPRESENTATIVE_SEAL, req.getSealImage());
        CreateLegalRepresentativeSealByImageRes data = null;
        if (res.isSuccess()) {
            data = new CreateLegalRepresentativeSealByImageRes();
            data.setVerifyId(res.getData()[1]);
        }
        return LocalService.result(res, data);
    }

    public BaseRes<Void> deleteSeal(SealDeleteReq req) {
        return LocalService.updateSeal(req.getAccessToken(), req.getOpenCorpId(), req.getSealId(), null, null, true);
    }

    public BaseRes<Void> setSealStatus(SetSealStatusReq req) {
        if (!"enable".equals(req.getSealStatus()) && !"disable".equals(req.getSealStatus())) {
            return LocalService.fail("sealStatus must be enable or disable");
        }
        return LocalService.updateSeal(req.getAccessToken(), req.getOpenCorpId(), req.getSealId(), null,
                req.getSealStatus(), false);
    }

    public BaseRes<Void> modifySeal(ModifySealReq req) {
        if (req.getSealName() == null || req.getSealName().trim().isEmpty()) {
            return LocalService.fail("sealName is required");
        }
        return LocalService.updateSeal(req.getAccessToken(), req.getOpenCorpId(), req.getSealId(), req.getSealName(),
                null, false);
    }
}
