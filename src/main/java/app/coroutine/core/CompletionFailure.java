package app.coroutine.core;

/**
 * A result that completed with an exception.
 */
public class CompletionFailure {
    public final Throwable cause;

    public CompletionFailure(Throwable cause) {
        this.cause = cause;
    }
}
