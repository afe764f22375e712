// Stand-in of the host rule engine's checks: numbers in a value and the brackets, names and and/or of the condition expression, each fault added as a message.
package kd.bos.ext.hr.ruleengine.utils;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.hr.ruleengine.infos.ConditionExpressInfo;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;

public class RuleValidateUtil {

    public static String trim(String value) {
        return value == null ? null : value.trim();
    }

    /** Each comma-separated piece of the value must be a number; the first bad piece gives the message. */
    public static void validNumber(RuleValidateInfo info, String value, String type, int index, String name) {
        for (String piece : value.split(",")) {
            try {
                new BigDecimal(piece.trim());
            } catch (NumberFormatException e) {
                info.addMsg(String.format(ResManager.loadKDString("条件%1$s的值%2$s不是有效的数字。",
                        "RuleValidateUtil_0", "bos-ext-hr"), name, piece.trim()));
                return;
            }
        }
    }

    /** Brackets must balance, each row must name a condition, and every row but the last needs "and" or "or". */
    public static void validExpression(RuleConditionInfo ruleConditionInfo, RuleValidateInfo info) {
        Set<String> names = new HashSet<>();
        for (ConditionInfo conditionInfo : ruleConditionInfo.getConditionList()) {
            names.add(conditionInfo.getName());
        }
        List<ConditionExpressInfo> expressList = ruleConditionInfo.getConditionExpressList();
        int depth = 0;
        boolean unbalanced = false;
        for (int i = 0; i < expressList.size(); i++) {
            ConditionExpressInfo express = expressList.get(i);
            depth += count(express.getLeftBracket(), '(');
            if (!names.contains(express.getName())) {
                info.addMsg(String.format(ResManager.loadKDString("条件表达式第%1$d行的条件%2$s不存在。",
                        "RuleValidateUtil_1", "bos-ext-hr"), i + 1, express.getName()));
            }
            depth -= count(express.getRightBracket(), ')');
            unbalanced |= depth < 0;
            String logical = trim(express.getLogical());
            if (i < expressList.size() - 1 && !"and".equals(logical) && !"or".equals(logical)) {
                info.addMsg(String.format(ResManager.loadKDString("条件表达式第%d行请选择并且或者或者。",
                        "RuleValidateUtil_2", "bos-ext-hr"), i + 1));
            }
        }
        if (unbalanced || depth != 0) {
            info.addMsg(ResManager.loadKDString("条件表达式的括号不匹配。", "RuleValidateUtil_3", "bos-ext-hr"));
        }
    }

    private static int count(String text, char bracket) {
        int count = 0;
        if (text != null) {
            for (char c : text.toCharArray()) {
                count += c == bracket ? 1 : 0;
            }
        }
        return count;
    }
}
