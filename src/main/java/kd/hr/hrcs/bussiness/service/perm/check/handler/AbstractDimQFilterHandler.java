/*
 * Shared helpers for handlers that turn a permission dimension's values into a query filter; each
 * subclass supplies buildDimValueQFilter and calls these helpers. isContainAll and
 * dimValueToStringList read the value list, and the convertBoIdToFids methods swap business-object
 * ids for the row ids of all their versions. buildQfilterPropKey rewrites a property key into a
 * query path from entity metadata. It routes one-segment keys through convertSingleProp and
 * two-segment keys through convertMultiProp, and both end in calQueryProp, which adds entry
 * prefixes or the multi-basedata suffix.
 */
package kd.hr.hrcs.bussiness.service.perm.check.handler;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.bussiness.service.perm.check.helper.DynamicFormHelper;
import kd.hr.hrcs.common.model.DimValue;
import kd.hr.hrcs.common.model.RoleRuleInfo;

/**
 * 维度取值统一批量转归参常用方法封装
 */
public abstract class AbstractDimQFilterHandler implements IDimQFilterHandler{

	/**
	 * Returned for multi-select basedata called from script; isNotSupportFilterProperty matches it
	 * with contains, so it is still caught inside a dotted path such as
	 * "org.dataPermTag_noSupportFilterProperty".
	 */
	protected static final String NOT_SUPPORT_FILTER_PROPERTY ="dataPermTag_noSupportFilterProperty";
	private static final Log LOGGER = LogFactory.getLog(AbstractDimQFilterHandler.class);

	@Override
	public abstract QFilter buildDimValueQFilter(String entityNumber,String property,
			String propType, List<DimValue> dimValues, RoleRuleInfo roleRuleInfo,Map<String, Object> customParam) ;

	/**
	 * A null or empty list counts as unrestricted, the same as a list holding any single entry
	 * flagged all.
	 */
	protected boolean isContainAll(List<DimValue> dimValues){
		if(CollectionUtils.isEmpty(dimValues))
			return true;
		for(DimValue dimValue : dimValues){
			if(dimValue.isAll()){
				return true;
			}
		}
		return false;
	}

	protected Set<String> dimValueToStringList(List<DimValue> dimValues){
		// An all entry is kept whatever its value, while other entries need a non-empty value;
		// duplicates collapse because the result is a set.
		return dimValues.stream().filter(dimValue->dimValue.isAll()||!HRStringUtils.isEmpty(dimValue.getDimVal()))
				.map(DimValue::getDimVal).collect(Collectors.toSet());
	}

	@ExcludeFromJacocoGeneratedReport
	protected Set<Long> convertBoIdToFidsLong(String dimEntityNumber,Set<Long> boIds){
		// Null or empty input comes back as the same object, so no query is run.
		if(CollectionUtils.isEmpty(boIds)){
			return boIds;
		}
		HRBaseServiceHelper dimEntityHelper = new HRBaseServiceHelper(dimEntityNumber);
		QFilter[] hisQFilterArr = buildHisVersionQFilter(dimEntityNumber, boIds);
		// Every row whose boid is in the set and whose status passes is returned, so one boid with
		// three versions yields three ids in the result.
		DynamicObjectCollection idColl = dimEntityHelper.queryOriginalCollection("id",hisQFilterArr);
		return idColl.stream().map(dyno-> dyno.getLong("id")).collect(Collectors.toSet());
	}

	@ExcludeFromJacocoGeneratedReport
	protected Set<String> convertBoIdToFidsString(String dimEntityNumber,Set<String> boIds){
		if(CollectionUtils.isEmpty(boIds)){
			return boIds;
		}
		HRBaseServiceHelper dimEntityHelper = new HRBaseServiceHelper(dimEntityNumber);
		QFilter[] hisQFilterArr = buildHisVersionQFilter(dimEntityNumber, boIds);
		DynamicObjectCollection idColl = dimEntityHelper.queryOriginalCollection("id",hisQFilterArr);
		return idColl.stream().map(dyno-> dyno.getString("id")).collect(Collectors.toSet());
	}

