/*
 * Walks a continuation's chain of caller frames, starting with the continuation itself, and stops
 * at the first UndispatchedCoroutine it meets.
 */
package app.support;

import app.coroutine.api.Continuation;
import app.coroutine.api.CoroutineContext;
import app.coroutine.core.UndispatchedCoroutine;
import app.coroutine.internal.CoroutineStackFrame;

public final class UndispatchedSupport {

    /**
     * The nearest undispatched coroutine among the continuation and its caller frames, or null.
     */
    public static UndispatchedCoroutine undispatchedCompletion(Continuation<?> continuation, CoroutineContext context) {
        Object frame = continuation;
        while (frame != null) {
            if (frame instanceof UndispatchedCoroutine) return (UndispatchedCoroutine) frame;
            // Only a CoroutineStackFrame can lead further; any other object, or a null caller
            // frame, ends the walk and the method returns null.
            frame = frame instanceof CoroutineStackFrame ? ((CoroutineStackFrame) frame).getCallerFrame() : null;
        }
        return null;
    }
}
