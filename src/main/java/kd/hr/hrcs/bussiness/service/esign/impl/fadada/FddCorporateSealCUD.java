/*
 * Creates, deletes, enables or disables, and renames corporate seals on a remote e-signature
 * service. Each operation builds a new SealClient over the inherited OpenApiClient, fetches an
 * access token, fills a request from SealInfo, and sends it either to FddSealMock when
 * isDevLocalEnv is set or through DealUtil.execute. Any exception during the call becomes an
 * invokeFail response with a localized message and a log entry. Creation first reads the seal
 * image from the image file service and Base64-encodes it. It then picks the legal-representative
 * or general path by the mapped category type, and on success derives a callback key from verifyId
 * and the serial number so the asynchronous result can be matched.
 */
package kd.hr.hrcs.bussiness.service.esign.impl.fadada;

import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRMD5Util;
import kd.hr.hrcs.bussiness.common.HrcsBusinessRes;
import kd.hr.hrcs.bussiness.service.esign.api.CorporateSealCUD;
import kd.hr.hrcs.bussiness.service.esign.bo.SealInfo;
import kd.hr.hrcs.bussiness.service.esign.impl.fadada.enu.SealTypeMappingEnum;
import kd.hr.hrcs.bussiness.service.esign.impl.fadada.mock.FddSealMock;
import kd.hr.hrcs.bussiness.service.esign.impl.fadada.util.DealUtil;
import kd.hr.hrcs.bussiness.service.esign.res.ResponseData;
import kd.hr.hrcs.bussiness.service.esign.util.CallBackUtil;
import kd.hr.hrcs.esign3rd.fadada.bean.base.BaseRes;
import kd.hr.hrcs.esign3rd.fadada.v51.client.OpenApiClient;
import kd.hr.hrcs.esign3rd.fadada.v51.client.SealClient;
import kd.hr.hrcs.esign3rd.fadada.v51.req.seal.CreateLegalRepresentativeSealByImageReq;
import kd.hr.hrcs.esign3rd.fadada.v51.req.seal.CreateSealByImageReq;
import kd.hr.hrcs.esign3rd.fadada.v51.req.seal.ModifySealReq;
import kd.hr.hrcs.esign3rd.fadada.v51.req.seal.SealDeleteReq;
import kd.hr.hrcs.esign3rd.fadada.v51.req.seal.SetSealStatusReq;
import kd.hr.hrcs.esign3rd.fadada.v51.res.seal.CreateLegalRepresentativeSealByImageRes;
import kd.hr.hrcs.esign3rd.fadada.v51.res.seal.CreateSealByImageRes;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * description: 法大大签署企业印章新增、删除、修改调用接口
 *
 * @see kd.hr.hrcs.bussiness.service.esign.bo
 */
public class FddCorporateSealCUD extends FddBaseService<FddConfig> implements CorporateSealCUD {

    private static final Log LOGGER = LogFactory.getLog(FddCorporateSealCUD.class);

    /**
     * @param openApiClient fdd openApiClient
     * @return kd.hr.hrcs.esign3rd.fadada.v51.client.SealClient
     */
    private SealClient getSealClient(OpenApiClient openApiClient){
        // A fresh client is built on every call and nothing is kept between calls, so each
        // operation uses whatever OpenApiClient it was handed.
        return new SealClient(openApiClient);
    }

