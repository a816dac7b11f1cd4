/*
 * Lazily created, process-wide singleton around a cached thread pool, which starts threads as
 * tasks arrive and reuses idle ones.
 */
package app.ui;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

// Shared background executor for work that must stay off the UI thread.
public final class Dispatcher {
    private static Dispatcher instance;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * synchronized so two first callers cannot each create a pool.
     */
    public static synchronized Dispatcher getInstance() {
        if (instance == null) {
            instance = new Dispatcher();
        }
        return instance;
    }

    public final Future<?> submit(Runnable task) {
        return executor.submit(task);
    }

    public final void execute(Runnable task) {
        executor.execute(task);
    }
}
