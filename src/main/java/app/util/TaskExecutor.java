/*
 * Holds one eagerly created, shared thread pool that callers reach through
 * getInstance().getExecutor().
 */
package app.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    private static final TaskExecutor INSTANCE = new TaskExecutor();

    private final ExecutorService executor;

    private TaskExecutor() {
        int threadCnt = 0;
        int maxThreadCnt = Integer.MAX_VALUE;
        long threadWaitTime = 60L;
        // With zero core threads and a SynchronousQueue, each task goes straight to an idle thread
        // or to a new one with no upper limit, and threads that stay idle for 60 seconds end.
        executor = new ThreadPoolExecutor(threadCnt, maxThreadCnt,
                threadWaitTime, TimeUnit.SECONDS,
                new SynchronousQueue<>());
    }

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
