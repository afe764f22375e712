/*
 * Root type for e-sign services that carry a typed provider configuration.
 */
package kd.hr.hrcs.bussiness.service.esign.api;

/**
 * 电子签服务基类，服务工厂按实现类的泛型参数确定配置类型
 */
public abstract class BaseService<C extends Config> {

    public abstract void setConfig(C config);

    public abstract C getConfig();
}
