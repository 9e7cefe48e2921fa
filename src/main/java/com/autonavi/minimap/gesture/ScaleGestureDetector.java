/*
 * Tracks a two-finger pinch and reports it to a listener as spans, focus point and scale factor.
 * An extra pointer going down resets state, copies the event as the baseline and checks whether
 * either pointer lies in the screen's edge zone. If neither does, onScaleBegin decides whether the
 * gesture is in progress. While in progress, each move recomputes the finger vectors and calls
 * onScale. A true result makes the current event the new baseline, and a lift or cancel calls
 * onScaleEnd and resets.
 */
package com.autonavi.minimap.gesture;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class ScaleGestureDetector {


    /**
     * onScaleBegin's result decides whether scaling starts, onScale's result decides whether the
     * current event replaces the baseline, and onScaleEnd runs on lift or cancel.
     */
    public interface OnScaleGestureListener {

        public boolean onScale(ScaleGestureDetector detector);

        public boolean onScaleBegin(ScaleGestureDetector detector);

        public void onScaleEnd(ScaleGestureDetector detector);
    }

    /**
     * These defaults start any gesture not begun in the edge zone but never advance the baseline,
     * so the factor stays relative to the first two-finger event.
     */
    public static class SimpleOnScaleGestureListener implements
            OnScaleGestureListener {

        public boolean onScale(ScaleGestureDetector detector) {
            return false;
        }

        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        public void onScaleEnd(ScaleGestureDetector detector) {
            // Do nothing, overridden implementation may be used
        }
    }

    private final Context context;
    private final OnScaleGestureListener listener;

    private boolean inProgress;

    private float focusX;
    private float focusY;

    private float currPressure;
    private float prevPressure;
    private long timeDelta;

    private float currentSpan;
    private float previousSpan;
    private float currFingerDiffX;
    private float currFingerDiffY;
    private float prevFingerDiffX;
    private float prevFingerDiffY;

    private float scaleFactor;

    private MotionEvent previousEvent;
    private MotionEvent currentEvent;

    private final float edgeSlop;
    private float maxX;
    private float maxY;
    /**
     * Set when a pointer started in the edge zone; onScaleBegin is then not called and inProgress
     * stays false.
     */
    private boolean focusFixed;

    public ScaleGestureDetector(Context context,
            OnScaleGestureListener listener) {

        ViewConfiguration config = ViewConfiguration.get(context);

        this.context = context;
        this.listener = listener;
        edgeSlop = config.getScaledEdgeSlop();
    }

    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        if (!inProgress) {
            switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_POINTER_DOWN: {

                DisplayMetrics metrics = context.getResources()
                        .getDisplayMetrics();
                maxX = metrics.widthPixels - edgeSlop;
                maxY = metrics.heightPixels - edgeSlop;

                reset();
                previousEvent = MotionEvent.obtain(event);
                timeDelta = 0;

                updateFromEvent(event);
                float edgeSlop = this.edgeSlop;
                float maxX = this.maxX;
                float maxY = this.maxY;
                float rawX0 = event.getRawX();
                float rawY0 = event.getRawY();
                // getRawX and getRawY give pointer 0's screen position, so pointer 1's is
                // estimated by shifting its view coordinates by pointer 0's raw-minus-view offset.
                float x1 = getWindowAdjustedX(event, 1);
                float y1 = getWindowAdjustedY(event, 1);
                boolean p0IsMenu = rawX0 < edgeSlop || rawY0 < edgeSlop
                        || rawX0 > maxX || rawY0 > maxY;
                boolean p1IsMenu = x1 < edgeSlop || y1 < edgeSlop || x1 > maxX
                        || y1 > maxY;
                // Both pointers in the edge zone leave focus at -1,-1; one in the edge zone pins
                // focus to the other pointer.
                if (p0IsMenu && p1IsMenu) {
                    focusX = -1;
                    focusY = -1;
                    focusFixed = true;
                } else if (p0IsMenu) {
                    focusX = event.getX(1);
                    focusY = event.getY(1);
                    focusFixed = true;
                } else if (p1IsMenu) {
                    focusX = event.getX(0);
                    focusY = event.getY(0);
                    focusFixed = true;
                } else {
                    inProgress = listener.onScaleBegin(this);
                }
            }
                break;

            }
        } else {
            switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE: {
                updateFromEvent(event);

                // Ratio of summed pressures now to the baseline's; at 0.67 or below the move is
                // skipped and the baseline kept.
                float ratio = currPressure / prevPressure;

                if (ratio > 0.67f) { // pressure has not dropped too far
                    if (listener.onScale(this)) {
                        // The old copy is recycled before being replaced, since obtain takes a
                        // pooled event that must be given back.
                        previousEvent.recycle();
                        previousEvent = MotionEvent.obtain(event);
                    }
                }
            }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP: {
                updateFromEvent(event);

                // Index of the pointer going up, taken from the action's pointer-index bits; focus
                // then moves to the other of the first two pointers, so onScaleEnd sees where the
                // remaining finger is.
                int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                focusX = event.getX(index == 0 ? 1 : 0);
                focusY = event.getY(index == 0 ? 1 : 0);

                if (!focusFixed) {
                    listener.onScaleEnd(this);
                }
                reset();
            }
                break;

            case MotionEvent.ACTION_CANCEL:
                if (!focusFixed) {
                    listener.onScaleEnd(this);
                }
                reset();
                break;
            }
        }
        return true;
    }

    private static float getWindowAdjustedX(MotionEvent event, int index) {
        return event.getRawX() - event.getX() + event.getX(index);
    }

    private static float getWindowAdjustedY(MotionEvent event, int index) {
        return event.getRawY() - event.getY() + event.getY(index);
    }

    /**
     * Requires previousEvent to be set and both events to carry at least two pointers. Example:
     * baseline pointers at (100,100) and (200,100) with current at (90,100) and (210,100) give
     * vectors (100,0) and (120,0), focus (150,100), spans 100 and 120, and a scale factor of 1.2.
     */
    private void updateFromEvent(MotionEvent event) {
        if (currentEvent != null) {
            currentEvent.recycle();
        }
        currentEvent = MotionEvent.obtain(event);

        // -1 marks the lazy values stale; a computed span or ratio is never negative, so it cannot
        // be mistaken for a real value.
        currentSpan = -1;
        previousSpan = -1;
        scaleFactor = -1;

        final MotionEvent prev = previousEvent;
        final float px0 = prev.getX(0);
        final float py0 = prev.getY(0);
        final float px1 = prev.getX(1);
        final float py1 = prev.getY(1);
        final float cx0 = event.getX(0);
        final float cy0 = event.getY(0);
        final float cx1 = event.getX(1);
        final float cy1 = event.getY(1);

        final float pvx = px1 - px0;
        final float pvy = py1 - py0;
        final float cvx = cx1 - cx0;
        final float cvy = cy1 - cy0;

        prevFingerDiffX = pvx;
        prevFingerDiffY = pvy;
        currFingerDiffX = cvx;
        currFingerDiffY = cvy;

        focusX = cx0 + cvx * .5f;
        focusY = cy0 + cvy * .5f;
        timeDelta = event.getEventTime() - prev.getEventTime();

        currPressure = event.getPressure(0) + event.getPressure(1);
        prevPressure = prev.getPressure(0) + prev.getPressure(1);
    }

    /**
     * Recycles both copies so pooled events are given back; called on every extra-pointer down and
     * at gesture end.
     */
    private void reset() {
        if (previousEvent != null) {
            previousEvent.recycle();
            previousEvent = null;
        }
        if (currentEvent != null) {
            currentEvent.recycle();
            currentEvent = null;
        }
        focusFixed = false;
        inProgress = false;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    public float getCurrentSpan() {
        if (currentSpan == -1) {
            final float cvx = currFingerDiffX;
            final float cvy = currFingerDiffY;
            currentSpan = FloatMath.sqrt(cvx * cvx + cvy * cvy);
        }
        return currentSpan;
    }

    public float getPreviousSpan() {
        if (previousSpan == -1) {
            final float pvx = prevFingerDiffX;
            final float pvy = prevFingerDiffY;
            previousSpan = FloatMath.sqrt(pvx * pvx + pvy * pvy);
        }
        return previousSpan;
    }

    public float getScaleFactor() {
        if (scaleFactor == -1) {
            scaleFactor = (getCurrentSpan() / getPreviousSpan());
        }
        return scaleFactor;
    }

    public long getTimeDelta() {
        return timeDelta;
    }

    /**
     * Reads the copy kept by updateFromEvent, so it is valid only between an update and the next
     * reset.
     */
    public long getEventTime() {
        return currentEvent.getEventTime();
    }
}