    /**
     * description: 图片base64方式新增印章
     *
     * @param sealInfo: 印章信息
     * @return kd.hr.hrcs.bussiness.service.esign.res.ResponseData
     * @see kd.hr.hrcs.bussiness.service.esign.impl.fadada
     */
    @Override
    public ResponseData createSeal(SealInfo sealInfo) {
        OpenApiClient openApiClient = getOpenApiClient();
        FileService service = FileServiceFactory.getImageFileService();
        String sealPicBase64;
        try {
            // The whole image is read into memory before encoding, and try-with-resources closes
            // the stream even when reading fails.
            try (InputStream ins = service.getInputStream(sealInfo.getPicFileUrl())) {
                byte[] src = IOUtils.toByteArray(ins);
                LOGGER.info("image size={} url={}", src.length, sealInfo.getPicFileUrl());
                // base64 Encoding
                sealPicBase64 = Base64.getEncoder().encodeToString(src);
            }
        } catch (IOException e) {
            // A read failure is rethrown as KDBizException and stops createSeal. The remote-call
            // failures below are instead returned as failure responses.
            LOGGER.warn("Base64.getEncoder().encodeToString execution occurred exception", e.getMessage(), e);
            throw new KDBizException(e.getMessage());
        }
        SealClient sealClient = this.getSealClient(openApiClient);

        // The platform seal type is mapped to the remote category string. That string both selects
        // the branch below and is sent as the category on the general path.
        String sealType = SealTypeMappingEnum.findFddSealTypeEnum(sealInfo.getSealType()).getCategoryType();
        // 用印章图片新增法人章
        if (SealTypeMappingEnum.isLegalRepresentativeSeal(sealType)) {
            return this.createLegalRepresentativeSealByImage(sealInfo, sealPicBase64, openApiClient, sealClient);
        }
        // 印章图片新增印章
        return this.createSealByImage(sealInfo, sealPicBase64, openApiClient, sealClient, sealType);
    }