	/**
	 * The raw Set lets both the Long and String variants share this builder.
	 */
	private QFilter[] buildHisVersionQFilter(String dimEntityNumber, Set boIds) {
		QFilter boIdQfilter = new QFilter("boid", "in", boIds);
		// Only rows with one of these five data-status codes are kept.
		QFilter dataStatusQfilter = new QFilter("datastatus", "in",
				new String[] { "-2", "-1", "0", "1", "2" });
		//绑定了初始化状态字段时，额外按初始化状态过滤
		if (isBindInitColumn(dimEntityNumber)) {
			// This condition is added only when isBindInitColumn confirms the entity maps
			// initstatus to a column.
			QFilter initStatusQfilter = new QFilter("initstatus", "=",
					"2");
			return new QFilter[] { boIdQfilter, dataStatusQfilter, initStatusQfilter };
		}
		//仅按多版本数据状态过滤
		return new QFilter[] { boIdQfilter,dataStatusQfilter };
	}

	/**
	 * 是否有：根据业务对象属性【initstatus】的字段配置关联上初始化状态字段
	 * @param dimEntityNumber 维度实体编码
	 */
	private boolean isBindInitColumn(String dimEntityNumber){
		if (HRStringUtils.isEmpty(dimEntityNumber))
			return false;
		//业务实体
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(dimEntityNumber);
		// A missing property, or one with no column alias, means no init-status filtering.
		DynamicProperty initStatusProperty = entityType.getProperty("initstatus");
		if (initStatusProperty == null)
			return false;
		String tableColumn = initStatusProperty.getAlias();
		if (HRStringUtils.isNotEmpty(tableColumn))
			return true;
		else
			return false;
	}

	protected String buildQfilterPropKey(String entityNumber,
			   String propKey,Map<String, Object> customParam) {
		// Any exception, including a null customParam, is logged and the untouched propKey is
		// returned, so callers always get a usable key.
		try {
			LOGGER.info("HRDataPermService buildQfilterPropKey entry,entityNumber:{},propKey:{},customParam:{}",entityNumber,propKey,customParam);
			//propKey为id时直接返回
			if(HRStringUtils.equals(propKey, "id")) {
				return propKey;
			}
			String propEntityNumber = entityNumber;
			String permMserviceSource = (String)customParam.get("permMserviceSourceKey");
			// For an f7 source the key belongs to the entity named by propEntityNumberKey, not the
			// requested one.
			if(HRStringUtils.equals(permMserviceSource, "f7")) {
				propEntityNumber = (String)customParam.get("propEntityNumberKey");
			}
			// Dynamic forms and reports skip metadata rewriting and keep the original key.
			if(DynamicFormHelper.isDynamicFormOrReport(propEntityNumber)) {
				LOGGER.info("HRDataPermService buildQfilterPropKey propEntityNumber:{} is isDynamicFormOrReport,return origin propkey",propEntityNumber);
				return propKey;
			}
			String permMserviceIsFromScript =(String) customParam.get("permMserviceIsFromScript");
			// For example, "org" takes the single path, "org.name" the two-segment path, and
			// "a.b.c" is returned unchanged.
			String[] propKeyArr = propKey.split("\\.");
			String qfilterProp = null;
			if(propKeyArr.length == 1) {
				qfilterProp = convertSingleProp(propEntityNumber,propKey,permMserviceIsFromScript);
			}else if(propKeyArr.length == 2) {
				qfilterProp = convertMultiProp(propEntityNumber,propKey,permMserviceIsFromScript);
			}else {
				qfilterProp = propKey;
			}
			LOGGER.info("HRDataPermService buildQfilterPropKey result,qfilterProp:{}",qfilterProp);
			return qfilterProp;
		}catch(Exception ex) {
			LOGGER.error("HRDataPermService buildQfilterPropKey error.",ex);
			return propKey;
		}
	}
	
	private String convertMultiProp(String parentEntityNumber,String propKey,String permMserviceIsFromScript){
		MainEntityType mainType = EntityMetadataCache.getDataEntityType(parentEntityNumber);
		// Only a query entity has join entities, so plain entities skip the join check.
		boolean isMultiEntity = mainType instanceof QueryEntityType;
		int dotPos = propKey.indexOf('.');
		String frontProp = propKey.substring(0, dotPos);
		String backProp = propKey.substring(dotPos+1);		
		// For a query entity joined to "sub", "sub.name" becomes "sub." followed by name converted
		// against entity sub.
		if(isMultiEntity && isJoinEntity((QueryEntityType)mainType,frontProp)) {
			//关联实体：按子实体转换属性
			String subEntityNumber = frontProp;
			String queryProp = convertSingleProp(subEntityNumber,backProp,permMserviceIsFromScript);
			return subEntityNumber+"."+queryProp;
		}
		//一级实体+二级属性
		String frontQueryProp = convertSingleProp(parentEntityNumber,
				frontProp, permMserviceIsFromScript);
		String backQueryProp = backProp;
		// Otherwise the front segment is a basedata field of the parent, and the back segment is
		// resolved against that field's base entity; this lookup gives null when the front field
		// is neither single nor multi basedata.
		String propEntityNumber = getPropEntityNumber(parentEntityNumber,frontProp);
		MainEntityType propEntityType = EntityMetadataCache.getDataEntityType(propEntityNumber);
		Map<String, IDataEntityProperty> entityMap = propEntityType.getAllFields();
		IDataEntityProperty property = entityMap.get(backProp);
		backQueryProp = calQueryProp(backQueryProp,property,permMserviceIsFromScript);		
		return frontQueryProp+"."+backQueryProp;
	}
	
