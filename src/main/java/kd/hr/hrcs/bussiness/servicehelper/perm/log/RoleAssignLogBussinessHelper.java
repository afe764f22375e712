/*
 * Builds the data behind role-assignment permission logs: it loads perm files, roles and user-role
 * relations through HRBaseServiceHelper, turns a relation plus an assignment param into a display
 * field map, groups org ranges, and renders data rules and field permissions as localized text.
 * For removals, getUserRoleAssignParams or getUserRoleAssignParamsBySchem rebuild "before" params
 * from stored relation ids, and savePermLogs then turns them into log rows saved in one batch. The
 * AssignSource on each param is the state passed between these steps. The batch methods catch
 * every exception and log it instead of throwing, so callers may get a partial list or no saved
 * logs.
 */
package kd.hr.hrcs.bussiness.servicehelper.perm.log;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.perm.AssignSource;
import kd.hr.hbp.common.model.perm.EntityFieldPermParam;
import kd.hr.hbp.common.model.perm.UserBucaPermDataParam;
import kd.hr.hbp.common.model.perm.UserRoleAssignParam;
import kd.hr.hbp.common.util.DatePattern;
import kd.hr.hbp.common.util.DateUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.bussiness.service.perm.common.RoleAssignParamBuilder;
import kd.hr.hrcs.common.constants.perm.log.RoleAssignFieldEnum;
import kd.hr.hrcs.common.constants.perm.log.RoleAssignSourceTypeEnum;
import kd.hr.hrcs.common.model.perm.dyna.DynaScheme;
import kd.hr.hrcs.common.model.perminit.OrgRangeBean;

public class RoleAssignLogBussinessHelper {
	/**
	 * Shared by all static methods, for batch failures and relation-id tracing.
	 */
	private static final Log LOGGER = LogFactory.getLog(RoleAssignLogBussinessHelper.class);

	/**
	 * 根据权限档案查询
	 * 
	 * @return
	 */
	public static DynamicObject getPermFile(Long permFileId) {
		// Loads a single "hrcs_userpermfile" record by primary key; the lookup result is returned
		// as is, so a miss gives null.
		HRBaseServiceHelper helper = new HRBaseServiceHelper("hrcs_userpermfile");
		DynamicObject dyno = helper.queryOne(permFileId);
		if (dyno != null) {
			return dyno;
		}
		return null;
	}

	/**
	 * 根据权限档案查询
	 * 
	 * @return
	 */
	public static DynamicObject getUserByPermFile(Long permFileId) {
		HRBaseServiceHelper helper = new HRBaseServiceHelper("hrcs_userpermfile");
		QFilter qFilter = new QFilter("id", "=", permFileId);
		// The perm file's user reference is returned. Returns null when no perm file matches.
		DynamicObject dyno = helper.queryOne("user", qFilter);
		if (dyno != null) {
			return dyno.getDynamicObject("user");
		}
		return null;
	}

	/**
	 * 根据角色id查询角色
	 * 
	 * @return
	 */
	public static DynamicObject getRoleById(String roleId) {
		// Role lookup by string id on "perm_role", returning the record or null.
		HRBaseServiceHelper helper = new HRBaseServiceHelper("perm_role");
		DynamicObject dyno = helper.queryOne(roleId);
		if (dyno != null) {
			return dyno;
		}
		return null;
	}

	/**
	 * 根据角色id查询HRCS角色
	 * 
	 * @return
	 */
	public static DynamicObject getHrcsRoleById(String roleId) {
		// Same lookup as getRoleById but on the "hrcs_role" entity.
		HRBaseServiceHelper helper = new HRBaseServiceHelper("hrcs_role");
		DynamicObject dyno = helper.queryOne(roleId);
		if (dyno != null) {
			return dyno;
		}
		return null;
	}