    /**
     * Sends the general image-based create request. A failed response is returned untouched. On
     * success the callback key and detail are attached to the same response, and a callback record
     * is stored against the seal's relDataId.
     */
    private ResponseData<BaseRes<CreateSealByImageRes>> createSealByImage(SealInfo sealInfo, String sealPicBase64,
                                                                          OpenApiClient openApiClient, SealClient sealClient, String sealType) {
        CreateSealByImageReq req = new CreateSealByImageReq();
        req.setAccessToken(getAccessToken(openApiClient));
        req.setOpenCorpId(sealInfo.getOpenCorpId());
        req.setSealName(sealInfo.getSealName());
        req.setCategoryType(sealType);
        req.setSealImage(sealPicBase64);
        // 定义客户端请求序列号
        String createSerialNo = "";
        req.setCreateSerialNo(createSerialNo);
        try {
            ResponseData responseData;
            // The isDevLocalEnv flag is inherited and routes to the mock, so no remote call is
            // made in that environment.
            if (isDevLocalEnv) {
                responseData = FddSealMock.createSealByImage(req, openApiClient);
            } else {
                responseData = DealUtil.execute("createSealByImage", req, () -> sealClient.createSealByImage(req), openApiClient);
            }
            // Returning early here keeps the cast and getVerifyId below for successful responses
            // only.
            if (responseData.isFail()) {
                return responseData;
            }
            BaseRes<CreateSealByImageRes> res = (BaseRes<CreateSealByImageRes>) responseData.getData();
            Long verifyId = res.getData().getVerifyId();
            // The key is built from the verifyId returned by the remote service together with the
            // serial number sent in the request. The detail string records that same pair for
            // tracing.
            String callBackKey = CallBackUtil.getSealCreateCallBackKey(verifyId, createSerialNo);
            responseData.setCallBackKey(callBackKey);
            responseData.setCallBackKeyDetail("verifyId=" + verifyId + " createSerialNo=" + createSerialNo);
            // A callback record is written only for a non-blank key. The record ties the key to
            // relDataId so a later callback can find the business record.
            if (StringUtils.isNotBlank(callBackKey)) {
                String callBackKeyDetail = responseData.getCallBackKeyDetail();
                CallBackUtil.insert(callBackKey, callBackKeyDetail, sealInfo.getRelDataId());
            }
            return responseData;
        } catch (Exception e) {
            // Failures in the cast, the null access or CallBackUtil also land here, so the caller
            // sees one generic failure and the cause is only in the log.
            ResponseData responseData = ResponseData.invokeFail(ResManager.loadKDString("印章新增失败，具体错误请查看日志。", HrcsBusinessRes.FddCorporateSealCUD_1.resId(), "hrmp-hrcs-business"));
            LOGGER.warn("invoke fdd createSealByImage execution occurred exception", e.getMessage(), e);
            return responseData;
        }
    }
    /**
     * Creates a legal-representative seal from the image, also sending the current user as the
     * open user id. Unlike the general path, the callback key here is an MD5 of the serial number
     * followed by verifyId (serial "S1" and verifyId 42 hash "S142"). That key is returned in a
     * new success response and is not stored through CallBackUtil.
     */
    private ResponseData<BaseRes<CreateLegalRepresentativeSealByImageRes>> createLegalRepresentativeSealByImage(
            SealInfo sealInfo, String sealPicBase64, OpenApiClient openApiClient, SealClient sealClient) {
        CreateLegalRepresentativeSealByImageReq req = new CreateLegalRepresentativeSealByImageReq();
        req.setAccessToken(getAccessToken(openApiClient));
        req.setOpenCorpId(sealInfo.getOpenCorpId());
        long currUserId = RequestContext.get().getCurrUserId();
        req.setOpenUserId(String.valueOf(currUserId));
        req.setSealName(sealInfo.getSealName());
        req.setSealImage(sealPicBase64);
        // 定义客户端请求序列号
        String createSerialNo = "";
        req.setCreateSerialNo(createSerialNo);
        // The open user id finally sent is the one set here from RequestContext.getOrCreate(),
        // replacing the value set a few lines above.
        req.setOpenUserId(String.valueOf(RequestContext.getOrCreate().getCurrUserId()));
        try {
            ResponseData responseData;
            if (isDevLocalEnv) {
                responseData = FddSealMock.createLegalRepresentativeSealByImage(req, openApiClient);
            } else {
                responseData = DealUtil.execute("createLegalRepresentativeSealByImage", req, () -> sealClient.createLegalRepresentativeSealByImage(req), openApiClient);
            }
            if (responseData.isFail()) {
                return responseData;
            }
            BaseRes<CreateLegalRepresentativeSealByImageRes> res = (BaseRes<CreateLegalRepresentativeSealByImageRes>) responseData.getData();
            // With no payload there is no verifyId, so the response comes back without a callback
            // key.
            if (ObjectUtils.isEmpty(res)) {
                return responseData;
            }
            CreateLegalRepresentativeSealByImageRes data = res.getData();
            Long verifyId = data.getVerifyId();
            String callBackKey = HRMD5Util.getMD5String(createSerialNo + verifyId);
            // The response is rebuilt rather than mutated, carrying the payload, the hashed key
            // and a readable detail string.
            return ResponseData.success(res, callBackKey, "verifyId=" + verifyId + " createSerialNo=" + createSerialNo);
        } catch (Exception e) {
            ResponseData responseData = ResponseData.invokeFail(ResManager.loadKDString("印章新增失败，具体错误请查看日志。", HrcsBusinessRes.FddCorporateSealCUD_1.resId(), "hrmp-hrcs-business"));
            LOGGER.warn("invoke fdd createLegalRepresentativeSealByImage execution occurred exception", e.getMessage(), e);
            return responseData;
        }
    }

