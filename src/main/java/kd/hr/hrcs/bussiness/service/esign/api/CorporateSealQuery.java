package kd.hr.hrcs.bussiness.service.esign.api;

/**
 * 企业印章查询接口
 */
public interface CorporateSealQuery {
}
