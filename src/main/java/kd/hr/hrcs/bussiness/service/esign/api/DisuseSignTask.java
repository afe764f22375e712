package kd.hr.hrcs.bussiness.service.esign.api;

/**
 * 解除签署任务接口
 */
public interface DisuseSignTask {
}
