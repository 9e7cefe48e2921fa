/*
 * Makes a single-line marquee text view scroll forever: TextView runs its marquee only while
 * focused, so isFocused always reports true, and a repeat limit of -1 means endless repeats.
 */
package com.autonavi.minimap.widget;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * A one-line text that scrolls without end when it is too long, focused or not.
 */
public class ScrollForeverTextView extends TextView {
	public ScrollForeverTextView(Context context) {
		super(context);
		setSingleLine();
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
