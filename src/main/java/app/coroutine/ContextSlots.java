/*
 * Storage tied to one coroutine context: values and continuations are parallel arrays with numArgs
 * slots each, and index starts at 0.
 */
package app.coroutine;

import app.coroutine.api.CoroutineContext;
import app.coroutine.core.ResumeSlot;

public final class ContextSlots {

    public final CoroutineContext context;

    public final Object[] values;

    public final ResumeSlot<Object>[] continuations;

    public int index;

    public ContextSlots(CoroutineContext context, int numArgs) {
        super();
        this.context = context;
        this.values = new Object[numArgs];
        this.continuations = new ResumeSlot[numArgs];
    }
}
