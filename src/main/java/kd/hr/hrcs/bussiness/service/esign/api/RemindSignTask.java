package kd.hr.hrcs.bussiness.service.esign.api;

/**
 * 催办签署任务接口
 */
public interface RemindSignTask {
}
