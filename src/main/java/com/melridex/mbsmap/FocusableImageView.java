/*
 * Shows one of two drawables depending on focus state. setUnfocusDrawable stores its drawable and
 * shows it at once, while setFocusDrawable only stores its drawable. switchImage then shows the
 * stored drawable for the requested state. Null arguments are ignored, and if the wanted drawable
 * is unset the current image stays.
 */
package com.melridex.mbsmap;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FocusableImageView extends ImageView {
	private Drawable unfocusedDrawable = null;
	private Drawable focusedDrawable = null;

	public FocusableImageView(Context context) {
		super(context);
	}

	public FocusableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFocusDrawable(Drawable drawable) {
		if (drawable != null) {
			this.focusedDrawable = drawable;
		}
	}

	public void setUnfocusDrawable(Drawable drawable) {
		if (drawable != null) {
			this.unfocusedDrawable = drawable;
			super.setImageDrawable(this.unfocusedDrawable);
		}
	}

	public void switchImage(boolean focused) {
		if (focused) {
			if (this.focusedDrawable != null) {
				super.setImageDrawable(this.focusedDrawable);
			}
		} else if (this.unfocusedDrawable != null) {
			super.setImageDrawable(this.unfocusedDrawable);
		}
	}
}
