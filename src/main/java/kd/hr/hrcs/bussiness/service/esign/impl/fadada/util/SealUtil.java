/*
 * Holds a startup flag, read once from a system property, for routing Fadada calls to local mocks.
 */
package kd.hr.hrcs.bussiness.service.esign.impl.fadada.util;

/**
 * 法大大印章服务工具
 */
public class SealUtil {

    /**
     * 本地开发环境（系统参数 hrcs.esign.devlocal=true）：法大大调用由本地模拟应答
     */
    public static boolean IS_DEV_LOCAL_ENV = Boolean.getBoolean("hrcs.esign.devlocal");

    private SealUtil() {
    }
}
