/*
 * Stand-in for Google Mobile Vision's Detector (com.google.android.gms vision, not served): takes
 * camera frames, finds items in them and hands each frame's findings to its processor.
 */
package app.vision;

import android.util.SparseArray;

public abstract class Detector<T> {

    public final Object processorLock = new Object();
    public Processor<T> processor;

    /**
     * Receives the items found in each frame, an empty array when none were found.
     */
    public interface Processor<T> {
        void receiveDetections(SparseArray<T> detectedItems);
    }

    public abstract SparseArray<T> detect(byte[] nv21, int width, int height);

    public final void receiveFrame(byte[] nv21, int width, int height) {
        SparseArray<T> items = detect(nv21, width, height);
        synchronized (processorLock) {
            if (processor != null) processor.receiveDetections(items);
        }
    }

    public void release() {
        synchronized (processorLock) {
            processor = null;
        }
    }
}
