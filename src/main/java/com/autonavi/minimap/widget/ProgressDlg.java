/*
 * Runs a custom_dlg-styled progress dialog from v3_progress_dlg whose title and message views hide
 * themselves when given no text, and which swallows the search key.
 */
package com.autonavi.minimap.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.autonavi.amap.R;

/**
 * A spinner with an optional title and message, shown while a request runs. The search key is
 * handed to the OnSearchKeyEvent listener instead of starting a search.
 */
public class ProgressDlg extends Dialog {
	public interface OnSearchKeyEvent {
		void onSearchKeyEvent();
	}

	private TextView mTitle;
	private TextView mMsg;
	private OnSearchKeyEvent mOnSearchKeyEvent;

	public ProgressDlg(Context context, String msg) {
		this(context, null, msg);
	}

	public ProgressDlg(Context context, String title, String msg) {
		super(context, R.style.custom_dlg);
		setContentView(R.layout.v3_progress_dlg);
		mTitle = (TextView) findViewById(R.id.title);
		mMsg = (TextView) findViewById(R.id.msg);
		setTitle(title);
		setMessage(msg);
	}

	/**
	 * Overridden so the title goes to the layout's own TextView instead of the window title; the
	 * constructor relies on this too.
	 */
	@Override
	public void setTitle(CharSequence title) {
		show(mTitle, title);
	}

	public void setMessage(CharSequence msg) {
		show(mMsg, msg);
	}

	private void show(TextView view, CharSequence text) {
		view.setText(text);
		// Null and empty text both hide the view, so the one-argument constructor, which passes a
		// null title, shows only the message.
		view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	public void setOnSearchKeyEvent(OnSearchKeyEvent listener) {
		mOnSearchKeyEvent = listener;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			if (mOnSearchKeyEvent != null) {
				mOnSearchKeyEvent.onSearchKeyEvent();
			}
			// The key is consumed even when no listener is set, so it never reaches the default
			// handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
