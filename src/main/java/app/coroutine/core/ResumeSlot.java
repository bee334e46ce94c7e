package app.coroutine.core;

import app.coroutine.api.CoroutineContext;

/**
 * A thread-local value a continuation installs while it runs and puts back afterwards.
 */
public interface ResumeSlot<S> {
    S updateThreadContext(CoroutineContext context);

    void restoreThreadContext(CoroutineContext context, S oldState);
}
