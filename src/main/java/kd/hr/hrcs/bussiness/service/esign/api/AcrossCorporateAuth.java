package kd.hr.hrcs.bussiness.service.esign.api;

/**
 * 跨企业授权接口
 */
public interface AcrossCorporateAuth {
}
