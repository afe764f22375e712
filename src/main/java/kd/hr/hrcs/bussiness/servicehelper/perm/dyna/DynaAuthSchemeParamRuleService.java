package kd.hr.hrcs.bussiness.servicehelper.perm.dyna;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 动态授权方案参数规则服务。
 */
public class DynaAuthSchemeParamRuleService {

    /**
     * 按参数数据类型分组的比较符。
     *
     * @return Map<datatype, [{value: 比较符编码, selecttype: 值的选择方式，"0"为不需要值}]>
     */
    public static Map<String, List<Map<String, String>>> getComparisonOperatorsMap() {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrcs_dynaruleoperator");
        DynamicObject[] operatorDys = serviceHelper.query("number,selecttype,datatype", null);
        // One operator row serves one data type, so the same number may come once per data type.
        Map<String, List<Map<String, String>>> optMaps = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject operatorDy : operatorDys) {
            Map<String, String> optMap = Maps.newHashMapWithExpectedSize(2);
            optMap.put("value", operatorDy.getString("number"));
            optMap.put("selecttype", operatorDy.getString("selecttype"));
            optMaps.computeIfAbsent(operatorDy.getString("datatype"), key -> new ArrayList<>()).add(optMap);
        }
        return optMaps;
    }
}
