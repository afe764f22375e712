/*
 * Checks PermRuleValidateUtil. validCondition reads conditionList and conditionExpressList from
 * the condition JSON and collects messages in order. It reports a missing parameter, operator or
 * value for each condition, each value that is not a number, a missing logical operator on a row
 * that is not the last, an unknown condition name, and then unbalanced brackets. Operators come
 * from hrcs_dynaruleoperator. isDecisionSetConditionEmpty is true for blank text and for a list in
 * which no condition has a parameter.
 */
package kd.hr.hrcs.bussiness.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.store.DataStore;

class PermRuleValidateUtilTest {

    @BeforeEach
    void setUp() {
        DataStore.clear();
        // equals (selecttype 1) needs a value, while isnull (selecttype 0) needs none, which is
        // why c3's empty value passes.
        DataStore.loadJson(json("{'hrcs_dynaruleoperator':["
                + "{'id':1,'number':'equals','selecttype':'1','datatype':'number'},"
                + "{'id':2,'number':'isnull','selecttype':'0','datatype':'number'}]}"));
    }

    /**
     * Single quotes become double quotes, so fixture text cannot contain an apostrophe.
     */
    private static String json(String text) {
        return text.replace('\'', '"');
    }

    private static String cond(String name, String param, String operators, String value) {
        return "{'name':'" + name + "','param':'" + param + "','operators':'" + operators
                + "','valueDataType':'number','paramType':'number','value':'" + value + "'}";
    }

    @Test
    void collectsEveryMissingPartBadNumberAndBadExpression() {
        // c1 lacks a parameter, c2 lacks operators and its blank value counts as missing, and c4's
        // "x" is not a number. Among the expression rows, row 2 lacks a logical operator, row 3
        // names c9, and row 1's "(" is never closed, while the last row's "and" draws no message.
        String condition = json("{'conditionList':[" + cond("c1", "", "equals", "12") + ","
                + "{'name':'c2','param':'1','valueDataType':'number','value':' '}," + cond("c3", "1", "isnull", "") + ","
                + cond("c4", "1", "equals", "1, x") + "],'conditionExpressList':["
                + "{'name':'c1','leftBracket':'(','logical':'and'},{'name':'c2','logical':''},"
                + "{'name':'c9','logical':'or'},{'name':'c4','logical':'and'}]}");

        assertEquals(Arrays.asList("请配置条件c1的参数。", "请配置条件c2的比较符。", "请配置条件c2的值。",
                "条件c4的值x不是有效的数字。", "条件表达式第2行请选择并且或者或者。", "条件表达式第3行的条件c9不存在。",
                "条件表达式的括号不匹配。"), PermRuleValidateUtil.validCondition(condition).getMsgList());

        // Decimal list values such as "1.5,2" pass, "((" is balanced by "))", and the last row
        // needs no logical operator.
        String good = json("{'conditionList':[" + cond("c1", "1", "equals", "1.5,2") + "," + cond("c2", "1", "isnull", "")
                + "],'conditionExpressList':[{'name':'c1','leftBracket':'((','logical':'and'},"
                + "{'name':'c2','rightBracket':'))'}]}");
        assertEquals(Collections.emptyList(), PermRuleValidateUtil.validCondition(good).getMsgList());
    }

    @Test
    void decisionSetConditionIsEmptyWithoutAnyParameter() {
        assertTrue(PermRuleValidateUtil.isDecisionSetConditionEmpty(" "));
        assertTrue(PermRuleValidateUtil.isDecisionSetConditionEmpty(json("{'conditionList':[]}")));
        assertTrue(PermRuleValidateUtil.isDecisionSetConditionEmpty(json("{'conditionList':[{'name':'c1','param':''}]}")));
        // The second condition's parameter "7" is enough to make the set non-empty.
        assertFalse(PermRuleValidateUtil.isDecisionSetConditionEmpty(
                json("{'conditionList':[{'name':'c1','param':''},{'name':'c2','param':'7'}]}")));
    }
}
