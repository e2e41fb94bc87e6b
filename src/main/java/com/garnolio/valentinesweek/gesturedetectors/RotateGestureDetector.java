/*
 * Turns two-finger touch events into a per-event rotation in degrees. Each call to onTouchEvent
 * measures the angle of the line from pointer 0 to pointer 1 and compares it with the angle stored
 * on the previous call. A move event that has a stored angle sets the delta and calls the
 * listener. Events with fewer than two fingers, a lifted finger or a cancel clear the stored
 * angle, so the next move starts from a new baseline.
 */
package com.garnolio.valentinesweek.gesturedetectors;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Follows the line between the first two fingers and reports how many degrees it turned since the
 * last event.
 */
public class RotateGestureDetector {

    public static class SimpleOnRotateGestureListener {
        public boolean onRotate(RotateGestureDetector detector) {
            return false;
        }
    }

    private final SimpleOnRotateGestureListener mListener;
    private float mRotationDegreesDelta;
    private Float mPrevAngle;

    public RotateGestureDetector(Context context, SimpleOnRotateGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Pointer indexes 0 and 1 can change when a finger lifts, so the stored angle is dropped
        // rather than compared with a different pair.
        if (event.getPointerCount() < 2 || action == MotionEvent.ACTION_POINTER_UP
                || action == MotionEvent.ACTION_CANCEL) {
            mPrevAngle = null;
            return false;
        }
        float angle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
        boolean handled = true;
        if (action == MotionEvent.ACTION_MOVE && mPrevAngle != null) {
            // The delta is the previous angle minus the current one. For example, a previous angle
            // of 170 and a current angle of -170 give 340, which the next step wraps to -20.
            float delta = mPrevAngle - angle;
            // Keep the turn between -180 and 180 degrees when the angle wraps around.
            if (delta > 180) delta -= 360;
            if (delta < -180) delta += 360;
            mRotationDegreesDelta = delta;
            handled = mListener.onRotate(this);
        }
        // Stored on every event with two or more fingers, including the one where the second
        // finger goes down, so the first move already has a baseline.
        mPrevAngle = angle;
        return handled;
    }

    public float getRotationDegreesDelta() {
        return mRotationDegreesDelta;
    }
}
