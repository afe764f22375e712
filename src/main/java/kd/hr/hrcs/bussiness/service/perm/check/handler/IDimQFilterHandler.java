package kd.hr.hrcs.bussiness.service.perm.check.handler;

import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.hr.hrcs.common.model.DimValue;
import kd.hr.hrcs.common.model.RoleRuleInfo;

/**
 * 维度取值转数据权限过滤条件的处理器
 */
public interface IDimQFilterHandler {

	/**
	 * 将维度取值转换为实体属性上的数据权限过滤条件
	 * @param entityNumber 实体编码
	 * @param property 实体属性名
	 * @param propType 属性类型 包含：string、number
	 * @param dimValues 维度取值
	 * @param roleRuleInfo 角色规则信息
	 * @param customParam 自定义参数
	 * @return 过滤条件
	 */
	QFilter buildDimValueQFilter(String entityNumber, String property, String propType, List<DimValue> dimValues,
			RoleRuleInfo roleRuleInfo, Map<String, Object> customParam);
}
