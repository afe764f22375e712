/*
 * Builds a readable preview sentence in each language from a JSON rule condition.
 * getConditionPreviewMulLang normalises the JSON through RuleUtil, indexes the conditions by name
 * and blanks the last row's logical connector. It then loads operator and parameter names once
 * from the hrcs_dynaruleoperator and hrcs_dynaruleparam tables and calls getRuleDescription for
 * each enabled language. Each expression row becomes brackets, parameter name, operator and value,
 * and connector, joined by spaces. Operators in replaceOptList get a template with the value
 * embedded, but only for zh_CN and zh_TW; other languages get the operator name followed by the
 * value.
 */
package kd.hr.hrcs.bussiness.util;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.ext.hr.ruleengine.enums.RuleOperatorEnum;
import kd.bos.ext.hr.ruleengine.infos.ConditionExpressInfo;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.service.InteServiceImpl;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 规则预览工具
 */
public class RulePreviewUtil {

    private static final Log LOGGER = LogFactory.getLog(RulePreviewUtil.class);

    /**
     * Operators whose Chinese preview embeds the value inside a template instead of appending it
     * after the operator name; read by isReplaceOpt.
     */
    static List<String> replaceOptList = new ArrayList<>(10);

    static {
        replaceOptList.add(RuleOperatorEnum.IN.getValue());
        replaceOptList.add(RuleOperatorEnum.NOT_IN.getValue());
        replaceOptList.add(RuleOperatorEnum.IS_OR_IS_SUB.getValue());
        replaceOptList.add(RuleOperatorEnum.STARTS_WITH.getValue());
        replaceOptList.add(RuleOperatorEnum.ENDS_WITH.getValue());
        replaceOptList.add("containsub");
    }

    /**
     *
     * @param conditions 条件值
     * @return Map<LangNumber, conditionsPreview>
     */
    public static Map<String, String> getConditionPreviewMulLang(String conditions) {
        // Keys are enabled language numbers. A blank input, or one that RuleUtil reduces to blank,
        // returns this map empty.
        Map<String, String> multiLangMap = Maps.newHashMapWithExpectedSize(16);
        if (StringUtils.isEmpty(conditions)) {
            return multiLangMap;
        }
        // 将最新的值存入到生效条件中
        conditions = RuleUtil.getNewestConditionValueForSave(conditions);
        if (StringUtils.isEmpty(conditions)){
            return multiLangMap;
        }
        // 条件表达式json
        RuleConditionInfo conditionInfo = SerializationUtils.fromJsonString(conditions, RuleConditionInfo.class);
        // 获取条件内容
        List<ConditionInfo> conditionList = conditionInfo.getConditionList();

        // 获取条件表达式
        List<ConditionExpressInfo> conditionExpressList = conditionInfo.getConditionExpressList();

        // Expression rows refer to conditions by name, so names must be unique: Collectors.toMap
        // throws IllegalStateException on a duplicate key.
        Map<String, ConditionInfo> conditionInfoMap = conditionList.stream().collect(Collectors.toMap(ConditionInfo::getName, condition -> condition));
        if (!conditionExpressList.isEmpty()) {
            // 最后一行不设置 and或or
            ConditionExpressInfo lastInfo = conditionExpressList.get(conditionExpressList.size() - 1);
            // Mutates the parsed row so that no language's preview ends with a dangling and/or.
            // This is done before the loop so every language sees it.
            lastInfo.setLogical("");
        }

        // 操作符名称
        Map<String, ILocaleString> opNameMap = getOpName();
        Map<String, ILocaleString> ruleParamName = getRuleParamName();
        InteServiceImpl intService = new InteServiceImpl();
        List<EnabledLang> enabledLangList = intService.getEnabledLang();
        // Operator and parameter names are queried once above and reused for every language.
        for (EnabledLang enabledLang : enabledLangList) {
            String langNumber = enabledLang.getNumber();
            String ruleDescription = getRuleDescription(conditionExpressList, conditionInfoMap, opNameMap, ruleParamName, langNumber);
            multiLangMap.put(langNumber, ruleDescription);
        }

        return multiLangMap;
    }


