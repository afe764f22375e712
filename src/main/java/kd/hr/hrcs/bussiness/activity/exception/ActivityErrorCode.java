/*
 * Builds the ErrorCode objects raised for activity and activity-scheme failures. Each public
 * factory loads a localized message from the hrmp-hrcs-business resource project under its own
 * key, fills in the single argument with String.format where the message has a %s, and passes a
 * short code name to createActivityInsErrorCode. That helper prefixes the code name with a shared
 * namespace. The class holds no state and is used only through its static methods.
 */
package kd.hr.hrcs.bussiness.activity.exception;

import java.util.Locale;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;

/**
 * Hr-hrcs
 * 活动错误类
 *
 */
public class ActivityErrorCode {
    private final static String HRCS_BUSINESS = "hrmp-hrcs-business";

    /**
     * The private constructor leaves the class usable only through its static factories.
     */
    private ActivityErrorCode(){
    }

    /**
     * The message carries a %s placeholder; a null flowParam is formatted as the text "null"
     * rather than failing.
     */
    public static ErrorCode analyzeSchemeFlowParamError(Integer flowParam) {
        return createActivityInsErrorCode(
                "analyzeSchemeFlowParamError", String.format(Locale.ROOT, ResManager.loadKDString("流程流转参数解析错误，无法处理任务 ，流转参数：%s。", "ActivityErrorCode_1", HRCS_BUSINESS), flowParam)
        );

    }

    /**
     * schemeNumVer is inserted into the message as given, so callers decide how number and version
     * are combined.
     */
    public static ErrorCode schemeNotFoundError(String schemeNumVer) {
        return createActivityInsErrorCode(
                "schemeNotFoundError", String.format(Locale.ROOT, ResManager.loadKDString("查询不到指定编码和版本的活动方案：%s。 ", "ActivityErrorCode_4", HRCS_BUSINESS), schemeNumVer)
        );

    }

    public static ErrorCode schemeStrError(String schemeStr) {
        return createActivityInsErrorCode(
                "schemeStrError", String.format(Locale.ROOT, ResManager.loadKDString("方案字符串解析错误：%s ", "ActivityErrorCode_5", HRCS_BUSINESS), schemeStr)
        );

    }

    public static ErrorCode bindBizBillInfoError() {
        return createActivityInsErrorCode(
                "bindBizBillInfoError", ResManager.loadKDString("请填写关联的业务单据ID和标识。", "ActivityErrorCode_2", HRCS_BUSINESS)
        );

    }

    public static ErrorCode activityIDCanNotBeNullError() {
        return createActivityInsErrorCode(
                "activityIDCanNotBeNullError", ResManager.loadKDString("当前节点对应的活动为空，请联系管理员检查。", "ActivityErrorCode_3", HRCS_BUSINESS)
        );

    }

    public static ErrorCode billCanNotBeNullOrThisTypeError() {
        return createActivityInsErrorCode(
                "billCanNotBeNullOrThisTypeError", ResManager.loadKDString("入参中，业务单据ID不能为空，且只允许为长整型或字符串。", "ActivityErrorCode_6", HRCS_BUSINESS)

        );
    }

    /**
     * The code name passed here ends in "Error" and does not match the method name; the code name
     * is what goes into the final error code.
     */
    public static ErrorCode paramsInsIdCannotBeNull() {
        return createActivityInsErrorCode(
                "paramsInsIdCannotBeNullError", ResManager.loadKDString("入参中，活动实例ID不允许为空，且只允许为长整数或字符串。", "ActivityErrorCode_7", HRCS_BUSINESS)

        );
    }

    public static ErrorCode actIdInDesignerisWrong() {
        return createActivityInsErrorCode(
                "actIdInDesignerisWrong", ResManager.loadKDString("流程节点绑定的活动ID为空，请检查流程设计器中活动节点的自定义参数是否有值，且是否与活动匹配。", "ActivityErrorCode_8", HRCS_BUSINESS)
        );
    }

    /**
     * The prefix groups every activity error under one namespace; for example
     * "schemeNotFoundError" becomes "kd.hr.hrcs.activity.schemeNotFoundError".
     */
    private static ErrorCode createActivityInsErrorCode(String code, String message) {
        return new ErrorCode("kd.hr.hrcs.activity." + code, message);
    }


}
