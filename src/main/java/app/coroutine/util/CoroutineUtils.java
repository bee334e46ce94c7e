package app.coroutine.util;

import app.coroutine.api.Continuation;
import app.result.ResultUtils;

public final class CoroutineUtils {

    public static Object createFailure(Throwable exception) {
        return new ResultUtils.Failure(exception);
    }

    /**
     * The continuation as its dispatcher runs it: a ContinuationState is already intercepted.
     */
    public static <T> Continuation<T> intercepted(Continuation<T> continuation) {
        return continuation;
    }
}
