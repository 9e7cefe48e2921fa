/*
 * Vertical index bar that draws 27 labels, "#" then A–Z, in equal rows and highlights the touched
 * one. onTouchEvent maps the touch's y to a row, clamps it to the ends, and notifies the listener
 * only when the row changes; lifting or cancelling clears the highlight. The field choose links
 * touch handling to onDraw, which colors that row.
 */
package com.autonavi.minimap.group.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 联系人列表旁的字母索引条: 按下或滑过某个字母时通知监听者
 */
public class ContactListView extends View {
	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String letter);
	}

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener listener;
	/**
	 * -1 means no row is highlighted.
	 */
	private int choose = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ContactListView(Context context) {
		super(context);
	}

	public ContactListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContactListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			invalidate();
			return true;
		}
		// 触点所在的行, 超出两端时取两端的字母
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		// Example: a height of 540 and y = 110 give 110 / 540 * 27 = 5.5, truncated to 5, which is
		// "E". A y above the top or below the bottom clamps to "#" or "Z".
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		// Staying in the same row sends nothing, so sliding within one letter does not repeat the
		// callback.
		if (index != choose) {
			choose = index;
			if (listener != null) {
				listener.onTouchingLetterChanged(LETTERS[index]);
			}
			invalidate();
		}
		// Consumes every event, so after ACTION_DOWN the view keeps receiving the move events of a
		// drag.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float row = (float) getHeight() / LETTERS.length;
		paint.setTextSize(row * 0.8f);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? 0xff3399ff : 0xff666666);
			// Text height is 0.8 of a row, and each baseline sits 0.2 of a row above the bottom of
			// its row.
			canvas.drawText(LETTERS[i], getWidth() / 2f, row * (i + 1) - row * 0.2f, paint);
		}
	}
}
