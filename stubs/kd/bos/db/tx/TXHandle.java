// Stand-in of the host platform's transaction handle: store writes are journaled per transaction and undone on rollback; SQL commits or rolls back with the outermost handle.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.db.DB;
import kd.bos.orm.store.DataStore;
import kd.bos.orm.store.DataStore.TxFrame;

public class TXHandle implements AutoCloseable {

    private static int depth;

    private final TxFrame frame;

    private final boolean owner;

    /** A new frame (journaled or not), or with join the open frame when there is one. */
    TXHandle(boolean journaled, boolean join) {
        TxFrame current = DataStore.currentTransaction();
        this.owner = !join || current == null;
        this.frame = owner ? DataStore.beginTransaction(journaled) : current;
        try {
            if (depth++ == 0) {
                DB.getConnection().setAutoCommit(false);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public void markRollback() {
        frame.markRollback();
    }

    @Override
    public void close() {
        if (owner) {
            DataStore.endTransaction(frame);
        }
        if (--depth > 0) {
            return;
        }
        try {
            Connection connection = DB.getConnection();
            if (frame.isRollback()) {
                connection.rollback();
            } else {
                connection.commit();
            }
            connection.setAutoCommit(true);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
