package kd.hr.hrcs.bussiness.service.esign.api;

/**
 * 创建签署任务接口
 */
public interface InitiateSignTask {
}
