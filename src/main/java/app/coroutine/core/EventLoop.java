package app.coroutine.core;

import java.util.ArrayDeque;

/**
 * Runs unconfined tasks of one thread in turn. The upper 32 bits of useCount count the unconfined
 * loops running on the thread.
 */
public class EventLoop {
    public long useCount;
    private final ArrayDeque<Runnable> unconfinedQueue = new ArrayDeque<>();

    public void enqueue(Runnable task) {
        unconfinedQueue.addLast(task);
    }

    /**
     * Runs the next queued task; false when none was left.
     */
    public boolean processUnconfinedQueue() {
        Runnable task = unconfinedQueue.pollFirst();
        if (task == null) return false;
        task.run();
        return true;
    }

    public void decrementUseCount() {
        useCount -= 1L << 32;
    }
}
