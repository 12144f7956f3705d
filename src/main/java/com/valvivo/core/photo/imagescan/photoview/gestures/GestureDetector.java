/*
 * Takes raw touch events, reports whether a scale or drag is underway, and passes gestures to a
 * registered listener.
 */
package com.valvivo.core.photo.imagescan.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    public boolean onTouchEvent(MotionEvent ev);

    public boolean isScaling();

    public boolean isDragging();

    public void setOnGestureListener(OnGestureListener listener);

}
