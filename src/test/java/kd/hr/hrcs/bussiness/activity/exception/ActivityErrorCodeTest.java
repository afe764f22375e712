/*
 * Checks that each activity error code joins the shared activity prefix to its own code and fills
 * its message with the argument it is given. A null argument is rendered as the text null.
 */
package kd.hr.hrcs.bussiness.activity.exception;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.exception.ErrorCode;

class ActivityErrorCodeTest {

    @Test
    void errorCodesCarryThePrefixedCodeAndTheirText() {
        ErrorCode flowParam = ActivityErrorCode.analyzeSchemeFlowParamError(null);
        assertEquals("kd.hr.hrcs.activity.analyzeSchemeFlowParamError", flowParam.getCode());
        assertEquals("流程流转参数解析错误，无法处理任务 ，流转参数：null。", flowParam.getMessage());
        // The scheme message keeps a trailing space after the full stop, so this exact comparison
        // fails on any change of wording or spacing.
        assertEquals("查询不到指定编码和版本的活动方案：S1_1。 ", ActivityErrorCode.schemeNotFoundError("S1_1").getMessage());
        assertTrue(ActivityErrorCode.billCanNotBeNullOrThisTypeError().getMessage().contains("业务单据ID"));
        assertEquals("kd.hr.hrcs.activity.paramsInsIdCannotBeNullError", ActivityErrorCode.paramsInsIdCannotBeNull().getCode());
        assertTrue(ActivityErrorCode.paramsInsIdCannotBeNull().getMessage().contains("活动实例ID"));
    }
}
