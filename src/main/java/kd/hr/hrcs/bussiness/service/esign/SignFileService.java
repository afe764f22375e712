/*
 * Creates and reads sign-file records (entity hrcs_signfile), each keyed by a generated contract
 * number kept in billno. Both saveSignFile overloads generate that number, write it back into the
 * request, set cloud, app number, business id and a sign configuration, and save. The first
 * overload takes the configuration currently online for the request's legal entity. The second
 * reuses the configuration behind an earlier contract number, found through SignFlowService. Extra
 * key/value data lives in the entryentity rows: getExtMap reads them into a map, and saveExtMap
 * merges new pairs into it and rewrites the rows.
 */
package kd.hr.hrcs.bussiness.service.esign;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.econtract.SignReqParam;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.bussiness.service.esign.bo.ESignAppInfo;
import kd.hr.hrcs.bussiness.service.esign.util.ESignAppCfgUtil;

import org.apache.commons.lang.RandomStringUtils;

/**
 * hr-hrcs-business
 * 电子合同签署-发起关联信息
 */
public class SignFileService {

	private static final Log logger = LogFactory.getLog(SignFileService.class);

	public static final String FIELD_SIGNFILE_ENTRY = "entryentity";
	public static final String FIELD_SIGNFILE_ENTRY_KEY = "KEY";
	public static final String FIELD_SIGNFILE_ENTRY_VALUE = "VALUE";

	private final HRBaseServiceHelper signFileServiceHelper = new HRBaseServiceHelper("hrcs_signfile");
	/**
	 * Only these fields are loaded by queryOneById and queryOneByNo, so getExtMap and saveExtMap
	 * see just the key and value columns of each entry row.
	 */
	private static final String QUERY_SIGNFILE_SELECT_PROPERTIES = "id,billno,billstatus,cloud,businesstype,businessid,signconfig.id,appnum,"
			+ "entryentity.key,entryentity.value";
	public static final char CONTRACTNO_PREX = 'E';

	public String saveSignFile(SignReqParam signReqParam) {
		signReqParam.setContractNo(genContractNo());

		DynamicObject dyo = signFileServiceHelper.generateEmptyDynamicObject();
		// 基础信息属性
		dyo.set("billno", signReqParam.getContractNo());
		dyo.set("cloud", signReqParam.getCloud());
		dyo.set("appnum", signReqParam.getAppNum());
		dyo.set("signconfig", getCurrentSignConfig(signReqParam));
		dyo.set("businessid", signReqParam.getBusinessId());
		dyo.set("billstatus", "C");

		signFileServiceHelper.saveOne(dyo);

		return signReqParam.getContractNo();
	}

	/**
	 * contractNo only selects the sign configuration to copy; the saved bill still gets a newly
	 * generated number, and that new number is what is returned.
	 */
	public String saveSignFile(SignReqParam signReqParam, String contractNo) {
		signReqParam.setContractNo(genContractNo());

		DynamicObject dyo = signFileServiceHelper.generateEmptyDynamicObject();
		// 基础信息属性
		dyo.set("billno", signReqParam.getContractNo());
		dyo.set("cloud", signReqParam.getCloud());
		dyo.set("appnum", signReqParam.getAppNum());
		dyo.set("signconfig", getSignConfigByContractNo(contractNo));
		dyo.set("businessid", signReqParam.getBusinessId());
		dyo.set("billstatus", "C");

		signFileServiceHelper.saveOne(dyo);

		return signReqParam.getContractNo();
	}

	/**
	 * 获取原签署单据的签署配置id
	 * @param contractNo 合同编号
	 * @return 签署配置id
	 */
	public Long getSignConfigByContractNo(String contractNo){
		// Returns 0 when the number is empty, when no flow has that number, or when the flow's
		// signconfig id is 0. Otherwise the configuration id is resolved again through
		// ESignAppCfgUtil from the flow's signconfig.
		if (HRStringUtils.isNotEmpty(contractNo)){
			SignFlowService signFlowService = new SignFlowService();
			DynamicObject flowSignDyn = signFlowService.queryOneByNo(contractNo);
			if (flowSignDyn != null){
				Long signConfigId = flowSignDyn.getLong("signconfig.id");
				if (signConfigId!=0){
					ESignAppInfo eSignAppInfo = ESignAppCfgUtil.getESignAppInfo(flowSignDyn.getLong("signconfig.id"));
					return Long.parseLong(eSignAppInfo.getConfigId());
				}
			}
		}
		return 0L;

	}

