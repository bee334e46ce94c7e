package app.coroutine.core;

import java.util.concurrent.CancellationException;

import app.coroutine.api.CoroutineContext;

/**
 * The lifecycle element of a context; an inactive job cancels what resumes under it.
 */
public interface Job {
    boolean isActive();

    CancellationException getCancellationException();

    final class Key implements CoroutineContext.Key<Job> {
        public static final Key KEY = new Key();
    }
}
