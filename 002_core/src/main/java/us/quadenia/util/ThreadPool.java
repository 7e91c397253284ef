package us.quadenia.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Queued pool of named threads: up to max threads run at once, idle ones end after idleMs,
 * and tasks wait in the queue when all are busy.
 */
public class ThreadPool {

    private final ThreadPoolExecutor _executor;

    public ThreadPool(final String name, int min, int max, int idleMs, final boolean daemon, final int priority) {
        final AtomicInteger count = new AtomicInteger();
        ThreadFactory factory = r -> {
            // Each pool counts from 1, so its threads are name-1, name-2, and so on.
            Thread t = new Thread(r, name + "-" + count.incrementAndGet());
            t.setDaemon(daemon);
            t.setPriority(priority);
            return t;
        };
        // Both the core and the maximum size are the larger of min and max. With an unbounded
        // queue, that many threads start before any task waits. A non-positive result makes the
        // executor throw IllegalArgumentException.
        _executor = new ThreadPoolExecutor(Math.max(min, max), Math.max(min, max), idleMs,
            TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), factory);
        // Lets even core threads end after idleMs. This call throws IllegalArgumentException
        // unless idleMs is above zero.
        _executor.allowCoreThreadTimeOut(true);
    }

    public void execute(Runnable r) {
        _executor.execute(r);
    }
}
