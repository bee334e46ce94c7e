/*
 * Robolectric tests for the library parts. They cover a priority heap's order and slot
 * bookkeeping, and how ResumableContinuation resumes a ContinuationState inline, through a
 * dispatcher, under an inactive job or with a thread-context slot. They also cover the view model
 * factory and creation extras, the swipe-dismiss and hide-animation callbacks on Material
 * behaviors, and Size's value semantics. The coroutine tests append to one static log through
 * Recorder and read the current thread's event loop, so a loop must exist on the thread before a
 * Recorder is resumed. The fake dispatchers either say no dispatch is needed or only collect what
 * they receive, so nothing runs on another thread.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;
import android.view.ViewPropertyAnimator;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.behavior.SwipeDismissBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

import app.behavior.HideAnimationListener;
import app.behavior.SwipeDismissCallback;
import app.coroutine.ContinuationState;
import app.coroutine.HeapNode;
import app.coroutine.PriorityHeap;
import app.coroutine.ResumableContinuation;
import app.coroutine.api.Continuation;
import app.coroutine.api.CoroutineContext;
import app.coroutine.core.CompletionFailure;
import app.coroutine.core.CoroutineDispatcher;
import app.coroutine.core.Delay;
import app.coroutine.core.Job;
import app.coroutine.core.ResumeSlot;
import app.coroutine.core.ThreadLocalEventLoops;
import app.coroutine.core.UndispatchedCoroutine;
import app.geometry.Size;
import app.result.ResultUtils;
import app.viewmodel.CreationExtras;
import app.viewmodel.MutableCreationExtras;
import app.viewmodel.SavedStateHandlesViewModel;
import app.viewmodel.ViewModelFactory;
import app.viewmodel.ViewModelInitializer;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    /**
     * Heap element ordered by key; index and heap hold the slot and owner the heap assigns,
     * starting as -1 and null.
     */
    static final class Node implements HeapNode, Comparable<Node> {
        final int key;
        int index = -1;
        Delay.Heap heap;

        Node(int key) {
            this.key = key;
        }

        public void setHeap(Delay.Heap heap) {
            this.heap = heap;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int compareTo(Node other) {
            return Integer.compare(key, other.key);
        }
    }

    @Test
    public void heapKeepsMinOrderAndEachNodesSlot() {
        Delay.Heap<Node> heap = new Delay.Heap<>();
        List<Node> nodes = new ArrayList<>();
        // Seven distinct keys go in out of order; the fifth added, key 5, is later removed by its
        // slot rather than by polling.
        for (int key : new int[]{7, 3, 9, 1, 5, 8, 2}) {
            Node node = new Node(key);
            nodes.add(node);
            heap.add(node);
        }
        // Reads the backing array directly: after all the reordering done by insertion, every
        // node's recorded index must still point at its own slot.
        HeapNode[] items = ((PriorityHeap<?>) heap).items;
        for (Node node : nodes) assertSame(node, items[node.index]);
        Node five = nodes.get(4);
        // removeAt returns the node it removed and detaches it, setting its index back to -1 and
        // its heap to null.
        assertSame(five, heap.removeAt(five.index));
        assertEquals(-1, five.index);
        assertNull(five.heap);
        StringBuilder order = new StringBuilder();
        while (!heap.isEmpty()) order.append(heap.poll().key);
        // The six remaining keys must poll in ascending order, 1 2 3 7 8 9, with 5 gone, and an
        // empty heap then polls null.
        assertEquals("123789", order.toString());
        assertNull(heap.poll());
    }

    /**
     * Static and shared by every coroutine test, so each test clears it before it runs anything.
     */
    private static final List<String> log = new ArrayList<>();

    /**
     * Continuation that logs what it receives and can run a hook during the resume.
     */
    static class Recorder implements Continuation<String> {
        final String name;
        final CoroutineContext context;
        Runnable during;

        Recorder(String name, CoroutineContext context) {
            this.name = name;
            this.context = context;
        }

        public void resumeWith(Object result) {
            Throwable failure = ResultUtils.exceptionOrNull(result);
            // The logged use count is the upper 32 bits of useCount; if no event loop is set on
            // the thread, this line throws NullPointerException.
            log.add(name + "=" + (failure != null ? failure.getMessage() : result)
                    + " use=" + (ThreadLocalEventLoops.eventLoop.get().useCount >> 32));
            // The hook runs after the log entry, so a nested resume or a throw happens while this
            // resume is still in progress.
            if (during != null) during.run();
        }

        public CoroutineContext context() {
            return context;
        }
    }

    static final class Dispatcher extends CoroutineDispatcher {
        final boolean needed;
        final List<Runnable> dispatched = new ArrayList<>();

        Dispatcher(boolean needed) {
            this.needed = needed;
        }

        public boolean isDispatchNeeded() {
            return needed;
        }

        /**
         * Only records the block: a dispatched resume stays pending until the test runs it itself.
         */
        public void dispatch(CoroutineContext context, Runnable block) {
            dispatched.add(block);
        }
    }

    /**
     * Context whose only element is the given job, found by Job.Key.KEY; any other key gives null,
     * and context(null) has no job.
     */
    static CoroutineContext context(Job job) {
        return new CoroutineContext() {
            public <E> E get(Key<E> key) {
                return key == Job.Key.KEY ? (E) job : null;
            }
        };
    }

    @Test
    public void resumeRunsInlineQueuesNestedResumesAndReleasesTheLoop() {
        log.clear();
        Dispatcher inline = new Dispatcher(false);
        Recorder inner = new Recorder("inner", context(null));
        Recorder outer = new Recorder("outer", context(null));
        // Resumes a second continuation on the same inline dispatcher while outer's resume is
        // still running.
        outer.during = () -> {
            new ResumableContinuation<>(new ContinuationState<>(inline, inner, null)).dispatchResume("b");
            log.add("outer done");
        };
        new ResumableContinuation<>(new ContinuationState<>(inline, outer, null)).dispatchResume("a");
        // The nested resume is queued rather than run inside outer, so "outer done" comes before
        // inner; both see one unconfined loop in use.
        assertEquals(List.of("outer=a use=1", "outer done", "inner=b use=1"), log);
        // Once the queue is drained, the count of loops in use drops back, leaving the whole of
        // useCount at zero.
        assertEquals(0, ThreadLocalEventLoops.eventLoop.get().useCount);
    }

    @Test
    public void resumeWithDispatchStoresTheResultAndHandsItToTheDispatcher() {
        log.clear();
        Dispatcher dispatcher = new Dispatcher(true);
        ContinuationState<String> state = new ContinuationState<>(dispatcher, new Recorder("task", context(null)), null);
        // With dispatch needed, the failure is stored instead of delivered, so nothing is logged
        // yet.
        new ResumableContinuation<>(state).dispatchResume(new CompletionFailure(new IllegalStateException("boom")));
        assertTrue(log.isEmpty());
        // The dispatcher receives the ContinuationState itself as its Runnable, marked with
        // resumeState 1.
        assertSame(state, dispatcher.dispatched.get(0));
        assertEquals(1, state.resumeState);
        // A fresh loop is set so Recorder can read useCount even if no earlier test left one on
        // this thread.
        ThreadLocalEventLoops.eventLoop.set(new app.coroutine.core.EventLoop());
        // run turns the stored CompletionFailure into a ResultUtils failure, so the log shows the
        // cause's message; run goes through no loop, hence use=0.
        state.run();
        assertEquals(List.of("task=boom use=0"), log);
    }

    @Test
    public void anInactiveJobFailsTheContinuationWithItsCancellation() {
        log.clear();
        Job cancelled = new Job() {
            public boolean isActive() {
                return false;
            }

            public CancellationException getCancellationException() {
                return new CancellationException("job cancelled");
            }
        };
        // No dispatch is needed, so the resume runs inline, and the inactive job swaps "never" for
        // its CancellationException.
        new ResumableContinuation<>(new ContinuationState<>(new Dispatcher(false), new Recorder("task", context(cancelled)), null))
                .dispatchResume("never");
        assertEquals(List.of("task=job cancelled use=1"), log);
    }

    @Test
    public void aPlainDelegateGetsTheStateDirectlyAndFailuresAreUnwrapped() {
        List<Object> got = new ArrayList<>();
        Continuation<String> plain = new Continuation<String>() {
            public void resumeWith(Object result) {
                got.add(result);
            }

            public CoroutineContext context() {
                return LibraryPartsTest.context(null);
            }
        };
        // The delegate is a bare Continuation, not a ContinuationState, and receives the value
        // unchanged.
        new ResumableContinuation<>(plain).dispatchResume("value");
        new ResumableContinuation<>(plain).dispatchResume(new CompletionFailure(new IllegalStateException("x")));
        assertEquals("value", got.get(0));
        // A CompletionFailure reaches it as a ResultUtils failure that carries the original
        // exception.
        assertEquals("x", ResultUtils.exceptionOrNull(got.get(1)).getMessage());
    }

    @Test
    public void aResumeInstallsItsSlotAndAThrowIsHandledNotPropagated() {
        log.clear();
        List<Throwable> handled = new ArrayList<>();
        // The handler is swapped so the expected throw is collected; the finally block puts the
        // previous one back for later tests.
        Thread.UncaughtExceptionHandler previous = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> handled.add(e));
        String[] slotValue = {"idle"};
        // Update saves the old value and sets "running", and restore writes back what update
        // returned, so slotValue shows whether the slot is installed.
        ResumeSlot<String> slot = new ResumeSlot<String>() {
            public String updateThreadContext(CoroutineContext context) {
                String old = slotValue[0];
                slotValue[0] = "running";
                return old;
            }

            public void restoreThreadContext(CoroutineContext context, String oldState) {
                slotValue[0] = oldState;
            }
        };
        Recorder task = new Recorder("task", context(null));
        // Throws during the resume, after logging, to check that the exception reaches the
        // uncaught handler instead of leaving dispatchResume.
        task.during = () -> {
            log.add("slot " + slotValue[0]);
            throw new IllegalStateException("thrown");
        };
        // An undispatched coroutine leaves the restore to the resume.
        class Undispatched extends UndispatchedCoroutine implements Continuation<String> {
            public void resumeWith(Object result) {
                log.add("undispatched slot " + slotValue[0]);
            }

            public CoroutineContext context() {
                return LibraryPartsTest.context(null);
            }
        }
        try {
            new ResumableContinuation<>(new ContinuationState<>(new Dispatcher(false), task, slot)).dispatchResume("v");
            // The same slot, this time with an UndispatchedCoroutine as the delegate.
            new ResumableContinuation<>(new ContinuationState<>(new Dispatcher(false), new Undispatched(), slot)).dispatchResume("w");
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(previous);
        }
        // Both resumes ran with the slot installed.
        assertEquals(List.of("task=v use=1", "slot running", "undispatched slot running"), log);
        // Back to "idle": the slot was restored after the throwing resume and after the
        // undispatched one.
        assertEquals("idle", slotValue[0]);
        // Only the first resume threw, and its exception reached the handler exactly once.
        assertEquals(1, handled.size());
        assertEquals("thrown", handled.get(0).getMessage());
        // The throw did not leave the event loop counted as in use.
        assertEquals(0, ThreadLocalEventLoops.eventLoop.get().useCount);
    }

    @Test
    public void factoryCreatesFromAMatchingInitializerOnly() {
        // The factory holds one initializer, for SavedStateHandlesViewModel only.
        ViewModelFactory factory = new ViewModelFactory(new ViewModelInitializer<>(SavedStateHandlesViewModel.class));
        MutableCreationExtras extras = new MutableCreationExtras(0);
        assertTrue(factory.create(SavedStateHandlesViewModel.class, extras) instanceof SavedStateHandlesViewModel);
        try {
            factory.create(androidx.lifecycle.ViewModel.class, extras);
            fail();
        } catch (IllegalArgumentException e) {
            // A class with no matching initializer fails with IllegalArgumentException naming that
            // class.
            assertEquals("No initializer set for given class androidx.lifecycle.ViewModel", e.getMessage());
        }
        try {
            factory.create(SavedStateHandlesViewModel.class);
            fail();
        } catch (UnsupportedOperationException expected) {
            // the extras-less create always throws
        }
    }

    @Test
    public void mutableExtrasCopyTheirInitialExtras() {
        MutableCreationExtras initial = new MutableCreationExtras(CreationExtras.Empty.INSTANCE);
        initial.extras.put("key", "first");
        MutableCreationExtras copy = new MutableCreationExtras(initial);
        copy.extras.put("key", "second");
        // Writing to the copy leaves the original's map unchanged, so the constructor copied the
        // entries instead of sharing the map.
        assertEquals("first", initial.extras.get("key"));
        assertEquals("second", copy.extras.get("key"));
        // Building extras from Empty.INSTANCE left the shared empty instance empty.
        assertTrue(CreationExtras.Empty.INSTANCE.extras.isEmpty());
    }

    /**
     * A 100 by 40 view laid out at the origin, so its left starts at 0 and its alpha at 1 before
     * any dismiss.
     */
    private static View laidOut(int layoutDirection) {
        View view = new View(RuntimeEnvironment.getApplication());
        view.setLayoutDirection(layoutDirection);
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 40);
        return view;
    }

    @Test
    public void swipeDismissMovesTheViewOffByDirectionAndFadesIt() {
        SwipeDismissBehavior<View> behavior = new SwipeDismissBehavior<>();
        behavior.setSwipeDirection(SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START);
        View ltr = laidOut(View.LAYOUT_DIRECTION_LTR);
        assertTrue(new SwipeDismissCallback(behavior).dismiss(ltr));
        // End to start in a left-to-right layout moves the view left by its full width, to -100,
        // and fades it to alpha 0.
        assertEquals(-100, ltr.getLeft());
        assertEquals(0f, ltr.getAlpha(), 0);
        View rtl = laidOut(View.LAYOUT_DIRECTION_RTL);
        new SwipeDismissCallback(behavior).dismiss(rtl);
        // In right-to-left the same direction points right, so the view moves to +100.
        assertEquals(100, rtl.getLeft());

        behavior.setSwipeDirection(SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END);
        View rtlStart = laidOut(View.LAYOUT_DIRECTION_RTL);
        new SwipeDismissCallback(behavior).dismiss(rtlStart);
        // Start to end in right-to-left points left, so the view moves to -100.
        assertEquals(-100, rtlStart.getLeft());

        // A behavior that refuses every view.
        SwipeDismissBehavior<View> never = new SwipeDismissBehavior<View>() {
            @Override
            public boolean canSwipeDismissView(View view) {
                return false;
            }
        };
        View kept = laidOut(View.LAYOUT_DIRECTION_LTR);
        // dismiss reports false and leaves both position and alpha untouched.
        assertFalse(new SwipeDismissCallback(never).dismiss(kept));
        assertEquals(0, kept.getLeft());
        assertEquals(1f, kept.getAlpha(), 0);
    }

    @Test
    public void hideAnimationEndClearsTheCurrentAnimator() {
        HideBottomViewOnScrollBehavior<View> behavior = new HideBottomViewOnScrollBehavior<>();
        View view = laidOut(View.LAYOUT_DIRECTION_LTR);
        ViewPropertyAnimator running = view.animate();
        // currentAnimator is a private field of the Material behavior, so reflection plants a
        // running animator for the listener to clear.
        ReflectionHelpers.setField(behavior, "currentAnimator", running);
        // The animator argument is null, so clearing the field must not depend on it.
        new HideAnimationListener(behavior).onAnimationEnd(null);
        assertNull(ReflectionHelpers.getField(behavior, "currentAnimator"));
    }

    @Test
    public void sizeEqualityHashAndText() {
        assertEquals(new Size(2, 3), new Size(2, 3));
        // Equality depends on which side is which: 2x3 and 3x2 differ, and nothing equals null.
        assertNotEquals(new Size(2, 3), new Size(3, 2));
        assertNotEquals(new Size(2, 3), null);
        assertEquals(131075, new Size(2, 3).hashCode());
        // The swapped sides also give different hash codes.
        assertEquals(196610, new Size(3, 2).hashCode());
        assertEquals("2x3", new Size(2, 3).toString());
    }
}
