/*
 * Keeps the signing-flow record (entity hrcs_signflow) that shares its billno with a sign file
 * from SignFileService. saveSignFlow needs that sign file to exist first; it creates or reuses the
 * flow, copies the sign file's id and sign configuration, and rebuilds the person and company
 * signer rows from the request. The two status methods mark signer rows as signed unless they are
 * already signed or rejected; updateContractSignStatus also marks the whole flow. Both save only
 * when something changed. Extra key/value rows, such as signTaskId, are merged by saveExtMap and
 * read by getExtMap and querySignTaskIdsByNo.
 */
package kd.hr.hrcs.bussiness.service.esign;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.econtract.SignReqParam;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * hr-hrcs-business
 * 电子合同签署-发起关联信息
 */
public class SignFlowService {

	private static final Log logger = LogFactory.getLog(SignFlowService.class);
	
	public static final String FIELD_SIGNFLOW_ENTRY = "entryentity";
	public static final String FIELD_SIGNFLOW_ENTRY_KEY = "KEY";
	public static final String FIELD_SIGNFLOW_ENTRY_VALUE = "VALUE";
	
	/**
	 * SignFileService creates a SignFlowService only inside getSignConfigByContractNo, not as a
	 * field, so building either service does not recurse.
	 */
	private final SignFileService signFileService = new SignFileService();
	private final HRBaseServiceHelper signFlowServiceHelper = new HRBaseServiceHelper("hrcs_signflow");
	/**
	 * Fields loaded by queryOneById and queryOneByNo; the status methods and getExtMap can only
	 * read what is listed here.
	 */
	private static final String QUERY_SIGNFLOW_SELECT_PROPERTIES = "id,billno,billstatus,signfile,signstatus,"
			+ "entryentityorg.signorg,entryentityorg.orgsignstatus,entryentityorg.orgmsg,"
			+ "signconfig.id,entryentity.key,entryentity.value,"
			+ "entryentityperson.naturalid,entryentityperson.candidateid,entryentityperson.personsignstatus,entryentityperson.personmsg";

	public void saveExtMap(String billNo, Map<String, String> params) {
		// Same merge as in SignFileService: old pairs are kept, equal keys take the new value, and
		// every entry row is rewritten. A missing flow means nothing is saved.
		DynamicObject dyn = queryOneByNo(billNo);
		if (dyn != null) {
			Map<String, String> preParams = getExtMap(dyn);
			preParams.putAll(params);
			DynamicObjectCollection entry = dyn.getDynamicObjectCollection(FIELD_SIGNFLOW_ENTRY);
			entry.clear();
			for (Map.Entry<String, String> mapEntry : preParams.entrySet()) {
				DynamicObject row = entry.addNew();
				row.set(FIELD_SIGNFLOW_ENTRY_KEY, mapEntry.getKey());
				row.set(FIELD_SIGNFLOW_ENTRY_VALUE, mapEntry.getValue());
			}
			signFlowServiceHelper.saveOne(dyn);
		}
	}

	/**
	 * 更新个人签署状态
	 * @param contractNo 合同编号
	 * @param signStatus 个人签署状态
	 */
	public void updatePerosnSignStatus(String contractNo, boolean signStatus){
		// A false signStatus changes nothing. A flow with this number is expected to exist, since
		// its person rows are read without a null check.
		if (signStatus){
			// 判断是否有更新
			boolean updateFlag = false;

			DynamicObject flowSignDyn = queryOneByNo(contractNo);
			DynamicObjectCollection personRows = flowSignDyn.getDynamicObjectCollection("entryentityperson");
			for (DynamicObject person: personRows){
				// Rows already signed or sign_rejected stay as they are. For example, statuses
				// wait_sign, signed and sign_rejected leave only the first to be set to signed,
				// which raises the flag and causes one save.
				if (!"signed".equals(person.getString("personsignstatus")) && !"sign_rejected".equals(person.getString("personsignstatus"))){
					person.set("personsignstatus","signed");
					updateFlag = true;
				}
			}
			if (updateFlag){
				updateOrgSignStatus(flowSignDyn);
			}
		}
	}


	/**
	 * 更新合同签署状态
	 * @param contractNo 合同编号
	 * @param signStatus 签署状态
	 */
	public void updateContractSignStatus(String contractNo, boolean signStatus){
		if (signStatus){
			// 判断是否有更新
			boolean updateFlag = false;

			DynamicObject flowSignDyn = queryOneByNo(contractNo);
			DynamicObjectCollection orgRows =  flowSignDyn.getDynamicObjectCollection("entryentityorg");
			for (DynamicObject org: orgRows){
				if (!"signed".equals(org.getString("orgsignstatus")) && !"sign_rejected".equals(org.getString("orgsignstatus"))){
					org.set("orgsignstatus","signed");
					updateFlag = true;
				}
			}
			DynamicObjectCollection personRows = flowSignDyn.getDynamicObjectCollection("entryentityperson");
			for (DynamicObject person: personRows){
				if (!"signed".equals(person.getString("personsignstatus")) && !"sign_rejected".equals(person.getString("personsignstatus"))){
					person.set("personsignstatus","signed");
					updateFlag = true;
				}
			}
			// The flow's own status follows the same rule, so a rejected contract is not turned
			// into signed.
			if (!"signed".equals(flowSignDyn.getString("signstatus")) && !"sign_rejected".equals(flowSignDyn.getString("signstatus"))){
				flowSignDyn.set("signstatus","signed");
				updateFlag = true;
			}
			if (updateFlag){
				updateOrgSignStatus(flowSignDyn);
			}
		}
	}

