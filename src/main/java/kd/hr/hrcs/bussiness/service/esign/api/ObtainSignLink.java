package kd.hr.hrcs.bussiness.service.esign.api;

/**
 * 获取签署链接接口
 */
public interface ObtainSignLink {
}
