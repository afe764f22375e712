/*
 * Builds and caches the e-signature service implementations for one provider and corporate
 * configuration. Each getter goes through getInstance, which looks up the implementation class
 * name registered for the service's interface in instanceMap. It creates that class by reflection,
 * injects the shared Config and stores the object in the inherited serviceMap, so later calls
 * reuse it. getConfig derives the Config class from the generic type argument of the registered
 * sign-task initiation implementation, builds it from eSignAppInfo and caches it in the same map.
 */
package kd.hr.hrcs.bussiness.service.esign.factory;

import java.lang.reflect.ParameterizedType;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.util.ReflectUtil;
import kd.hr.hrcs.bussiness.common.HrcsBusinessRes;
import kd.hr.hrcs.bussiness.service.esign.api.AcrossCorporateAuth;
import kd.hr.hrcs.bussiness.service.esign.api.BaseService;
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
import kd.hr.hrcs.bussiness.service.esign.bo.ESignAppInfo;
import kd.hr.hrcs.bussiness.service.esign.enu.ServiceEnum;
import kd.hr.hrcs.bussiness.service.esign.util.ESignSPMgrUtil;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class BaseESignSrvFactory extends ESignSrvFactory {

	/**
	 * The identifiers are kept as strings, but the two-argument constructor parses both with
	 * Long.parseLong, so non-numeric text there fails with NumberFormatException.
	 */
	private final String spId;

	private final String corporateId;

	private final String appId;
	private final String appSecret;
	private final String serverUrl;

	private final ESignAppInfo eSignAppInfo;

	/**
	 * Maps a service interface name, as returned by ServiceEnum.getInterFace, to a fully qualified
	 * implementation class name; getInstance reads it, and so does the message built in
	 * throwClassErrException.
	 */
	private final Map<String, String> instanceMap;

	public BaseESignSrvFactory(ESignAppInfo eSignAppInfo, Map<String, String> instanceMap) {
		this.spId = eSignAppInfo.getSpId();
		this.corporateId = eSignAppInfo.getCorporateId();
		this.eSignAppInfo = eSignAppInfo;
		this.appId = eSignAppInfo.getAppId();
		this.appSecret = eSignAppInfo.getAppSecret();
		this.serverUrl = eSignAppInfo.getServerUrl();
		this.instanceMap = instanceMap;
	}

	/**
	 * Loads the app info (left) and the interface-to-class registry (right) through
	 * ESignSPMgrUtil, using the numeric forms of both identifiers.
	 */
	public BaseESignSrvFactory(String spId, String corporateId) {
		Pair<ESignAppInfo, Map<String, String>> eSignSPAppCfg = ESignSPMgrUtil.fetchESignSPCfg(Long.parseLong(spId),
				Long.parseLong(corporateId));
		this.spId = spId;
		this.corporateId = corporateId;
		this.eSignAppInfo = eSignSPAppCfg.getLeft();
		this.appId = eSignAppInfo.getAppId();
		this.appSecret = eSignAppInfo.getAppSecret();
		this.serverUrl = eSignAppInfo.getServerUrl();
		this.instanceMap = eSignSPAppCfg.getRight();
	}

	@Override
	public Config getConfig() {
		// Stored under a fixed key in the same serviceMap as the service instances, so the Config
		// is built only once per map.
		String key = "BaseESignSrvFactory#initConfig";
		Config instance = (Config) serviceMap.get(key);
		if (instance != null) {
			return instance;
		}
		// getInstance does not call getConfig for this service, which is what lets it be used here
		// without recursing; a null result is rejected by checkService before the reflection
		// below.
		InitiateSignTask instanceInitiateSignTask = getInstance(ServiceEnum.INITIATE_SIGN_TASK);
		checkService(ServiceEnum.INITIATE_SIGN_TASK, instanceInitiateSignTask);
		// The implementation's direct superclass must be generic with the Config type as its first
		// argument: for a class declared as extends FddBaseService<FddConfig>, this yields
		// FddConfig. A non-generic superclass makes the ParameterizedType cast throw
		// ClassCastException.
		Class<?> actualTypeArgument = (Class<?>) ((ParameterizedType) instanceInitiateSignTask.getClass().getGenericSuperclass())
				.getActualTypeArguments()[0];
		String configClassName = actualTypeArgument.getName();
		instance = (Config) ReflectUtil.newInstance(configClassName, this.eSignAppInfo);
		serviceMap.put(key, instance);
		return instance;
	}

	/**
	 * 获取跨企业授权实现类
	 *
	 * @return kd.hr.hrcs.bussiness.service.esign.api.AcrossCorporateAuth
	 */
	@Override
	public AcrossCorporateAuth getAcrossCorporateAuth() {
		return getInstance(ServiceEnum.ACROSS_CORPORATE_AUTH);
	}

	/**
	 * 公章查询
	 *
	 * @return kd.hr.hrcs.bussiness.service.esign.api.CorporateSealQuery
	 */
	@Override
	public CorporateSealQuery getCorporateSealQuery() {
		return getInstance(ServiceEnum.CORPORATE_SEAL_QUERY);
	}

	/**
	 * 印章添加、删除、更新
     *
	 * @return kd.hr.hrcs.bussiness.service.esign.api.CorporateSealCUD
	 */
	@Override
	public CorporateSealCUD getCorporateSealCUD(){
		return getInstance(ServiceEnum.CORPORATE_SEAL_CUD);
	}

	/**
	 * 企业用户鉴权/认证
	 *
	 * @return kd.hr.hrcs.bussiness.service.esign.api.CorporateAuth
	 */
	@Override
	public CorporateAuth getCorporateAuth() {
		return getInstance(ServiceEnum.CORPORATE_AUTH);
	}

	/**
	 * 发起签署任务
	 *
	 * @return kd.hr.hrcs.bussiness.service.esign.api.InitiateSignTask
	 */
	@Override
	public InitiateSignTask getInitiateSignTask(){
		// getInstance leaves this service without a Config, so it is checked and given one here;
		// on later calls the cached instance receives the same cached Config again.
		InitiateSignTask instance = getInstance(ServiceEnum.INITIATE_SIGN_TASK);
		checkService(ServiceEnum.INITIATE_SIGN_TASK, instance);
		((BaseService) instance).setConfig(getConfig());
		return instance;
	}

	/**
	 * 获取签署链接
	 *
	 * @return kd.hr.hrcs.bussiness.service.esign.api.ObtainSignLink
	 */
	@Override
	public ObtainSignLink getObtainSignLink() {
		return getInstance(ServiceEnum.OBTAIN_SIGN_LINK);
	}

	/**
	 * 企业发起签署任务
	 *
	 * @return kd.hr.hrcs.bussiness.service.esign.api.CorpSignTask
	 */
	@Override
	public CorpSignTask getCorpSignTask() {
		return getInstance(ServiceEnum.CORP_SIGN_TASK);
	}

	/**
	 * 查询签署任务详情
	 *
	 * @return kd.hr.hrcs.bussiness.service.esign.api.QuerySignTask
	 */
	@Override
	public QuerySignTask getQuerySignTask() {
		return getInstance(ServiceEnum.QUERY_SIGN_TASK);
	}

	/**
	 * 发起签署任务催办
	 *
	 * @return kd.hr.hrcs.bussiness.service.esign.api.RemindSignTask
	 */
	@Override
	public RemindSignTask getRemindSignTask() {
		return getInstance(ServiceEnum.REMIND_SIGN_TASK);
	}

	/**
	 * 下载已签署文件
	 *
	 * @return kd.hr.hrcs.bussiness.service.esign.api.DownLoadSignFile
	 */
	@Override
	public DownLoadSignFile getDownLoadSignFile() {
		return getInstance(ServiceEnum.DOWNLOAD_SIGN_FILE);
	}
	
	/**
	 * 批量发起签署任务
	 * @return kd.hr.hrcs.bussiness.service.esign.api.BatchInitiateSignTask
	 */
	@Override
	public BatchInitiateSignTask getBatchInitiateSignTask() {
		return getInstance(ServiceEnum.BATCH_INITIATE_SIGN_TASK);
	}
	
	
	/**
	 * 撤销签署任务和作废流程
	 * @return kd.hr.hrcs.bussiness.service.esign.api.CancelSignTask
	 */
	@Override
	public CancelSignTask getCancelSignTask() {
		return getInstance(ServiceEnum.CANCEL_SIGN_TASK);
	}
	/**
	 * 禁用签署任务
	 * @return kd.hr.hrcs.bussiness.service.esign.api.DisuseSignTask
	 */
	@Override
	public DisuseSignTask getDisuseSignTask() {
		return getInstance(ServiceEnum.DISUSE_SIGN_TASK);
	}
	
    /**
     * 回调事件
     * @return kd.hr.hrcs.bussiness.service.esign.api.CallBackEvent
     */
    @Override
    public CallBackEvent getCallBackEvent() {
        return getInstance(ServiceEnum.CALLBACK_EVENT);
    }

	/**
	 * 按服务类注册配置创建并缓存服务实例，未注册时返回null
	 */
	private <T> T getInstance(ServiceEnum serviceEnum) {
		// The interface name is both the cache key in serviceMap and the lookup key in
		// instanceMap.
		String interFaceName = serviceEnum.getInterFace();
		T instance = (T) serviceMap.get(interFaceName);
		if (instance != null) {
			return instance;
		}
		String implClassName = instanceMap.get(interFaceName);
		// With no class registered, nothing is created or cached and null is returned without
		// checkService, so callers of the plain getters may receive null.
		if (StringUtils.isNotBlank(implClassName)) {
			instance = (T) ReflectUtil.newInstance(implClassName);
			checkService(serviceEnum, instance);
			// Skipped for sign-task initiation because getConfig itself calls getInstance for that
			// service; injecting here would call getConfig again before its Config is cached and
			// recurse without end.
			if (serviceEnum != ServiceEnum.INITIATE_SIGN_TASK) {
				((BaseService) instance).setConfig(getConfig());
			}
			// Cached only after the Config is injected, so later calls for these services get an
			// instance that already has one.
			serviceMap.put(interFaceName, instance);
		}
		return instance;
	}

	private void throwClassErrException(ServiceEnum serviceEnum) {
		throw new KDBizException(String.format(Locale.ROOT, ResManager.loadKDString(
				"当前电子签服务【%1$s】初始化失败，请检查实现类【%2$s】是否正确。",
				HrcsBusinessRes.BaseESignSrvFactory_1.resId(),
				"hrmp-hrcs-business"), serviceEnum.getSrvName(), instanceMap.get(serviceEnum.getInterFace())));
	}

	private void throwSrvNotImpl(ServiceEnum serviceEnum) {
		throw new KDBizException(String.format(Locale.ROOT, ResManager.loadKDString(
				"当前电子签服务“%s”还未维护该服务商服务类注册配置，请先到菜单“HR通用服务>HR电子签管理平台>电子签服务商”点击相应服务商编码，进入配置页面完成维护电子签服务类注册配置信息再进行相关操作。",
				HrcsBusinessRes.BaseESignSrvFactory_2.resId(),
				"hrmp-hrcs-business"), serviceEnum.getSrvName()));
	}

	/**
	 * For a null instance, the message depends on ServiceEnum.isMust: true gives the
	 * not-registered message and false gives the class-error message. A non-null instance passes
	 * with no effect.
	 */
	private <T> void checkService(ServiceEnum serviceEnum, T instance) {
		if (instance == null) {
			if (serviceEnum.isMust()) {
				throwSrvNotImpl(serviceEnum);
			} else {
				throwClassErrException(serviceEnum);
			}
		}
	}

	public String getSpId() {
		return spId;
	}

	public String getCorporateId() {
		return corporateId;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public ESignAppInfo geteSignAppInfo() {
		return eSignAppInfo;
	}
}
