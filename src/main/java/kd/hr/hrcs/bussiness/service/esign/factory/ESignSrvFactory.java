/*
 * Defines what an e-sign provider integration must supply: its configuration plus one accessor for
 * each service interface. These cover company authorization, seal management, starting, querying,
 * reminding, cancelling and voiding sign tasks, file download and callbacks. Subclasses build
 * these services and keep instances in serviceMap keyed by interface name, so repeated calls for
 * one interface can return the same object.
 */
package kd.hr.hrcs.bussiness.service.esign.factory;

import java.util.HashMap;
import java.util.Map;

import kd.hr.hrcs.bussiness.service.esign.api.AcrossCorporateAuth;
import kd.hr.hrcs.bussiness.service.esign.api.BatchInitiateSignTask;
import kd.hr.hrcs.bussiness.service.esign.api.CallBackEvent;
import kd.hr.hrcs.bussiness.service.esign.api.CancelSignTask;
import kd.hr.hrcs.bussiness.service.esign.api.Config;
import kd.hr.hrcs.bussiness.service.esign.api.CorpSignTask;
import kd.hr.hrcs.bussiness.service.esign.api.CorporateAuth;
import kd.hr.hrcs.bussiness.service.esign.api.CorporateSealCUD;
import kd.hr.hrcs.bussiness.service.esign.api.CorporateSealQuery;
import kd.hr.hrcs.bussiness.service.esign.api.DisuseSignTask;
import kd.hr.hrcs.bussiness.service.esign.api.DownLoadSignFile;
import kd.hr.hrcs.bussiness.service.esign.api.InitiateSignTask;
import kd.hr.hrcs.bussiness.service.esign.api.ObtainSignLink;
import kd.hr.hrcs.bussiness.service.esign.api.QuerySignTask;
import kd.hr.hrcs.bussiness.service.esign.api.RemindSignTask;

/**
 * 电子签服务工厂：一个服务商集成应用的各项服务
 */
public abstract class ESignSrvFactory {

    /**
     * 已创建的服务实例与配置，按接口名缓存
     */
    protected final Map<String, Object> serviceMap = new HashMap<>(16);

    /**
     * Configuration shared by the services this factory hands out.
     */
    public abstract Config getConfig();

    public abstract AcrossCorporateAuth getAcrossCorporateAuth();

    public abstract CorporateSealQuery getCorporateSealQuery();

    /**
     * The seal create, delete, status and modify calls each take a SealInfo and return a
     * ResponseData.
     */
    public abstract CorporateSealCUD getCorporateSealCUD();

    public abstract CorporateAuth getCorporateAuth();

    public abstract InitiateSignTask getInitiateSignTask();

    public abstract ObtainSignLink getObtainSignLink();

    public abstract CorpSignTask getCorpSignTask();

    public abstract QuerySignTask getQuerySignTask();

    public abstract RemindSignTask getRemindSignTask();

    public abstract DownLoadSignFile getDownLoadSignFile();

    public abstract BatchInitiateSignTask getBatchInitiateSignTask();

    public abstract CancelSignTask getCancelSignTask();

    public abstract DisuseSignTask getDisuseSignTask();

    public abstract CallBackEvent getCallBackEvent();
}
