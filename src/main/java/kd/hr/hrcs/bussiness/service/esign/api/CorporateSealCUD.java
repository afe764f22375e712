package kd.hr.hrcs.bussiness.service.esign.api;

import kd.hr.hrcs.bussiness.service.esign.bo.SealInfo;
import kd.hr.hrcs.bussiness.service.esign.res.ResponseData;

/**
 * 企业印章增删改接口
 */
public interface CorporateSealCUD {

    /**
     * 新增印章
     */
    ResponseData createSeal(SealInfo sealInfo);

    /**
     * 删除印章
     */
    ResponseData deleteSeal(SealInfo sealInfo);

    /**
     * 启用/停用印章
     */
    ResponseData setSealStatus(SealInfo sealInfo);

    /**
     * 修改印章
     */
    ResponseData modifySeal(SealInfo sealInfo);
}