	/**
	 * 根据关联id查询userRoleRelate
	 *
	 * @return
	 */
	public static DynamicObject getRoleAssignRelate(Long relateId) {
		// Loads one "hrcs_userrolerelat" record by id; both setSourceTypeAndSchemeName overloads
		// depend on it and stop when it returns null.
		HRBaseServiceHelper helper = new HRBaseServiceHelper("hrcs_userrolerelat");
		DynamicObject dyno = helper.queryOne(relateId);
		if (dyno != null) {
			return dyno;
		}
		return null;
	}

	/**
	 * 获取需要入库的属性map
	 *
	 * @param afterRoleAssignInfo afterRoleAssignInfo
	 * @param roleAssignRelate    roleAssignRelate
	 * @param permLog             permLog
	 * @return
	 */
	public static HashMap<Object, Object> getFieldMap(UserRoleAssignParam afterRoleAssignInfo,
			DynamicObject roleAssignRelate, DynamicObject permLog) {
		// The caller's permLog row is changed in place (perm file, role id, role name and number),
		// while the returned map holds display values keyed by RoleAssignFieldEnum. The relation's
		// permfile, user and role must be present, or the calls on them throw a
		// NullPointerException.
		DynamicObject permFile = roleAssignRelate.getDynamicObject("permfile");
		permLog.set("permfile", permFile);
		// The role id comes from the new assignment param, but the role name and number below come
		// from the stored relation's role.
		permLog.set("role", afterRoleAssignInfo.getRoleId());
		DynamicObject user = roleAssignRelate.getDynamicObject("user");
		DynamicObject role = roleAssignRelate.getDynamicObject("role");
		permLog.set("rolename", role.getLocaleString("name").getLocaleValue());
		permLog.set("rolenumber", role.getString("number"));
		String dataProperty = roleAssignRelate.getString("customenable");
		HashMap<Object, Object> fieldMap = Maps.newHashMapWithExpectedSize(16);
		fieldMap.put(RoleAssignFieldEnum.name, user.getLocaleString("name").getLocaleValue());
		fieldMap.put(RoleAssignFieldEnum.number, user.getString("number"));
		// A perm file whose org has no localized name gets an empty string for hrbu.
		fieldMap.put(RoleAssignFieldEnum.hrbu, permFile.getLocaleString("org.name") == null ? ""
				: permFile.getLocaleString("org.name").toString());
		fieldMap.put(RoleAssignFieldEnum.rolename, role.getLocaleString("name").getLocaleValue());
		fieldMap.put(RoleAssignFieldEnum.rolenumber, role.getString("number"));
		String sourceType = roleAssignRelate.getString("sourcetype");
		fieldMap.put(RoleAssignFieldEnum.sourcetype, RoleAssignSourceTypeEnum.getDescription(sourceType));
		// sourcebd is set only for source type "3" (init record name) or "4" (scheme name), and
		// only when that reference exists; every other type leaves the key out.
		if (HRStringUtils.equals(sourceType, "3")) {// 初始化
			DynamicObject dynamicObject = roleAssignRelate.getDynamicObject("initrecord");
			if (null != dynamicObject) {
				fieldMap.put(RoleAssignFieldEnum.sourcebd, dynamicObject.getLocaleString("name").toString());
			}
		} else if (HRStringUtils.equals(sourceType, "4")) {// 方案
			DynamicObject dynamicObject = roleAssignRelate.getDynamicObject("scheme");
			if (null != dynamicObject) {
				fieldMap.put(RoleAssignFieldEnum.sourcebd, dynamicObject.getLocaleString("name").toString());
			}
		}
		// Only customenable "1" gets the custom data range label; any other value, including null,
		// gets the "same as role data range" label.
		if (HRStringUtils.equals("1", dataProperty)) {
			fieldMap.put(RoleAssignFieldEnum.dataproperty,
					ResManager.loadKDString("自定义数据范围", "RoleAssignAddLogHandler_0", "hrmp-hrcs-business"));
		} else {
			fieldMap.put(RoleAssignFieldEnum.dataproperty,
					ResManager.loadKDString("与角色数据范围一致", "RoleAssignAddLogHandler_1", "hrmp-hrcs-business"));
		}
		String startDate = DateUtils.dateToString(afterRoleAssignInfo.getValidStart(), DatePattern.YYYY_MM_DD);
		String endDate = DateUtils.dateToString(afterRoleAssignInfo.getValidEnd(), DatePattern.YYYY_MM_DD);
		// The range is "start~end" in the YYYY_MM_DD pattern; if either date formats to null, the
		// field is stored as an empty string.
		if (startDate != null && endDate != null) {
			fieldMap.put(RoleAssignFieldEnum.effectivedaterange, startDate + "~" + endDate);
		} else {
			fieldMap.put(RoleAssignFieldEnum.effectivedaterange, "");
		}
		return fieldMap;
	}