	private void updateOrgSignStatus(DynamicObject flowSignDyn){
		// Writes the whole flow, header plus person and org rows, with updateOne through a helper
		// made for this call.
		HRBaseServiceHelper signFlowServiceHelper = new HRBaseServiceHelper("hrcs_signflow");
		signFlowServiceHelper.updateOne(flowSignDyn);
	}


	/**
	 * 保存签署流程
	 * 
	 * @param signReqParam
	 * @param billNo
	 */
	public void saveSignFlow(SignReqParam signReqParam, String billNo) {

		// The sign file must be saved before its flow, since the flow is looked up and stored
		// under the same number.
		DynamicObject signFile = signFileService.queryOneByNo(billNo);
		if (signFile == null) {
			throw new KDBizException("contract No is not exists, please check.");
		}

		DynamicObject dyo = queryOneByNo(billNo);
		// A new flow starts as wait_sign; an existing flow keeps its current signstatus.
		if (dyo == null) {
			dyo = signFlowServiceHelper.generateEmptyDynamicObject();
			dyo.set("signstatus", "wait_sign");
		}
		// 基础信息属性
		dyo.set("billno", billNo);
		dyo.set("signfile", signFile.getLong("id"));
		dyo.set("signconfig", signFile.get("signconfig"));
		dyo.set("templatetypeid",signReqParam.getTemplateTypeId());
		dyo.set("econttmp",signReqParam.getTemplateId());

		//个人签署方
		DynamicObjectCollection personRows = dyo.getDynamicObjectCollection("entryentityperson");
		// The signers of this call replace those of an earlier call on the same flow.
		personRows.clear();
		dyo.getDynamicObjectCollection("entryentityorg").clear();
		// Each non-null id adds its own row, so a request with both a natural id and a candidate
		// id yields two person rows.
		if(signReqParam.getNaturalId() != null){
			DynamicObject signPersonRow = personRows.addNew();
			signPersonRow.set("naturalid", signReqParam.getNaturalId());
		}
		if(signReqParam.getCandidateId() != null){
			DynamicObject signPersonRow = personRows.addNew();
			signPersonRow.set("candidateid", signReqParam.getCandidateId());
		}
		//企业签署方
		if(signReqParam.getFiorg() != null){
			DynamicObjectCollection orgRows = dyo.getDynamicObjectCollection("entryentityorg");
			DynamicObject signOrgRow = orgRows.addNew();
			signOrgRow.set("signorg", signReqParam.getLawEntityId());
		}
		signFlowServiceHelper.saveOne(dyo);
	}
	

	
	/**
	 * 根据签署流程id查询
	 * 
	 * @param pkId
	 * @return
	 */
	public DynamicObject queryOneById(Object pkId) {
		return signFlowServiceHelper.queryOne(QUERY_SIGNFLOW_SELECT_PROPERTIES, pkId);
	}
	

	/**
	 * 根据合同编号查询
	 * 
	 * @param billNo
	 * @return
	 */
	public DynamicObject queryOneByNo(String billNo) {
		QFilter filter = new QFilter("billno", "=", billNo);
		return signFlowServiceHelper.queryOne(QUERY_SIGNFLOW_SELECT_PROPERTIES, filter);
	}

	public List<String> querySignTaskIdsByNo(List<String> contractNos) {
		// Each flow adds at most one id: the value of the first row whose key is signTaskId. Flows
		// without such a row add nothing, so the list can be shorter than contractNos and follows
		// the query's order, not the input order.
		QFilter filter = new QFilter("billno", "in", contractNos);
		DynamicObject[] signFlowDys = signFlowServiceHelper.query("entryentity.key,entryentity.value",
				new QFilter[] { filter });
		List<String> signTaskIds = Lists.newArrayListWithCapacity(signFlowDys.length);
		for (DynamicObject signFlowDy : signFlowDys) {
			DynamicObjectCollection entry = signFlowDy.getDynamicObjectCollection(FIELD_SIGNFLOW_ENTRY);
			entry.stream().filter(row -> HRStringUtils.equals(row.getString(FIELD_SIGNFLOW_ENTRY_KEY), "signTaskId"))
					.map(row -> row.getString(FIELD_SIGNFLOW_ENTRY_VALUE)).findFirst().ifPresent(signTaskIds::add);
		}
		return signTaskIds;
	}

	/**
	 * 保存记录
	 *
	 * @param dyn
	 * @return
	 */
	public Object save(DynamicObject dyn) {
		return signFlowServiceHelper.saveOne(dyn);
	}

	/**
	 * 获取扩展key,value
	 * 
	 * @param signFlow
	 * @return
	 */
	public Map<String, String> getExtMap(DynamicObject signFlow) {
		Map<String, String> resultMap = new HashMap<>(16);
		if (signFlow != null
				&& "hrcs_signflow".equalsIgnoreCase(signFlow.getDataEntityType().getName())) {
			DynamicObjectCollection entry = signFlow.getDynamicObjectCollection(FIELD_SIGNFLOW_ENTRY);
			for (DynamicObject row : entry) {
				resultMap.put(row.getString(FIELD_SIGNFLOW_ENTRY_KEY), row.getString(FIELD_SIGNFLOW_ENTRY_VALUE));
			}
		}
		return resultMap;
	}

}
