package kd.hr.hrcs.bussiness.service.esign.api;

/**
 * 企业授权接口
 */
public interface CorporateAuth {
}