	/**
	 * 获取人员分配角色表中的组织范围
	 * 
	 * @param afterRoleAssignInfo
	 * @return
	 */
	public static Map<Long, List<OrgRangeBean>> calUserOrgs(UserRoleAssignParam afterRoleAssignInfo) {
		// Custom-data assignments give one OrgRangeBean for each org entry of each buca perm
		// entry, with its include-sub flag; other assignments read the role's rows from
		// "hrcs_rolebu". For example, entries holding orgs {10, 11} and {12} give three beans.
		List<OrgRangeBean> userOrgRanges = Lists.newArrayListWithExpectedSize(16);
		if (afterRoleAssignInfo.isCustomData()) {// 自定义数据范围分配
			Map<Long, UserBucaPermDataParam> bucaPermData = afterRoleAssignInfo.getDataRangeParam().getBucaPermData();
			for (UserBucaPermDataParam bucaPermDataParam : bucaPermData.values()) {
				Long bucaId = bucaPermDataParam.getBucaId();
				for (Map.Entry<Long, Boolean> orgEntry : bucaPermDataParam.getOrgInfos().entrySet()) {
					OrgRangeBean orgRangeBean = new OrgRangeBean(bucaId, orgEntry.getKey(), orgEntry.getValue());
					userOrgRanges.add(orgRangeBean);
				}
			}
		} else {// 使用角色的组织范围
			HRBaseServiceHelper roleBuHelper = new HRBaseServiceHelper("hrcs_rolebu");
			// Reads only org id, containssub and hrbucafunc for the assignment's role, as original
			// (non-entity) rows.
			DynamicObjectCollection orgColl = roleBuHelper.queryOriginalCollection("org.id,containssub,hrbucafunc",
					new QFilter[] { new QFilter("role", "=", afterRoleAssignInfo.getRoleId()) });
			for (DynamicObject orgDyna : orgColl) {
				OrgRangeBean orgRangeBean = new OrgRangeBean(orgDyna.getLong("hrbucafunc"), orgDyna.getLong("org.id"),
						orgDyna.getBoolean("containssub"));
				userOrgRanges.add(orgRangeBean);
			}
		}
		// Beans are grouped into lists by getBucaFuncId; no ranges give an empty map.
		return userOrgRanges.stream()
				.collect(Collectors.groupingBy(userOrgRange -> userOrgRange.getBucaFuncId()));
	}

