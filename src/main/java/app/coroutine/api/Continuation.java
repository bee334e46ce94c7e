package app.coroutine.api;

/**
 * A suspended computation that is resumed with a result, or with a failure from
 * CoroutineUtils.createFailure.
 */
public interface Continuation<T> {
    void resumeWith(Object result);

    CoroutineContext context();
}
