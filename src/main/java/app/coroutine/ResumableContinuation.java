/*
 * Resumes a wrapped continuation with a completion state and turns a CompletionFailure into a
 * failure result first. When the intercepted delegate is a ContinuationState whose dispatcher
 * needs no dispatch, the resume runs on the current thread inside that thread's event loop. If
 * that loop is already running unconfined work, the resume is queued there instead. Otherwise the
 * result is stored on the state and given to the dispatcher. The frame always reports itself
 * resumable and has no caller frame.
 */
package app.coroutine;

import java.util.concurrent.CancellationException;

import app.coroutine.api.Continuation;
import app.coroutine.api.CoroutineContext;
import app.coroutine.core.BaseResumable;
import app.coroutine.core.CompletionFailure;
import app.coroutine.core.CoroutineDispatcher;
import app.coroutine.core.EventLoop;
import app.coroutine.core.Job;
import app.coroutine.core.ThreadEventLoop;
import app.coroutine.core.ThreadLocalEventLoops;
import app.coroutine.core.UndispatchedCoroutine;
import app.coroutine.internal.CoroutineStackFrame;
import app.coroutine.util.CoroutineUtils;
import app.result.ResultUtils;
import app.support.UndispatchedSupport;

public class ResumableContinuation<T> extends BaseResumable<T> implements CoroutineStackFrame {

    public ResumableContinuation(Continuation<T> delegate) {
        super(delegate);
    }

    @Override
    public void dispatchCancel(Object state) {
        if (state instanceof CompletionFailure) {
            Throwable cause = ((CompletionFailure) state).cause;
            CoroutineUtils.createFailure(cause);
        }
        throw null;
    }

    @Override
    public void dispatchResume(Object state) {
        // intercepted returns the continuation wrapped by the context's dispatcher, which decides
        // between the inline path and the dispatched path below.
        Continuation<T> delegate = CoroutineUtils.intercepted(this.delegate);

        if (state instanceof CompletionFailure) {
            Throwable cause = ((CompletionFailure) state).cause;
            state = CoroutineUtils.createFailure(cause);
        }

        if (!(delegate instanceof ContinuationState)) {
            // A plain continuation takes the state directly and skips all event-loop handling.
            delegate.resumeWith(state);
            return;
        }

        // Dispatched continuation: resume inline or hand it to its dispatcher
        Object result;

        // A failure result is wrapped back into a CompletionFailure so it can be stored on the
        // dispatched state; a success result is stored as it is.
        Throwable exception = ResultUtils.exceptionOrNull(state);
        if (exception == null) {
            result = state;
        } else {
            result = new CompletionFailure(exception);
        }

        ContinuationState<?> dispatched = (ContinuationState<?>) delegate;

        CoroutineDispatcher dispatcher = dispatched.dispatcher;
        if (!dispatcher.isDispatchNeeded()) {
            ThreadLocal<EventLoop> eventLoop = ThreadLocalEventLoops.eventLoop;
            // There is one event loop per thread, created on first use and kept in the
            // thread-local.
            EventLoop loop = eventLoop.get();
            if (loop == null) {
                loop = new ThreadEventLoop(Thread.currentThread());
                eventLoop.set(loop);
            }

            long useCount = loop.useCount;
            // An unconfined loop is already running on this thread: queue instead of nesting
            if (useCount >= 4294967296L) {
                // The result is stored on the state before it is queued, so the loop finds it when
                // it runs the task.
                dispatched.result = result;
                dispatched.resumeState = 1;
                loop.enqueue(dispatched);
                return;
            } else {
                // Entry adds 4294967296, so a loop at 0 now reads 4294967296 and any nested resume
                // on this thread takes the queue branch above; decrementUseCount in the finally
                // block releases it.
                loop.useCount = useCount + 4294967296L;
            }
            try {
                Job job = dispatched.context().get(Job.Key.KEY);
                boolean cancelled = false;
                // A job that is no longer active cancels the continuation instead: it is resumed
                // with the job's cancellation exception and not with the state.
                if (job != null && !job.isActive()) {
                    CancellationException cause = job.getCancellationException();
                    dispatched.cancel(result, cause);
                    dispatched.resumeWith(CoroutineUtils.createFailure(cause));
                    cancelled = true;
                }
                if (!cancelled) {
                    Continuation<?> continuation = dispatched.continuation;
                    Object countOrElement = dispatched.countOrElement;
                    CoroutineContext continuationContext = continuation.context();
                    // Installs the thread-local elements of the continuation's context for this
                    // call and returns the previous state, which is restored after the resume.
                    Object oldState = ThreadContextUtils.updateThreadContext(continuationContext, countOrElement);
                    UndispatchedCoroutine undispatched;
                    // NO_THREAD_STATE means nothing was installed, so there is no undispatched
                    // coroutine to check.
                    if (oldState != ThreadContextUtils.NO_THREAD_STATE) {
                        undispatched = UndispatchedSupport.undispatchedCompletion(continuation, continuationContext);
                    } else {
                        undispatched = null;
                    }
                    try {
                        dispatched.continuation.resumeWith(state);
                    } finally {
                        // The old thread state is restored unless an undispatched coroutine exists
                        // and its clearThreadContext returns false.
                        if (undispatched == null || undispatched.clearThreadContext()) {
                            ThreadContextUtils.restoreThreadContext(continuationContext, oldState);
                        }
                    }
                }
                while (loop.processUnconfinedQueue()) ;
            } catch (Throwable e) {
                // Any throwable from the resume or the queued tasks goes to handleException, and
                // the finally block still releases the loop.
                dispatched.handleException(e, null);
            } finally {
                loop.decrementUseCount();
            }
        } else {
            // The result and resume state are set on the dispatched object before dispatch, so the
            // dispatcher's thread reads them when it runs it.
            dispatched.result = result;
            dispatched.resumeState = 1;
            dispatcher.dispatch(dispatched.context(), dispatched);
        }

    }

    @Override
    public final boolean isResumable() {
        return true;
    }


    @Override
    public final CoroutineStackFrame getCallerFrame() {
        return null;
    }
}
