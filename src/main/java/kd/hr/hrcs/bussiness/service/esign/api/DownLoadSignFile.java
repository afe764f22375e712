package kd.hr.hrcs.bussiness.service.esign.api;

/**
 * 合同预览/下载接口
 */
public interface DownLoadSignFile {
}
