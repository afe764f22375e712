/*
 * Stands in for the Fadada seal calls during local runs. Each method ignores its request and
 * client and returns a successful ResponseData wrapping a BaseRes with the success code, so
 * callers take the same path they take after a real success.
 */
package kd.hr.hrcs.bussiness.service.esign.impl.fadada.mock;

import kd.bos.orm.ORM;
import kd.hr.hrcs.bussiness.service.esign.res.ResponseData;
import kd.hr.hrcs.esign3rd.fadada.bean.base.BaseRes;
import kd.hr.hrcs.esign3rd.fadada.v51.client.OpenApiClient;
import kd.hr.hrcs.esign3rd.fadada.v51.req.seal.CreateLegalRepresentativeSealByImageReq;
import kd.hr.hrcs.esign3rd.fadada.v51.req.seal.CreateSealByImageReq;
import kd.hr.hrcs.esign3rd.fadada.v51.req.seal.ModifySealReq;
import kd.hr.hrcs.esign3rd.fadada.v51.req.seal.SealDeleteReq;
import kd.hr.hrcs.esign3rd.fadada.v51.req.seal.SetSealStatusReq;
import kd.hr.hrcs.esign3rd.fadada.v51.res.seal.CreateLegalRepresentativeSealByImageRes;
import kd.hr.hrcs.esign3rd.fadada.v51.res.seal.CreateSealByImageRes;

/**
 * 本地开发环境的法大大印章服务模拟：应答成功，新增印章给出新的校验id
 */
public class FddSealMock {

    private FddSealMock() {
    }

    public static ResponseData createSealByImage(CreateSealByImageReq req, OpenApiClient openApiClient) {
        CreateSealByImageRes data = new CreateSealByImageRes();
        // The verify id comes from the platform's id generator for hrcs_esignseal, so repeated
        // creates each get a distinct verify id.
        data.setVerifyId(ORM.create().genLongId("hrcs_esignseal"));
        return ResponseData.success(successRes(data));
    }

    public static ResponseData createLegalRepresentativeSealByImage(CreateLegalRepresentativeSealByImageReq req,
                                                                    OpenApiClient openApiClient) {
        CreateLegalRepresentativeSealByImageRes data = new CreateLegalRepresentativeSealByImageRes();
        // Legal-representative seals get their verify id the same way.
        data.setVerifyId(ORM.create().genLongId("hrcs_esignseal"));
        return ResponseData.success(successRes(data));
    }

    public static ResponseData deleteSeal(SealDeleteReq req, OpenApiClient openApiClient) {
        // Delete, status and modify return no data, only the success code.
        return ResponseData.success(successRes(null));
    }

    public static ResponseData setSealStatus(SetSealStatusReq req, OpenApiClient openApiClient) {
        return ResponseData.success(successRes(null));
    }

    public static ResponseData modifySeal(ModifySealReq req, OpenApiClient openApiClient) {
        return ResponseData.success(successRes(null));
    }

    /**
     * Builds the response envelope shared by every mock, using the code that FddMock defines as
     * success.
     */
    private static <T> BaseRes<T> successRes(T data) {
        BaseRes<T> res = new BaseRes<>();
        res.setCode(FddMock.SUCCESS_CODE);
        res.setData(data);
        return res;
    }
}