	/**
	 * 获取单据当前上线的签署配置id
	 * @param signReqParam 合同参数参数
	 * @return 签署配置id
	 */
	private Long getCurrentSignConfig(SignReqParam signReqParam) {
		// configId is a string, so a value that is not a number makes parseLong throw
		// NumberFormatException and nothing is saved.
		ESignAppInfo  signAppInfo = ESignAppCfgUtil.getOnlineAppInfoByCorpId(signReqParam.getLawEntityId());
		return Long.parseLong(signAppInfo.getConfigId());
	}

	public void saveExtMap(String billNo, Map<String, String> params) {
		// Nothing is saved when no sign file has this number.
		DynamicObject dyn = queryOneByNo(billNo);
		if (dyn != null) {
			// Existing pairs are read first, so new keys are added and equal keys take the new
			// value. All rows are then dropped and rebuilt from the merged map in HashMap
			// iteration order.
			Map<String, String> preParams = getExtMap(dyn);
			preParams.putAll(params);
			DynamicObjectCollection entry = dyn.getDynamicObjectCollection(FIELD_SIGNFILE_ENTRY);
			entry.clear();
			for (Map.Entry<String, String> mapEntry : preParams.entrySet()) {
				DynamicObject row = entry.addNew();
				row.set(FIELD_SIGNFILE_ENTRY_KEY, mapEntry.getKey());
				row.set(FIELD_SIGNFILE_ENTRY_VALUE, mapEntry.getValue());
			}
			signFileServiceHelper.saveOne(dyn);
		}
	}

	/**
	 * 合同编号规则： E+年月日时分秒+8位字母数字随机数 23位
	 * @return
	 */
	private String genContractNo() {
		// The timestamp is taken once, so all five tries differ only in the 8 random letters and
		// digits: E plus 14 digits plus 8 characters gives 23 characters. After five numbers that
		// are already in use, the method gives up with KDBizException.
		String dateStr = HRDateTimeUtils.format(new Date(), "yyyyMMddHHmmss");

		for (int i = 0; i < 5; i++) {
			StringBuilder contNumBuilder = new StringBuilder();
			String random = RandomStringUtils.random(8, true, true);
			contNumBuilder.append(CONTRACTNO_PREX).append(dateStr).append(random);
			String contNum = contNumBuilder.toString();
			boolean exists = isExists(contNum);
			if (!exists) {
				return contNum;
			}
		}

		throw new KDBizException(ResManager.loadKDString("无法生成有效的合同编码，请稍后重试。", "EContractService_0",
				"hrmp-hrcs-business"));
	}

	/**
	 * 根据签署文件id查询
	 * 
	 * @param pkId
	 * @return
	 */
	public DynamicObject queryOneById(Object pkId) {
		return signFileServiceHelper.queryOne(QUERY_SIGNFILE_SELECT_PROPERTIES, pkId);
	}

	/**
	 * 根据合同编号查询
	 * 
	 * @param billNo
	 * @return
	 */
	public DynamicObject queryOneByNo(String billNo) {
		QFilter filter = new QFilter("billno", "=", billNo);
		return signFileServiceHelper.queryOne(QUERY_SIGNFILE_SELECT_PROPERTIES, filter);
	}

	/**
	 * 根据合同编号查询是否存在
	 * 
	 * @param billNo
	 * @return
	 */
	public boolean isExists(String billNo) {
		return signFileServiceHelper.isExists(new QFilter("billno", "=", billNo));
	}

	/**
	 * 获取扩展key,value
	 * 
	 * @param signFile
	 * @return
	 */
	public Map<String, String> getExtMap(DynamicObject signFile) {
		Map<String, String> resultMap = new HashMap<>(16);
		// A null object or one of another entity yields an empty, still mutable map, which
		// saveExtMap then fills. If two rows share a key, the later row wins.
		if (signFile != null
				&& "hrcs_signfile".equalsIgnoreCase(signFile.getDataEntityType().getName())) {
			DynamicObjectCollection entry = signFile.getDynamicObjectCollection(FIELD_SIGNFILE_ENTRY);
			for (DynamicObject row : entry) {
				resultMap.put(row.getString(FIELD_SIGNFILE_ENTRY_KEY), row.getString(FIELD_SIGNFILE_ENTRY_VALUE));
			}
		}
		return resultMap;
	}

}
