// Stand-in of the low-code platform: transactions on a connection bound to the thread.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;

import kd.bos.db.DB;

public class TX {
    static final ThreadLocal<Deque<TXHandle>> STACK = ThreadLocal.withInitial(ArrayDeque::new);

    public static TXHandle requiresNew(String name) {
        try {
            Connection c = DB.connection();
            c.setAutoCommit(false);
            TXHandle h = new TXHandle(c);
            STACK.get().push(h);
            return h;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Connection current() {
        TXHandle h = STACK.get().peek();
        return h == null ? null : h.connection;
    }
}
