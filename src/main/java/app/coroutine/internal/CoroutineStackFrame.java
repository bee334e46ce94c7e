package app.coroutine.internal;

/**
 * A frame in the chain of continuations that called one another.
 */
public interface CoroutineStackFrame {
    CoroutineStackFrame getCallerFrame();
}
