package kd.hr.hrcs.bussiness.service.esign.api;

/**
 * 获取签署状态接口
 */
public interface QuerySignTask {
}
