// Stand-in of the host platform's error codes.
package kd.bos.exception;

public final class BosErrorCode {

    public static final ErrorCode sQL = new ErrorCode("bos.sql", "%s");

    private BosErrorCode() {
    }
}
