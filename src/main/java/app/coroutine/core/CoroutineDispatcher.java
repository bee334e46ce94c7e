package app.coroutine.core;

import app.coroutine.api.CoroutineContext;

/**
 * Decides where a resumed continuation runs.
 */
public abstract class CoroutineDispatcher {
    public abstract boolean isDispatchNeeded();

    public abstract void dispatch(CoroutineContext context, Runnable block);
}