    private static String getRuleDescription(List<ConditionExpressInfo> conditionExpressList, Map<String, ConditionInfo> conditionInfoMap, Map<String, ILocaleString> opNameMap, Map<String, ILocaleString> ruleParamNameMap, String langNumber) {
        LOGGER.info("Got rule description params conditionExpressList: {}, conditionInfoMap: {}, opNameMap: {}, ruleParamNameMap: {}, langNumber: {}.", conditionExpressList, conditionInfoMap, opNameMap, ruleParamNameMap, langNumber);
        StringBuilder previewSb = new StringBuilder();
        conditionExpressList.forEach(conditionExpressInfo -> {
            String leftBracket = conditionExpressInfo.getLeftBracket();
            if (HRStringUtils.isNotEmpty(leftBracket)) {
                previewSb.append(leftBracket).append(' ');
            }

            ConditionInfo info = conditionInfoMap.get(conditionExpressInfo.getName());
            // 规则_条件参数名称也是
            String ruleParamName = info.getDisplayParam();
            // The parameter id is looked up in the hrcs_dynaruleparam names so the label follows
            // the language; otherwise the stored display text is used for all languages.
            if (ruleParamNameMap.containsKey(info.getParam())) {
                ruleParamName = ruleParamNameMap.get(info.getParam()).get(langNumber);
            }
            previewSb.append(ruleParamName).append(' ');

            String displayValueStr = info.getDisplayValue();
            String displayValue = displayValueStr;
            if (HRStringUtils.isNotEmpty(displayValueStr)) {
                try {
                    // The display value is read as a JSON map from language number to text, and a
                    // missing language gives an empty string. Any parse failure keeps the raw
                    // string unchanged.
                    displayValue = (String) SerializationUtils.fromJsonString(displayValueStr, Map.class).getOrDefault(langNumber, "");
                } catch (Exception ignor) {
                }
            }
            // 保持值不能超过150字
            displayValue = trimMaxLength(displayValue, 150);

            String operators = info.getOperators();
            if (isReplaceOpt(operators, langNumber)) {
                String content;
                if (RuleOperatorEnum.IS_OR_IS_SUB.getValue().equals(operators)) {
                    // 等于或者是%s的下级
                    content = String.format(Locale.ROOT, ResManager.getLocaleString("等于或者是%s的下级", "RulePreviewUtil_3", "hrmp-hrcs-business").get(langNumber), displayValue);
                } else if (HRStringUtils.equals("containsub", operators)) {
                    // This operator's template comes from the operator table, falling back to its
                    // GLang text. Its placeholder is the single ellipsis character, unlike the
                    // three dots used by the RuleOperatorEnum names below.
                    content = opNameMap.get(operators).getOrDefault(langNumber, opNameMap.get(operators).getOrDefault("GLang", "")).replace("…", displayValue);
                } else {
                    content = Optional.ofNullable(RuleOperatorEnum.getEnum(operators)).map(RuleOperatorEnum::getName).orElse("").replace("...", displayValue);
                }
                previewSb.append(content).append(' ');
            } else {
                // Non-template path: the localized operator name, then the value only when one is
                // present.
                previewSb.append(opNameMap.get(operators).get(langNumber)).append(' ');
                if (HRStringUtils.isNotEmpty(displayValue)) {
                    previewSb.append(displayValue).append(' ');
                }
            }
            String rightBracket = conditionExpressInfo.getRightBracket();
            if (HRStringUtils.isNotEmpty(rightBracket)) {
                previewSb.append(rightBracket).append(' ');
            }

            String logical = conditionExpressInfo.getLogical();
            if (HRStringUtils.isNotEmpty(logical)) {
                previewSb.append(getLogicLocaleStr(logical).get(langNumber)).append(' ');
            }
        });
        return previewSb.toString();
    }

    /**
     * Caps a string at maxLength characters, including the three-dot suffix. For example, a
     * 200-character value with maxLength 150 keeps 147 characters plus "..." for 150 in total.
     * Null or empty input is returned as is, and maxLength must be at least 3 for the substring
     * bounds.
     */
    public static String trimMaxLength(String str, int maxLength) {
        if (HRStringUtils.isEmpty(str)) {
            return str;
        }
        if (str.length() > maxLength) {
            return str.substring(0, maxLength - 3) + "...";
        }
        return str;
    }

    private static boolean isReplaceOpt(String opt, String langNumber) {
        // 暂未实现外语
        return (Lang.zh_CN.name().equals(langNumber) || Lang.zh_TW.name().equals(langNumber))
                && replaceOptList.contains(opt);
    }

    private static ILocaleString getLogicLocaleStr(String logic) {
        // Surrounding spaces are ignored. Exactly "and" selects the RulePreviewUtil_1 resource,
        // and every other value, including "or", selects RulePreviewUtil_2.
        return HRStringUtils.equals(logic.trim(), "and")
                ? ResManager.getLocaleString("并且", "RulePreviewUtil_1", "hrmp-hrcs-business")
                : ResManager.getLocaleString("或者", "RulePreviewUtil_2", "hrmp-hrcs-business");
    }

    private static Map<String, ILocaleString> getOpName() {
        // A null filter loads every operator row. The map is keyed by operator number, which is
        // what ConditionInfo.getOperators holds.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrcs_dynaruleoperator");
        DynamicObject[] operatorDys = serviceHelper.query("number,name", null);
        // toMap passes the existing value first, so a duplicate number keeps the first row.
        return Arrays.stream(operatorDys).collect(Collectors.toMap(it -> it.getString("number"), it -> it.getLocaleString("name"), (oldVal, newVal) -> oldVal));
    }

    private static Map<String, ILocaleString> getRuleParamName() {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrcs_dynaruleparam");
        // Keyed by the id as a string so it matches ConditionInfo.getParam; a duplicate id keeps
        // the first row.
        DynamicObject[] paramDys = serviceHelper.query("id,name", null);
        return Arrays.stream(paramDys).collect(Collectors.toMap(it -> it.getString("id"), it -> it.getLocaleString("name"), (oldVal, newVal) -> oldVal));
    }
}
