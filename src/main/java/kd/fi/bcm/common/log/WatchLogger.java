// A logger of the app on java.util.logging.
package kd.fi.bcm.common.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Wraps a java.util.logging logger named after the owning class.
 */
public class WatchLogger {
    private final Logger logger;

    WatchLogger(Class<?> owner) {
        logger = Logger.getLogger(owner.getName());
    }

    /**
     * info logs at FINE, so it is hidden under the default INFO level, while warn and error log at
     * WARNING and SEVERE.
     */
    public void info(String msg) {
        logger.fine(msg);
    }

    public void warn(String msg) {
        logger.warning(msg);
    }

    public void error(String msg) {
        logger.severe(msg);
    }

    public void error(String msg, Throwable e) {
        logger.log(Level.SEVERE, msg, e);
    }
}
