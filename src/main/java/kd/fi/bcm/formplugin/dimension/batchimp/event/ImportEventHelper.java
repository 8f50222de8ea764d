// Hands import finish events to the registered subscribers; a failing subscriber is only logged.
package kd.fi.bcm.formplugin.dimension.batchimp.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import kd.fi.bcm.common.log.BcmLogFactory;
import kd.fi.bcm.common.log.WatchLogger;

/**
 * Delivers each finish event synchronously, in the sender's thread, to the subscribers in the
 * order they were registered.
 */
public class ImportEventHelper {
    private static final WatchLogger LOG = BcmLogFactory.getWatchLogInstance(true, ImportEventHelper.class);
    /**
     * Copy-on-write: a loop runs over a snapshot, so adding a subscriber during delivery is
     * allowed.
     */
    private static final List<Consumer<ImportFinishEvent>> SUBSCRIBERS = new CopyOnWriteArrayList<>();

    static {
        // FailLogSubscriber is registered when this class loads, before any event can be sent.
        SUBSCRIBERS.add(FailLogSubscriber.INSTANCE::onEvent);
    }

    public static void sendImportFinishEvent(ImportFinishEvent event) {
        for (Consumer<ImportFinishEvent> subscriber : SUBSCRIBERS) {
            try {
                // Because this runs in the sender's thread, a subscriber sees the sender's thread
                // locals, such as the import logger.
                subscriber.accept(event);
            } catch (Exception e) {
                LOG.error("import finish event subscriber failed: " + e.getMessage(), e);
            }
        }
    }
}
