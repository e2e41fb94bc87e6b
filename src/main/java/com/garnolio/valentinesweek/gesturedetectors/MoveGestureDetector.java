package com.garnolio.valentinesweek.gesturedetectors;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Follows the focus point of the fingers on the screen and reports how far it moved since the
 * last event.
 */
public class MoveGestureDetector {

    public static class SimpleOnMoveGestureListener {
        public boolean onMove(MoveGestureDetector detector) {
            return false;
        }
    }

    private final SimpleOnMoveGestureListener mListener;
    private final PointF mFocusDelta = new PointF();
    private PointF mPrevFocus;

    public MoveGestureDetector(Context context, SimpleOnMoveGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // A finger going down or up shifts the focus point: start again from the new one.
        if (action == MotionEvent.ACTION_MOVE && mPrevFocus != null) {
            PointF focus = focusOf(event, -1);
            mFocusDelta.set(focus.x - mPrevFocus.x, focus.y - mPrevFocus.y);
            mPrevFocus = focus;
            return mListener.onMove(this);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mPrevFocus = null;
        } else if (action == MotionEvent.ACTION_POINTER_UP) {
            mPrevFocus = focusOf(event, event.getActionIndex());
        } else {
            mPrevFocus = focusOf(event, -1);
        }
        return true;
    }

    public PointF getFocusDelta() {
        return mFocusDelta;
    }

    private static PointF focusOf(MotionEvent event, int skipIndex) {
        float x = 0, y = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skipIndex) continue;
            x += event.getX(i);
            y += event.getY(i);
            count++;
        }
        return new PointF(x / count, y / count);
    }
}