	/**
	 * 获取数据规则显示信息
	 *
	 * @param filterCondition
	 * @return
	 */
	public static String getDataRuleDisplayText(String filterCondition, String entityNumber) {
		/** 底层接口解析JSON数据，为可以看懂的文字 **/
		FilterCondition fc = SerializationUtils.fromJsonString(filterCondition, FilterCondition.class);
		// A condition with no filter rows gives an empty string before any entity metadata is
		// loaded.
		if (CollectionUtils.isEmpty(fc.getFilterRow())) {
			return "";
		}
		MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
		FilterBuilder filterBuilder = new FilterBuilder(dataEntityType, fc);
		filterBuilder.buildFilter();
		// Runs of whitespace in the built description become single spaces, so the fixed-offset
		// cut below works on normalized text.
		String filterDesc = filterBuilder.getFilterStringDesc().replaceAll("\\s+", " ");
		// 截掉最后一个)前的四个字符及其后内容，并去除开头的(
		int cutIndex = filterDesc.lastIndexOf(")") - 4;
		// The description must have a ')' at index 4 or later, or substring throws. For example,
		// with the last ')' at index 20, cutIndex is 16, characters 0 to 15 are kept, and then the
		// first '(' is removed.
		return filterDesc.substring(0, cutIndex).replaceFirst("\\(", "");
	}

	/**
	 * 获取字段权限日志详情
	 *
	 * @param fieldPermParam 实体字段参数
	 * @return
	 */
	public static String getUserRoleFieldString(EntityFieldPermParam fieldPermParam) {
		// Gives two localized lines joined by "\n", one for read and one for write permission,
		// each filled with the allowed or not-allowed text.
		String viewStr = String.format(ResManager.loadKDString("查看：%s。", "RoleLogBaseHandler_6",
				"hrmp-hrcs-business"), getStringVal(fieldPermParam.isCanRead()));
		String editStr = String.format(ResManager.loadKDString("编辑：%s。", "RoleLogBaseHandler_7",
				"hrmp-hrcs-business"), getStringVal(fieldPermParam.isCanWrite()));
		return viewStr + "\n" + editStr;
	}

	/**
	 * Maps the flag to the localized "允许" or "不允许" text used by getUserRoleFieldString.
	 */
	private static String getStringVal(boolean allowed) {
		return allowed ? ResManager.loadKDString("允许", "RoleLogBaseHandler_4", "hrmp-hrcs-business")
				: ResManager.loadKDString("不允许", "RoleLogBaseHandler_5", "hrmp-hrcs-business");
	};

	/**
	 * 根据关联id获取角色分配参数
	 *
	 * @param relatIdSet
	 * @return
	 */
	public static ArrayList<UserRoleAssignParam> getUserRoleAssignParams(Set<Long> relatIdSet) {
		// All relations are loaded with one "in" query. Custom relations (customenable "1") are
		// rebuilt by RoleAssignParamBuilder from role and relation id; the rest are built from
		// perm file, role, validity dates and the current user, marked non-custom, and given
		// source info by one more query per relation.
		ArrayList<UserRoleAssignParam> permLogParams = Lists.newArrayListWithCapacity(16);
		try {
			HRBaseServiceHelper userRoleRelHelper = new HRBaseServiceHelper("hrcs_userrolerelat");
			DynamicObject[] userrolerealts = userRoleRelHelper.loadDynamicObjectArray(new QFilter[] { new QFilter("id", "in", relatIdSet) });
			for (DynamicObject userrolerealt : userrolerealts) {
				String customenable = userrolerealt.getString("customenable");
				if (HRStringUtils.equals("1", customenable)) {
					permLogParams.add(RoleAssignParamBuilder.buildBeforeUserRoleAssignParams(userrolerealt.getString("role.id"), userrolerealt.getLong("id")));
				} else {
					long permFileId = userrolerealt.getLong("permfile.id");
					Date validStart = userrolerealt.getDate("validstart");
					Date validEnd = userrolerealt.getDate("validend");
					// The current request user is recorded as the operator on the rebuilt param.
					UserRoleAssignParam beforeParam = new UserRoleAssignParam(permFileId, userrolerealt.getString("role.id"), validStart, validEnd, RequestContext.get().getCurrUserId());
					beforeParam.setCustomData(false);//根据角色生成的
					permLogParams.add(beforeParam);
					// The param is already in the list, so filling its AssignSource here also
					// changes the list entry.
					setSourceTypeAndSchemeName(beforeParam.getAssignSource(),userrolerealt.getLong("id"));
				}
			}
		} catch (Exception exception) {
			LOGGER.error("kd.hr.hrcs.formplugin.web.perm.permfile.HRUserAssignRolePlugin.delRoleData error", exception);
		}
		return permLogParams;
	}