    /**
     * description: 删除企业印章
     *
     * @param sealInfo: 印章信息
     * @return kd.hr.hrcs.bussiness.service.esign.res.ResponseData
     * @see kd.hr.hrcs.bussiness.service.esign.impl.fadada
     */
    @Override
    public ResponseData deleteSeal(SealInfo sealInfo) {
        // Removes a seal identified only by openCorpId and sealId. The remote response is returned
        // as is, and no local callback record is touched.
        OpenApiClient openApiClient = getOpenApiClient();
        SealClient sealClient = this.getSealClient(openApiClient);
        SealDeleteReq req = new SealDeleteReq();
        req.setAccessToken(getAccessToken(openApiClient));
        req.setOpenCorpId(sealInfo.getOpenCorpId());
        req.setSealId(sealInfo.getSealId());
        try {
            if (isDevLocalEnv) {
                return FddSealMock.deleteSeal(req, openApiClient);
            }
            // Whatever DealUtil.execute returns, success or failure, goes straight to the caller.
            return DealUtil.execute("deleteSeal", req, () -> sealClient.deleteSeal(req), openApiClient);
        } catch (Exception e) {
            ResponseData responseData = ResponseData.invokeFail(ResManager.loadKDString("印章删除失败，具体错误请查看日志。", HrcsBusinessRes.FddCorporateSealCUD_2.resId(), "hrmp-hrcs-business"));
            LOGGER.warn("invoke fdd deleteSeal execution occurred exception", e.getMessage(), e);
            return responseData;
        }
    }

    /**
     * description: 更新企业印章状态
     *
     * @param sealInfo: 印章信息
     * @return kd.hr.hrcs.bussiness.service.esign.res.ResponseData
     * @see kd.hr.hrcs.bussiness.service.esign.impl.fadada
     */
    @Override
    public ResponseData setSealStatus(SealInfo sealInfo) {
        // Sends the seal status from SealInfo unchanged, so the caller must supply a value the
        // remote service accepts.
        OpenApiClient openApiClient = getOpenApiClient();
        SealClient sealClient = this.getSealClient(openApiClient);

        SetSealStatusReq req = new SetSealStatusReq();
        req.setAccessToken(getAccessToken(openApiClient));
        req.setOpenCorpId(sealInfo.getOpenCorpId());
        req.setSealId(sealInfo.getSealId());
        req.setSealStatus(sealInfo.getSealStatus());
        try {
            if (isDevLocalEnv) {
                return FddSealMock.setSealStatus(req, openApiClient);
            }
            return DealUtil.execute("setSealStatus", req, () -> sealClient.setSealStatus(req), openApiClient);
        } catch (Exception e) {
            ResponseData responseData = ResponseData.invokeFail(ResManager.loadKDString("印章状态修改失败，具体错误请查看日志。", HrcsBusinessRes.FddCorporateSealCUD_3.resId(), "hrmp-hrcs-business"));
            LOGGER.warn("invoke fdd setSealStatus execution occurred exception", e.getMessage(), e);
            return responseData;
        }
    }

    /**
     * description: 修改企业印章
     *
     * @param sealInfo: 印章信息
     * @return kd.hr.hrcs.bussiness.service.esign.res.ResponseData
     * @see kd.hr.hrcs.bussiness.service.esign.impl.fadada
     */
    @Override
    public ResponseData modifySeal(SealInfo sealInfo) {
        // Only the seal name is changed; the image and type are not sent.
        OpenApiClient openApiClient = getOpenApiClient();
        SealClient sealClient = this.getSealClient(openApiClient);

        ModifySealReq req = new ModifySealReq();
        req.setAccessToken(getAccessToken(openApiClient));
        req.setOpenCorpId(sealInfo.getOpenCorpId());
        req.setSealId(sealInfo.getSealId());
        req.setSealName(sealInfo.getSealName());
        try {
            if (isDevLocalEnv) {
                return FddSealMock.modifySeal(req, openApiClient);
            }
            return DealUtil.execute("modifySeal", req, () -> sealClient.modifySeal(req), openApiClient);
        } catch (Exception e) {
            ResponseData responseData = ResponseData.invokeFail(ResManager.loadKDString("印章修改失败，具体错误请查看日志。", HrcsBusinessRes.FddCorporateSealCUD_4.resId(), "hrmp-hrcs-business"));
            LOGGER.warn("invoke fdd modifySeal execution occurred exception", e.getMessage(), e);
            return responseData;
        }
    }
}
