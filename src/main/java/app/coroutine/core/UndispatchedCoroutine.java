package app.coroutine.core;

/**
 * A coroutine started without dispatch.
 */
public class UndispatchedCoroutine {

    /**
     * Whether the resuming caller restores the thread context itself. Nothing saves a context
     * into this coroutine, so the caller always does.
     */
    public boolean clearThreadContext() {
        return true;
    }
}
