// Runs work on lists in chunks, in parallel above a threshold, and work in the background.
package kd.fi.bcm.computing.util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Function;

import kd.fi.bcm.common.log.BcmLogFactory;
import kd.fi.bcm.common.log.WatchLogger;

/**
 * Applies a list function either once to the whole list or to fixed-size chunks on a fresh thread
 * pool, and joins the chunk results in input order. handleAsync runs a task on its own thread and
 * logs its failure.
 */
public class BatchProcessHelper {
    private static final WatchLogger LOG = BcmLogFactory.getWatchLogInstance(true, BatchProcessHelper.class);

    /**
     * CPU sizes the pool to the processor count, IO to eight threads.
     */
    public enum Scene { CPU, IO }

    /** One result list per chunk, joined in the order of the data. */
    public static <T, R> List<R> batchHandle(List<T> data, int parallelThreshold, int chunkSize,
                                             Function<List<T>, List<R>> fn, Executor executor, Scene scene) {
        // At or below the threshold, fn runs once in the caller's thread; e.g. 100 items with a
        // threshold of 100 are not split.
        if (data.size() <= parallelThreshold) {
            return new ArrayList<>(fn.apply(data));
        }
        int threads = scene == Scene.CPU ? Runtime.getRuntime().availableProcessors() : 8;
        // A new pool is built for each call and shut down in the finally block.
        ExecutorService pool = Executors.newFixedThreadPool(threads);
        try {
            List<Future<List<R>>> parts = new ArrayList<>();
            // E.g. 25 items with a chunk size of 10 give chunks [0,10), [10,20) and [20,25);
            // chunkSize must be positive for the loop to advance.
            for (int i = 0; i < data.size(); i += chunkSize) {
                // Each chunk is a subList view, so data must not change size while tasks run.
                List<T> chunk = data.subList(i, Math.min(data.size(), i + chunkSize));
                parts.add(pool.submit(() -> fn.apply(chunk)));
            }
            List<R> result = new ArrayList<>(data.size());
            // Futures are read in submission order, which keeps the output in input order whatever
            // order the chunks finish in.
            for (Future<List<R>> part : parts) {
                result.addAll(part.get());
            }
            return result;
        } catch (InterruptedException | ExecutionException e) {
            // A failing chunk surfaces as IllegalStateException carrying fn's own exception, and
            // the other chunks' results are dropped.
            throw new IllegalStateException(e.getCause() == null ? e : e.getCause());
        } finally {
            // shutdown lets submitted chunks finish but accepts no new ones.
            pool.shutdown();
        }
    }

    public static void handleAsync(Runnable work) {
        // Each call starts a new thread; exceptions are logged and never reach the caller.
        new Thread(() -> {
            try {
                work.run();
            } catch (Exception e) {
                LOG.error("async work failed: " + e.getMessage(), e);
            }
        }).start();
    }
}