	/**
	 * 保存角色移除日志
	 *
	 * @param permLogParams permLogParams
	 * @param pageSource    来源页面
	 */
	public static void savePermLogs(ArrayList<UserRoleAssignParam> permLogParams,String pageSource) {
		// Each param's AssignSource is stamped as "userRoleDelete" with the page source, then
		// RoleAssignLogServiceHelper adds rows for it to the shared collection using the loop
		// index. All rows are saved in one call at the end, so an exception inside the loop means
		// no rows from this call are saved.
		try {
			DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
			for (int i = 0; i < permLogParams.size(); i++) {
				UserRoleAssignParam deleteParam = permLogParams.get(i);
				AssignSource assignSource = deleteParam.getAssignSource();
				assignSource.setObType("userRoleDelete");
				assignSource.setPageSource(pageSource);
				RoleAssignLogServiceHelper.roleAssignPermLog("userRoleDelete", deleteParam, null, i,
						dynamicObjectCollection);
			}
			PermLogServiceHelper.savePermLogs(dynamicObjectCollection);
		} catch (Exception exception) {
			LOGGER.error("delRoleData error", exception);
		}
	}
	/**
	 * 给AssignSource赋值
	 * @param assignSource
	 * @param relateId
	 */
	public static void setSourceTypeAndSchemeName(AssignSource assignSource,Long relateId) {
		// Does nothing when the relation is missing; otherwise always sets the source type. The
		// scheme name and id come from the init record for type "3" or from the scheme for type
		// "4", and other types leave them unchanged.
		DynamicObject roleAssignRelate = getRoleAssignRelate(relateId);
		if (roleAssignRelate == null) {
			return;
		}
		String sourceType = roleAssignRelate.getString("sourcetype");
		assignSource.setSourceType(sourceType);
		if (HRStringUtils.equals(sourceType, "3")) {// 初始化
			DynamicObject dynamicObject = roleAssignRelate.getDynamicObject("initrecord");
			if (null != dynamicObject) {
				assignSource.setSchemeName(dynamicObject.getLocaleString("name").toString());
				// The cast requires the referenced record's primary key to be a Long.
				assignSource.setInitRecordId((Long)dynamicObject.getPkValue());
			}
		} else if (HRStringUtils.equals(sourceType, "4")) {// 方案
			DynamicObject dynamicObject = roleAssignRelate.getDynamicObject("scheme");
			if (null != dynamicObject) {
				assignSource.setSchemeName(dynamicObject.getLocaleString("name").toString());
				assignSource.setSchemeId((Long)dynamicObject.getPkValue());
			}
		}
	}

