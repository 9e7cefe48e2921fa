/*
 * Lays out and draws its children in one of four orientations, taken from SensorHelper while
 * attached. Measure and layout swap width and height for rotations 0 and 2, and rotateMeasureMent
 * rebuilds rotMat and its inverse invMat. Drawing goes through invMat, and touch points and dirty
 * areas are mapped through the matrices, so that input and redraws match the rotated image.
 * Rotation 1 makes both matrices identity.
 */
package com.autonavi.minimap.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.autonavi.minimap.base.RotationListener;
import com.autonavi.minimap.base.SensorHelper;

public class RotateLayout extends LinearLayout implements RotationListener {

    private static final String TAG = "minimap.RotateLayout";

    /**
     * rotMat maps touch points into child coordinates and invMat maps child drawing onto the
     * screen; both are rebuilt on each measure.
     */
    Matrix rotMat = new Matrix();
    Matrix invMat = new Matrix();

    private int rotation;

    RectF newDirtyF = new RectF();
    
    boolean mLockRotation = false;
    boolean mUseNewImplementation = true;

    public RotateLayout(Context context) {
	super(context);
    }

    public RotateLayout(Context context, AttributeSet attr) {
	super(context, attr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
	// Example for rotation 0 with a measured height of 200: rotating by 90 turns (10, 50) into
	// (-50, 10), and the translation gives (150, 10).
	final float[] pt1 = { event.getX(), event.getY() };
	rotMat.mapPoints(pt1);
	final int x = (int) pt1[0];
	final int y = (int) pt1[1];
	event.setLocation(x, y);
	return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
	final float x = -event.getY();
	final float y = event.getX();
	event.setLocation(x, y);
	return super.dispatchTrackballEvent(event);
    }

    /**
     * 
     * @return View rotation
     */
    public int getViewRotation() {
	return rotation;
    }

    @Override
    public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
	// The dirty rect is made local, mapped through invMat, rounded outward and invalidated here;
	// returning null ends the walk up the parents.
	dirty.offset(location[0], location[1]);
	newDirtyF.set(dirty);
	invMat.mapRect(newDirtyF);
	newDirtyF.roundOut(dirty);
	invalidate(dirty);

	return null;
    }

    /**
     * Locking forces rotation 1, the identity; unlocking resumes the sensor's current rotation.
     */
    public void lockRotation(boolean flag) {
    	if (flag) {
    		setRotation(1);
    	}
    	mLockRotation = flag;
    	
    	if (!flag) {
    		int rotation = SensorHelper.getInstance(getContext()).getRotation();
    		setRotation(rotation);
    	}
    }

    @Override
    protected void onAttachedToWindow() {
    	if (mUseNewImplementation) {
    		SensorHelper.getInstance(getContext()).registerRotationListener(this);
    		int rotation = SensorHelper.getInstance(getContext()).getRotation();
    		setRotation(rotation);
    	}
	super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
    	if (mUseNewImplementation) {
    		SensorHelper.getInstance(getContext()).unregisterRotationListener(this);
    	}
	super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
	// For rotations 0 and 2 the bounds go in with x and y swapped, matching the swapped measure
	// specs.
	if (rotation == 0 || rotation == 2)
	    super.onLayout(changed, t, l, b, r);
	else
	    super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	if (rotation == 0 || rotation == 2)
	    super.onMeasure(heightMeasureSpec, widthMeasureSpec);
	else
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	rotateMeasureMent();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
	canvas.save();
	canvas.concat(invMat);
	super.dispatchDraw(canvas);
	canvas.restore();
    }

    /**
     * Swaps the measured size for rotations 0 and 2 and rebuilds the rotation matrix and its inverse.
     */
    protected void rotateMeasureMent() {
	// Swaps the measured size back; the translations below read these swapped values.
	if (rotation == 0 || rotation == 2) {
	    setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}
	rotMat.reset();
	switch (rotation) {
	case 0:
	    rotMat.setRotate(90);
	    rotMat.postTranslate(getMeasuredHeight(), 0);
	    invMat = new Matrix(rotMat);
	    rotMat.invert(invMat);
	    break;
	case 1:
	    invMat = new Matrix(rotMat);
	    rotMat.invert(invMat);
	    break;
	case 2:
	    rotMat.setRotate(270);
	    rotMat.postTranslate(0, getMeasuredWidth());
	    invMat = new Matrix(rotMat);
	    rotMat.invert(invMat);
	    break;
	case 3:
	    rotMat.setRotate(180);
	    rotMat.postTranslate(getMeasuredWidth(), getMeasuredHeight());
	    invMat = new Matrix(rotMat);
	    rotMat.invert(invMat);
	    break;
	default:
	}
    }

	@Override
	public void rotationChanged(int rotation) {
		if (!mLockRotation) {
			setRotation(rotation);
		}
	}
	
	public void setRotation(int rotation) {
		this.rotation = rotation;
		requestLayout();
		invalidate();
	}
	
	public void useNewImplementation(boolean flag) {
		mUseNewImplementation = flag;
	}
}
