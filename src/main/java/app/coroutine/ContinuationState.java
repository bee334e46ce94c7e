package app.coroutine;

import app.coroutine.api.Continuation;
import app.coroutine.api.CoroutineContext;
import app.coroutine.core.CompletionFailure;
import app.coroutine.core.CoroutineDispatcher;
import app.coroutine.util.CoroutineUtils;

/**
 * A continuation bound to its dispatcher. When dispatched, it runs with the result stored in it.
 */
public class ContinuationState<T> implements Continuation<T>, Runnable {

    public final CoroutineDispatcher dispatcher;
    public final Continuation<T> continuation;
    /**
     * The continuation's ResumeSlot, or null when it has none.
     */
    public final Object countOrElement;
    public Object result;
    public int resumeState;

    public ContinuationState(CoroutineDispatcher dispatcher, Continuation<T> continuation, Object countOrElement) {
        this.dispatcher = dispatcher;
        this.continuation = continuation;
        this.countOrElement = countOrElement;
    }

    @Override
    public CoroutineContext context() {
        return continuation.context();
    }

    @Override
    public void resumeWith(Object result) {
        continuation.resumeWith(result);
    }

    /**
     * A result dropped for a cancelled job holds nothing to release.
     */
    public void cancel(Object result, Throwable cause) {
    }

    /**
     * A failure of the machinery itself goes to the thread's uncaught exception handler.
     */
    public void handleException(Throwable exception, Throwable finallyException) {
        Thread thread = Thread.currentThread();
        thread.getUncaughtExceptionHandler().uncaughtException(thread, exception);
    }

    @Override
    public void run() {
        Object state = result;
        result = null;
        resumeState = 0;
        continuation.resumeWith(state instanceof CompletionFailure
                ? CoroutineUtils.createFailure(((CompletionFailure) state).cause) : state);
    }
}
