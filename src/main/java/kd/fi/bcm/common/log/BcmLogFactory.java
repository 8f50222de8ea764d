// Creates the app's loggers.
package kd.fi.bcm.common.log;

public class BcmLogFactory {

    public static WatchLogger getWatchLogInstance(boolean watch, Class<?> owner) {
        return new WatchLogger(owner);
    }
}
