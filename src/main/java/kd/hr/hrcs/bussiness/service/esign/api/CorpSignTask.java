package kd.hr.hrcs.bussiness.service.esign.api;

/**
 * 企业签署接口
 */
public interface CorpSignTask {
}