	private boolean isJoinEntity(QueryEntityType queryEntityType,String entityNumber) {
		List<JoinEntity> joinEntitys = queryEntityType.getJoinEntitys();
		// The front segment must equal a join entity name exactly.
		return joinEntitys.stream().anyMatch(joinEntity-> {
			return entityNumber.equals(joinEntity.getEntityName());
		});
	}
	
	private String convertSingleProp(String parentEntityNumber,String propKey,String permMserviceIsFromScript) {
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(parentEntityNumber);
		Map<String, IDataEntityProperty> entityMap = entityType.getAllFields();
		IDataEntityProperty property = entityMap.get(propKey);
		return calQueryProp(propKey, property, permMserviceIsFromScript);
	}

	private static String calQueryProp(String propKey,IDataEntityProperty property,String permMserviceIsFromScript) {
		// Keys with no matching field pass through unchanged.
		if(property == null) {
			return propKey;
		}
		boolean isFromScript = HRStringUtils.equals(permMserviceIsFromScript, "true");
		boolean isEntry = property.getParent() instanceof EntryType;
		boolean isMultiBasedata = property instanceof MulBasedataProp;
		// For example, a script call on multi-basedata "tags" yields the marker, while a
		// non-script call yields "tags.fbasedataid". A field "amount" in entry "entryentity"
		// becomes "entryentity.amount", and a multi-basedata field inside that entry becomes
		// "entryentity.tags.fbasedataid".
		if(isFromScript) {
			//脚本调用：不支持多选基础资料属性
			if(isMultiBasedata) {
				return NOT_SUPPORT_FILTER_PROPERTY;
			}else {
				return propKey;
			}
		}else {
			//分录属性加分录前缀，多选基础资料取fbasedataid
			if(isEntry) {
				propKey = property.getParent().getName()+"."+propKey;
			}
			if(isMultiBasedata) {
				propKey = propKey+".fbasedataid";
			}
			return propKey;
		}
	}
	
	private static String getPropEntityNumber(String entityNumber,String propKey){
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
		Map<String, IDataEntityProperty> entityMap = entityType.getAllFields();
		IDataEntityProperty property = entityMap.get(propKey);
		// Both basedata kinds expose the referenced entity; other field types return null.
		if(property instanceof BasedataProp) {
			BasedataProp bdProp = (BasedataProp)property;
			return bdProp.getBaseEntityId();
		}else if(property instanceof MulBasedataProp) {
			MulBasedataProp mulBdProp = (MulBasedataProp)property;
			return mulBdProp.getBaseEntityId();
		}
		return null;
	}	

	protected static boolean isNotSupportFilterProperty(String property) {
		// Null or empty keys are also treated as unsupported.
		if(HRStringUtils.isEmpty(property) || property.contains(NOT_SUPPORT_FILTER_PROPERTY))
			return true;
		return false;
	}
	 /**
	  * if propType is  String ,add qf ：propName != "" and propName != " "
	  * <br>if the  type is Number，add qf：propName != 0L
	  * @param qfilterPropKey 实体属性名
	  * @param propType  属性类型 包含：String、Number
	  * @return 非空过滤条件
	  */
	protected static QFilter buildNotNullQfilter(String qfilterPropKey,String propType){
		 // For propType "string" on "name", the filter is name is not null and name != "" and name
		 // != " ". Any other propType, including null, gets name != 0L instead.
		 QFilter result = new QFilter(qfilterPropKey, "is not null", null);
		 if (HRStringUtils.equals(propType, "string")) {
			 result.and(qfilterPropKey, "!=", "").and(qfilterPropKey, "!=", " ");
		 } else {
			 result.and(qfilterPropKey, "!=", 0L);
		 }
		 return result;
	}
}
