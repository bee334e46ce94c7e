package app.coroutine;

import app.coroutine.api.CoroutineContext;
import app.coroutine.core.ResumeSlot;

/**
 * Installs a continuation's thread-context slot for one resume and puts the old value back.
 */
public final class ThreadContextUtils {

    public static final Object NO_THREAD_STATE = new Object();

    /**
     * countOrElement is the continuation's ResumeSlot, or anything else when it has none.
     */
    public static Object updateThreadContext(CoroutineContext context, Object countOrElement) {
        if (!(countOrElement instanceof ResumeSlot)) return NO_THREAD_STATE;
        ResumeSlot<Object> slot = (ResumeSlot<Object>) countOrElement;
        ContextSlots state = new ContextSlots(context, 1);
        state.values[state.index] = slot.updateThreadContext(context);
        state.continuations[state.index++] = slot;
        return state;
    }

    public static void restoreThreadContext(CoroutineContext context, Object oldState) {
        if (oldState == NO_THREAD_STATE) return;
        ContextSlots state = (ContextSlots) oldState;
        for (int i = state.index - 1; i >= 0; i--) {
            state.continuations[i].restoreThreadContext(context, state.values[i]);
        }
    }
}
