/*
 * Resolves which electronic signature to use when signing a contract, and reads contract-template
 * bindings and form field masks. getSignatureId finds a seal type from a template or a template
 * type, then a contract subject by fiorg, and then a matching seal in bos_ec_seal. When no usable
 * seal is found it falls back to getDefaultSignatureId, which tries the subject's default seal and
 * then an application parameter. The remaining helpers are stateless queries that build a fresh
 * HRBaseServiceHelper per call.
 */
package kd.hr.hrcs.bussiness.service.econtract;

import com.alibaba.fastjson.JSON;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.param.AppParam;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.econtract.SignReqParam;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.bussiness.service.esign.util.ESignDBServiceUtil;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class EContractServiceHelper {
	public static final Log LOGGER = LogFactory.getLog(EContractServiceHelper.class);
	/**
	 * Key read from the application parameter map in getDefaultSignatureId; its value is cast to
	 * Boolean there.
	 */
	private static String DEFAULTSIGNATURE="defaultsignature";

	/**
	 * Loads the template type record by id and rejects it when its template reference is empty, so
	 * callers only get back configs that point to a template.
	 */
	public static DynamicObject getSignConfig(Long templateTypeId) {
		HRBaseServiceHelper hrBaseServiceHelper =
				new HRBaseServiceHelper("hrcs_econtemplatetype");
		DynamicObject econtemplatetype = hrBaseServiceHelper.queryOne(templateTypeId);
		if (econtemplatetype.getDynamicObject("template") == null){
			throw new KDBizException(ResManager.loadKDString("签署配置为空",
					"EContractSignApiService_5", "hrmp-hrcs-business"));
		}
		return econtemplatetype;
	}

	/**
	 * The seal type comes from one of two sources; both paths must yield a non-null seal type
	 * before the subject and seal lookups run.
	 */
	public static Long getSignatureId(SignReqParam signReqParam) {
		LOGGER.info("getSignatureId signReqParam={}", JSON.toJSONString(signReqParam));
		DynamicObject sealTypeDy;
		// A null or 0 template type id selects the template path, e.g. templateTypeId 0L with
		// templateId 12 reads template 12.
		if (longIsEmpty(signReqParam.getTemplateTypeId())){//模本生成的
			HRBaseServiceHelper econtemplateHelper = new HRBaseServiceHelper("hrcs_econtemplate");
			DynamicObject hrTemplate = econtemplateHelper.queryOne(signReqParam.getTemplateId());
			DynamicObject sealTypeId = hrTemplate.getDynamicObject("sealtypeid");
			if (sealTypeId == null) {
				throw new KDBizException(ResManager.loadKDString("未配置签章类型", "sign_18",
						"hrmp-hrcs-business"));
			}
			// The template only points to an HR seal type, so a second lookup follows its
			// relbossealtype reference to the seal type used for filtering seals.
			DynamicObject hrSealType = ESignDBServiceUtil.hrSealType.queryOne(sealTypeId.getPkValue());
			sealTypeDy = hrSealType.getDynamicObject("relbossealtype");
		}else {//由模板类型配置生成合同
			HRBaseServiceHelper econtemplatetypeHelper = new HRBaseServiceHelper("hrcs_econtemplatetype");
			DynamicObject templateTypeDy = econtemplatetypeHelper.queryOne(signReqParam.getTemplateTypeId());
			sealTypeDy = templateTypeDy.getDynamicObject("sealtypeid");
		}
		if (sealTypeDy == null) {
			throw new KDBizException(ResManager.loadKDString("未配置签章类型", "sign_18",
					"hrmp-hrcs-business"));
		}
		long sealtypeId = sealTypeDy.getLong("id");
		HRBaseServiceHelper sealHelper = new HRBaseServiceHelper("bos_ec_seal");
		HRBaseServiceHelper contractSubjectHelper = new  HRBaseServiceHelper("contractsubject");
		// The contract subject is matched on the request's fiorg; without one no seal can be
		// scoped, so the call fails here.
		DynamicObject contractsubjectDy = contractSubjectHelper.queryOne(new QFilter[]{new QFilter("fiorg", "=", signReqParam.getFiorg())});
		if (contractsubjectDy == null) {
			throw new KDBizException(ResManager.loadKDString("未找到合同主体，请先至“系统服务云>第三方服务设置>电子签章服务>合同主体”中注册认证。",
					"EContApiBase_1", "hrmp-hrcs-business",
					new Object[] {  }));
		}
		// Seals are narrowed by seal type, subject and subjecttype "1". Zero matches fall back to
		// the default seal, two or more are an error, and exactly one is used.
		DynamicObject[] sealDys = sealHelper.query("signatureid", new QFilter[]{
				new QFilter("sealtype", "=", sealtypeId),
				new QFilter("subjectid", "=", contractsubjectDy.getLong("id")),
				new QFilter("subjecttype", "=", "1")
		});
		if (sealDys == null || sealDys.length == 0) {
			return getDefaultSignatureId(contractsubjectDy.getLong("id"), sealHelper);
		}
		if (sealDys.length > 1) {
			throw new KDBizException(ResManager.loadKDString("找到多个签章", "sign_16",
					"hrmp-hrcs-business"));
		}
		String signatureid = sealDys[0].getString("signatureid");
		// A single matching seal with a blank signatureid also falls back to the default;
		// otherwise the text is parsed, e.g. "305" gives 305L.
		if (HRStringUtils.isEmpty(signatureid)){
			return  getDefaultSignatureId(contractsubjectDy.getLong("id"), sealHelper);
		}else {
			return Long.valueOf(signatureid);
		}
	}

	/**
	 * Fallback chain: the subject's seal flagged isdefault, then the app parameter flag; every
	 * other outcome throws the not-found error.
	 */
	private static Long getDefaultSignatureId(Long subjectId, HRBaseServiceHelper sealHelper) {
		DynamicObject[] defaultSignature = sealHelper.query("signatureid", new QFilter[]{
				new QFilter("isdefault", "=", "1"),
				new QFilter("subjectid", "=", subjectId),
				new QFilter("subjecttype", "=", "1")
		});
		if(defaultSignature == null || defaultSignature.length == 0){
			// Parameters are loaded for the current request's org, so the fallback result can
			// differ between orgs.
			Map<String, Object> paramsMap = SystemParamServiceHelper.loadAppParameterFromCache(new AppParam("15NPDX/GJFOO", RequestContext.get().getOrgId()));
			if(paramsMap == null){
				throw new KDBizException(ResManager.loadKDString("根据合同主体和签章类型未找到签章。",
						"sign_15", "hrmp-hrcs-business"));
			}
			Object defaultsignature = paramsMap.get(DEFAULTSIGNATURE);
			if(ObjectUtils.isEmpty(defaultsignature)){
				throw new KDBizException(ResManager.loadKDString("根据合同主体和签章类型未找到签章。",
						"sign_15", "hrmp-hrcs-business"));
			}
			Boolean defaultFlag=(Boolean)defaultsignature;
			if(defaultFlag){
				// A true flag yields -1L, a value that is not a stored seal id, instead of an
				// error.
				return -1L;
			}else {
				throw new KDBizException(ResManager.loadKDString("根据合同主体和签章类型未找到签章。",
						"sign_15", "hrmp-hrcs-business"));
			}

		}
		// More than one default seal for the same subject is rejected rather than picking one.
		if (defaultSignature.length > 1) {
			throw new KDBizException(ResManager.loadKDString("找到多个默认签章", "sign_17",
					"hrmp-hrcs-business"));
		}
		String defaultSignatureid = defaultSignature[0].getString("signatureid");
		if(HRStringUtils.isEmpty(defaultSignatureid)){
			throw new KDBizException(ResManager.loadKDString("根据合同主体和签章类型未找到签章。",
					"sign_15", "hrmp-hrcs-business"));
		}
		return Long.valueOf(defaultSignatureid);

	}

	/**
	 * Null and 0 are both treated as "no id", e.g. longIsEmpty(0L) and longIsEmpty(null) are true,
	 * longIsEmpty(7L) is false.
	 */
	public static boolean longIsEmpty(Long id){
		return  id==null || id == 0L;
	}

	/**
	 * 通过合同模板id获取合同绑定的实体集合
	 */
	public static  DynamicObject[] getRelationEntityList(Long contempid) {
		HRBaseServiceHelper hrBaseServiceHelper =
				new HRBaseServiceHelper("hrcs_relationentity");
		// Only the entity field is loaded, and results are ordered by index so callers see the
		// configured order.
		return hrBaseServiceHelper.query("entity",
				new QFilter[] { new QFilter("contempid", "=",
						contempid) }, "index asc");
	}

	/**
	 * 获取合同绑定主表单实体的明细记录
	 */
	public static  DynamicObject getRelationEntityColl(Long contempid,String formNumber) {
		HRBaseServiceHelper hrBaseServiceHelper =
				new HRBaseServiceHelper("hrcs_relateentity");
		// Matches both the template id and the main entity's number; entry rows are sorted by seq.
		return hrBaseServiceHelper.queryOne("entryentity,entryentity.entityname,entryentity.seq",
				new QFilter[] { new QFilter("contempid", "=",
						contempid), new QFilter("mainentity.number", "=",
						formNumber) }, "entryentity.seq asc");
	}
	/**
	 * 获取合同绑定实体与字段
	 */
	public static DynamicObject[] getEntityMappingList(Long contempid) {
		HRBaseServiceHelper hrBaseServiceHelper =
				new HRBaseServiceHelper("hrcs_entitymapping");
		// Loads mapping headers with their parent entity and field-pair entries, ordered by index.
		return hrBaseServiceHelper.query(
				"entity,index,parententity,entryentity,entryentity.entityfield,entryentity.parententityfield,entryentity.seq",
				new QFilter[] { new QFilter("contempid", "=",
						contempid) }, "index asc");
	}

	public static DynamicObject getRelateEntityByContempid(Long contempid) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hrcs_relateentity");
		// Same source as getRelationEntityColl but without the main-entity filter, and it also
		// loads mainentity.
		return hrBaseServiceHelper.queryOne("mainentity,entryentity,entryentity.entityname,entryentity.seq",
				new QFilter[] { new QFilter("contempid", "=",
						contempid)}, "entryentity.seq asc");
	}

	/**
	 * Reads the runtime form metadata for the entity number and returns the mask of the first
	 * FieldAp whose key equals fieldId. It returns null for a blank entity number or when no
	 * control matches.
	 */
	public static String getTimeMask(String entityNumber,String fieldId) {
		if (StringUtils.isBlank(entityNumber)) {
			return null;
		}
		FormMetadata formMeta = (FormMetadata) MetadataDao
				.readRuntimeMeta(MetadataDao.getIdByNumber(entityNumber, MetaCategory.Form), MetaCategory.Form);
		for (ControlAp<?> control : formMeta.getItems()) {
			if (control instanceof FieldAp && control.getKey().equals(fieldId)) {
				return ((FieldAp) control).getMask();
			}
		}
		return null;
	}
}
