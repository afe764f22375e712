package kd.hr.hrcs.common.constants.perm;

/**
 * 动态授权常量
 */
public interface HRDynaPermConst {

    /**
     * 调用源API（默认的人员变动服务）的标识，不与任何 hrcs_apideploy 的id重复
     */
    Long INVOKE_SOURCE_API = -1L;
}
