package app.coroutine.core;

import app.coroutine.api.Continuation;

/**
 * A task that delivers a saved state to its delegate continuation.
 */
public abstract class BaseResumable<T> {
    public final Continuation<T> delegate;

    public BaseResumable(Continuation<T> delegate) {
        this.delegate = delegate;
    }

    public abstract void dispatchCancel(Object state);

    public abstract void dispatchResume(Object state);

    public abstract boolean isResumable();
}
