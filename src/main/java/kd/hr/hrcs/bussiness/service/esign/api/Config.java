package kd.hr.hrcs.bussiness.service.esign.api;

/**
 * 电子签服务商配置，由服务工厂以 ESignAppInfo 构造
 */
public interface Config {

    /**
     * 按集成应用信息初始化服务商客户端
     */
    Object initConfig();
}
