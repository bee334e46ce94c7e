package app.coroutine.core;

import app.coroutine.HeapNode;
import app.coroutine.PriorityHeap;

/**
 * Delayed work, kept in a heap ordered by due time.
 */
public interface Delay {
    class Heap<T extends HeapNode & Comparable<? super T>> extends PriorityHeap<T> {
    }
}