	/**
	 * 根据关联id获取角色分配参数，并带上传入的方案信息
	 *
	 * @param relatIdSet
	 * @return
	 */
	public static ArrayList<UserRoleAssignParam> getUserRoleAssignParamsBySchem(Set<Long> relatIdSet,HashMap<Long, DynaScheme> relateIdSchemeMap) {
		// Same as getUserRoleAssignParams, except that passed-in DynaScheme entries keyed by
		// relation id are laid over the source info. For custom relations the map entry replaces
		// the builder's scheme name and id; the null check guards only this overlay.
		ArrayList<UserRoleAssignParam> permLogParams = Lists.newArrayListWithCapacity(16);
		try {
			HRBaseServiceHelper userRoleRelHelper = new HRBaseServiceHelper("hrcs_userrolerelat");
			DynamicObject[] userrolerealts = userRoleRelHelper.loadDynamicObjectArray(new QFilter[] { new QFilter("id", "in", relatIdSet) });
			for (DynamicObject userrolerealt : userrolerealts) {
				// Each relation id is logged so a failing relation can be traced.
				LOGGER.info("getUserRoleAssignParamsBySchem relateid={}",userrolerealt.getLong("id"));
				String customenable = userrolerealt.getString("customenable");
				if (HRStringUtils.equals("1", customenable)) {
					UserRoleAssignParam userRoleAssignParam = RoleAssignParamBuilder.buildBeforeUserRoleAssignParams(userrolerealt.getString("role.id"), userrolerealt.getLong("id"));
					DynaScheme dynaScheme = relateIdSchemeMap.get(userrolerealt.getLong("id"));
					if(dynaScheme!=null&&userRoleAssignParam!=null) {
						AssignSource assignSource = userRoleAssignParam.getAssignSource();
						assignSource.setSchemeName(dynaScheme.getName());
						assignSource.setSchemeId(dynaScheme.getId());
					}
					permLogParams.add(userRoleAssignParam);
				} else {
					long permFileId = userrolerealt.getLong("permfile.id");
					Date validStart = userrolerealt.getDate("validstart");
					Date validEnd = userrolerealt.getDate("validend");
					UserRoleAssignParam beforeParam = new UserRoleAssignParam(permFileId, userrolerealt.getString("role.id"), validStart, validEnd, RequestContext.get().getCurrUserId());
					beforeParam.setCustomData(false);//根据角色生成的
					permLogParams.add(beforeParam);
					// Uses the map-aware overload, so relations whose stored source is neither
					// init nor scheme still get a scheme name.
					setSourceTypeAndSchemeName(beforeParam.getAssignSource(),userrolerealt.getLong("id"),relateIdSchemeMap);
				}
			}
		} catch (Exception exception) {
			LOGGER.error("kd.hr.hrcs.formplugin.web.perm.permfile.HRUserAssignRolePlugin.delRoleData error", exception);
		}
		return permLogParams;
	}
	/**
	 * 给AssignSource赋值
	 * @param assignSource
	 * @param relateId
	 * @param relateIdSchemeMap
	 */
	public static void setSourceTypeAndSchemeName(AssignSource assignSource, Long relateId,
			HashMap<Long, DynaScheme> relateIdSchemeMap) {
		// Like the two-argument overload, but any source type other than "3" or "4" falls back to
		// the map. For example, relation 42 with source type "1" and a map holding 42 gets that
		// scheme's name and id.
		DynamicObject roleAssignRelate = getRoleAssignRelate(relateId);
		if (roleAssignRelate == null) {
			return;
		}
		String sourceType = roleAssignRelate.getString("sourcetype");
		assignSource.setSourceType(sourceType);
		if (HRStringUtils.equals(sourceType, "3")) {// 初始化
			DynamicObject dynamicObject = roleAssignRelate.getDynamicObject("initrecord");
			if (null != dynamicObject) {
				assignSource.setSchemeName(dynamicObject.getLocaleString("name").toString());
				assignSource.setInitRecordId((Long)dynamicObject.getPkValue());
			}
		} else if (HRStringUtils.equals(sourceType, "4")) {// 方案
			DynamicObject dynamicObject = roleAssignRelate.getDynamicObject("scheme");
			if (null != dynamicObject) {
				assignSource.setSchemeName(dynamicObject.getLocaleString("name").toString());
				assignSource.setSchemeId((Long)dynamicObject.getPkValue());
			}
		} else {// 其他来源取传入的方案信息
			// The map must be non-null whenever this branch is reached; a missing entry leaves the
			// scheme fields unchanged.
			DynaScheme dynaScheme = relateIdSchemeMap.get(relateId);
			if(dynaScheme!=null) {
				assignSource.setSchemeName(dynaScheme.getName());
				assignSource.setSchemeId(dynaScheme.getId());
			}
		}
	
	}
}
