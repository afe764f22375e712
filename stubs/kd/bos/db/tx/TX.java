// Stand-in of the host platform's transactions on the one shared connection.
package kd.bos.db.tx;

public final class TX {

    private TX() {
    }

    public static TXHandle required() {
        return new TXHandle();
    }
}
