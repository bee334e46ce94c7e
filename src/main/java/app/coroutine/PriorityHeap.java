/*
 * Array-backed binary min-heap ordered by compareTo, where each node is told its heap and its
 * current slot so it can be removed by index. add places the node last and sifts it up. removeAt
 * swaps the target with the last element, moves that element up or down, and detaches the target.
 * poll removes the root while holding the heap's monitor, and it is the only method that takes
 * that lock. add casts this to Delay.Heap, so only instances of that subtype can accept nodes.
 */
package app.coroutine;

import java.util.Arrays;

import app.checks.Checks;
import app.coroutine.core.Delay;

public class PriorityHeap<T extends HeapNode & Comparable<? super T>> {

    /**
     * Slots 0 to _size-1 hold the heap. The children of slot i are 2i+1 and 2i+2, and slots from
     * _size on are null.
     */
    public T[] items;
    private volatile int _size = 0;

    public final void add(T node) {
        node.setHeap((Delay.Heap) this);
        T[] array = this.items;
        if (array == null) {
            // The first add creates four slots, and each later add into a full array doubles it,
            // so the capacity goes 4, 8, 16.
            array = (T[]) new HeapNode[4];
            this.items = array;
        } else if (this._size >= array.length) {
            Object[] copy = Arrays.copyOf(array, this._size * 2);
            Checks.checkNotNullExpressionValue(copy, "copyOf(this, newSize)");
            array = (T[])copy;
            this.items = array;
        }
        int i = this._size;
        // _size grows before siftUp, so siftUp can read the new node in its slot.
        this._size = i + 1;
        array[i] = node;
        node.setIndex(i);
        siftUp(i);
    }

    public final T removeAt(int i) {
        T[] array = this.items;
        Checks.checkNotNull(array);
        // _size now points at the last element, the one that fills slot i; when i equals that last
        // slot, no reordering is needed.
        this._size--;
        reorder:
        if (i < this._size) {
            swap(i, this._size);
            // For example, i = 5 gives parent (5-1)/2 = 2, and i = 6 gives 2 as well.
            int parentIndex = (i - 1) / 2;
            if (i > 0) {

                HeapNode moved = array[i];
                Checks.checkNotNull(moved);
                Comparable movedKey = (Comparable) moved;

                HeapNode parent = array[parentIndex];
                Checks.checkNotNull(parent);

                // A moved element smaller than its parent can only go up, so the sift-down below
                // is skipped.
                if (movedKey.compareTo(parent) < 0) {
                    swap(i, parentIndex);
                    siftUp(parentIndex);
                    break reorder;
                }
            }
            // The moved element is not smaller than its parent: sift it down
            while (true) {
                int childIndex = (i * 2) + 1;
                if (childIndex >= this._size) {
                    break;
                }
                T[] current = this.items;
                Checks.checkNotNull(current);
                int rightIndex = childIndex + 1;

                if (rightIndex < this._size) {

                    T right = current[rightIndex];
                    Checks.checkNotNull(right);

                    Comparable rightKey = (Comparable) right;

                    T left = current[childIndex];
                    Checks.checkNotNull(left);

                    // The smaller of the two children is the one that may rise, which keeps the
                    // heap order among siblings.
                    if (rightKey.compareTo((left)) < 0) {
                        childIndex = rightIndex;
                    }
                }

                T node = current[i];
                Checks.checkNotNull(node);
                Comparable nodeKey = (Comparable) node;

                T child = current[childIndex];
                Checks.checkNotNull(child);
                // The node stops at the first slot where it is not greater than its smaller child;
                // equal keys also stop it.
                if (nodeKey.compareTo(child) <= 0) {
                    break;
                }
                swap(i, childIndex);
                i = childIndex;
            }
        }

        // The swap above moved the removed node to the old last slot, or it was already there when
        // i was the last slot.
        T removed = array[this._size];

        Checks.checkNotNull(removed);
        // The node is detached, with no heap and slot -1, so it no longer claims a place in this
        // heap.
        removed.setHeap(null);
        removed.setIndex(-1);
        array[this._size] = null;
        return removed;
    }

    public final T poll() {
        synchronized (this) {
            // Returns null when the heap is empty instead of removing.
            return this._size > 0 ? removeAt(0) : null;
        }
    }

    public final boolean isEmpty() {
        // Reads the volatile size without taking the lock that poll uses.
        return this._size == 0;
    }

    /**
     * Moves the node at slot i up while its parent compares greater; an equal parent stops the
     * climb.
     */
    public final void siftUp(int i) {
        while (i > 0) {

            T[] array = this.items;
            Checks.checkNotNull(array);
            int parentIndex = (i - 1) / 2;

            HeapNode parent = array[parentIndex];
            Checks.checkNotNull(parent);
            Comparable parentKey = (Comparable) parent;

            HeapNode child = array[i];
            Checks.checkNotNull(child);
            if (parentKey.compareTo(child) <= 0) {
                return;
            }
            swap(i, parentIndex);
            i = parentIndex;
        }
    }

    public final void swap(int i, int j) {
        T[] array = this.items;
        Checks.checkNotNull(array);
        HeapNode second = array[j];
        Checks.checkNotNull(second);
        HeapNode first = array[i];
        Checks.checkNotNull(first);
        array[i] = (T) second;
        array[j] = (T) first;
        // Both nodes learn their new slots, so each node's stored index keeps matching its array
        // position.
        second.setIndex(i);
        first.setIndex(j);
    }

}
