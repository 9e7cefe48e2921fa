/*
 * Image button that plays the move_right_left animation resource when start is called and removes
 * it on stop.
 */
package com.autonavi.minimap.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.autonavi.amap.R;

public class MovingImageButton extends ImageButton {
	public MovingImageButton(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
	}
	
	public void start(){
		// The animation is reloaded from resources on each call.
		startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.move_right_left));
	}
	
	public void stop(){
		clearAnimation();
	}
	
}
