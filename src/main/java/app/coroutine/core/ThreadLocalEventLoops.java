package app.coroutine.core;

/**
 * Each thread's event loop, made the first time the thread resumes a continuation inline.
 */
public final class ThreadLocalEventLoops {
    public static final ThreadLocal<EventLoop> eventLoop = new ThreadLocal<>();
}
