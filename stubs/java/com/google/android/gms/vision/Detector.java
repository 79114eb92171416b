// Stand-in for Play services' vision Detector: no recognizer runs here, so it finds nothing by
// itself; a run plays the camera with detect(), which hands the items to the processor.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {
    private Processor<T> mProcessor;

    public void setProcessor(Processor<T> processor) {
        mProcessor = processor;
    }

    public void release() {
        if (mProcessor != null) {
            mProcessor.release();
            mProcessor = null;
        }
    }

    /** Plays one camera frame in which the items were detected. */
    @SafeVarargs
    public final void detect(T... items) {
        if (mProcessor == null) {
            return;
        }
        SparseArray<T> detected = new SparseArray<>();
        for (int i = 0; i < items.length; i++) {
            detected.put(i, items[i]);
        }
        mProcessor.receiveDetections(new Detections<>(detected));
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> mItems;

        Detections(SparseArray<T> items) {
            mItems = items;
        }

        public SparseArray<T> getDetectedItems() {
            return mItems;
        }
    }
}
