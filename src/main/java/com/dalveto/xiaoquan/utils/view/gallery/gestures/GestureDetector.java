/*
 * Touch-gesture recognizer contract: consumes motion events, reports scale and drag state,
 * notifies a listener.
 */
package com.dalveto.xiaoquan.utils.view.gallery.gestures;

import android.view.MotionEvent;

public interface GestureDetector {
    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    boolean isDragging();

    void setOnGestureListener(OnGestureListener listener);
}
