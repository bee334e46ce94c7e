package app.coroutine.api;

/**
 * The elements a coroutine runs with, each found by its key.
 */
public interface CoroutineContext {
    <E> E get(Key<E> key);

    interface Key<E> {
    }
}
