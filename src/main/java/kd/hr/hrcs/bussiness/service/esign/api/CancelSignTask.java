package kd.hr.hrcs.bussiness.service.esign.api;

/**
 * 撤销签署任务接口
 */
public interface CancelSignTask {
}
