// Stand-in of the host platform's transactions: required joins the open one, requiresNew starts its own, notSupported runs without one.
package kd.bos.db.tx;

public final class TX {

    private TX() {
    }

    public static TXHandle required() {
        return new TXHandle(true, true);
    }

    public static TXHandle requiresNew() {
        return new TXHandle(true, false);
    }

    public static TXHandle notSupported() {
        return new TXHandle(false, false);
    }
}
