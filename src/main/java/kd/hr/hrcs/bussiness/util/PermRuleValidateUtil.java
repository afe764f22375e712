/*
 * Checks a JSON rule condition and collects every problem as a message rather than stopping at the
 * first. validCondition parses the JSON into a RuleConditionInfo and checks each condition's
 * parameter and comparison operator. When the operator takes a value, it also checks that value,
 * then hands the whole object to the inherited expression check. isNeedValue decides whether a
 * value is required by looking the operator up in the operator table from
 * DynaAuthSchemeParamRuleService. isDecisionSetConditionEmpty separately treats a condition as
 * empty when it is blank, has no rows, or no row has a parameter.
 */
package kd.hr.hrcs.bussiness.util;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.ext.hr.ruleengine.enums.ParamTypeEnum;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hrcs.bussiness.servicehelper.perm.dyna.DynaAuthSchemeParamRuleService;

/**
 * 权限规则校验。
 */
public class PermRuleValidateUtil extends RuleValidateUtil {

    /**
     * 校验条件
     */
    public static RuleValidateInfo validCondition(String conditionJson) {

        // Messages are appended to this one object across all conditions, so a row missing both
        // its parameter and its operator yields two messages.
        RuleValidateInfo info = new RuleValidateInfo();

        RuleConditionInfo ruleConditionInfo = SerializationUtils.fromJsonString(conditionJson, RuleConditionInfo.class);
        // 校验条件内容
        List<ConditionInfo> conditionList = ruleConditionInfo.getConditionList();
        for (ConditionInfo conditionInfo : conditionList) {
            if (StringUtils.isEmpty(conditionInfo.getParam())) {
                // 请配置条件xxx的参数。
                info.addMsg(String.format(ResManager.loadKDString("请配置条件%s的参数。",
                        "PermRuleValidateUtil_1","hrmp-hrcs-business"), conditionInfo.getName()));
            }

            String operators = conditionInfo.getOperators();
            if (StringUtils.isEmpty(operators)) {
                // 请配置条件xxx的比较符。
                info.addMsg(String.format(ResManager.loadKDString("请配置条件%s的比较符。",
                        "PermRuleValidateUtil_2","hrmp-hrcs-business"), conditionInfo.getName()));
            }

            // The value data type, not the parameter type, selects the operator list. Number
            // parameters also get a numeric check on the value after it passes through trim.
            if (isNeedValue(conditionInfo.getValueDataType(), operators)) {
                String value = trim(conditionInfo.getValue());
                if (StringUtils.isEmpty(value)) {
                    // 请配置条件xxx的值。
                    info.addMsg(String.format(ResManager.loadKDString("请配置条件%s的值。",
                            "PermRuleValidateUtil_4","hrmp-hrcs-business"), conditionInfo.getName()));
                } else {
                    if (ParamTypeEnum.NUMBER.getValue().equals(conditionInfo.getParamType())) {
                        validNumber(info, value, "ruleCondition", 0, conditionInfo.getName());
                    }
                }
            }
        }

        // 校验条件表达式
        validExpression(ruleConditionInfo, info);
        return info;
    }


    // 该比较符是否需要值，例如，执行路由-》管理学科比较符是包含，值是，工程，那么就是true，比较符是为空，那么就是false
    private static boolean isNeedValue(String paramType, String opt) {
        Map<String, List<Map<String, String>>> optMaps = DynaAuthSchemeParamRuleService.getComparisonOperatorsMap();
        List<Map<String, String>> optList = optMaps.get(paramType);
        if (!CollectionUtils.isEmpty(optList)){
            for (Map<String, String> optMap:optList) {
                if (opt != null && opt.equals(optMap.get("value"))){
                    // Only a selecttype of "0" marks an operator as taking no value; for example,
                    // an operator with selecttype "1" returns true. A null operator, an unknown
                    // data type or no matching entry all fall through to the true below.
                    return !"0".equals(optMap.get("selecttype"));
                }

            }
        }
        // 默认需要值
        return true;
    }

    public static boolean isDecisionSetConditionEmpty(String condition) {
        if (StringUtils.isEmpty(condition)) {
            return true;
        }
        // 如果条件没有条件，或者都没选择参数，默认条件设置为空
        RuleConditionInfo ruleConditionInfo = SerializationUtils.fromJsonString(condition, RuleConditionInfo.class);
        // For example, two rows whose params are both empty give true, as does an empty list; a
        // single row with a param gives false.
        return ruleConditionInfo.getConditionList().isEmpty() || ruleConditionInfo.getConditionList().stream()
                .noneMatch(info -> StringUtils.isNotEmpty(info.getParam()));
    }
}
