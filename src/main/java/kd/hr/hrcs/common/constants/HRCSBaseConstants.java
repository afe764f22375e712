/*
 * Holds a shared boxed Long constant with the value -1.
 */
package kd.hr.hrcs.common.constants;

/**
 * hrcs 基础常量
 */
public interface HRCSBaseConstants {

    Long LONG_MINUS_ONE = -1L;
}
