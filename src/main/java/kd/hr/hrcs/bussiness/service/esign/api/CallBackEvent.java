package kd.hr.hrcs.bussiness.service.esign.api;

/**
 * 回调事件接口
 */
public interface CallBackEvent {
}
