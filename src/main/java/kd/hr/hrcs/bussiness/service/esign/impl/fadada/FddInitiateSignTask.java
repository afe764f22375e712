package kd.hr.hrcs.bussiness.service.esign.impl.fadada;

import kd.hr.hrcs.bussiness.service.esign.api.InitiateSignTask;

/**
 * 法大大创建签署任务。服务工厂由本类的泛型父类 FddBaseService<FddConfig> 确定法大大的配置类型 FddConfig。
 */
public class FddInitiateSignTask extends FddBaseService<FddConfig> implements InitiateSignTask {
}
