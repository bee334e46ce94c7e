/*
 * Node contract for PriorityHeap, which stores in each node its owning heap and current array
 * slot.
 */
package app.coroutine;

import app.coroutine.core.Delay;

public interface HeapNode {
    void setHeap(Delay.Heap heap);
    void setIndex(int index);
}
