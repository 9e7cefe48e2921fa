/*
 * Builds the app's standard alert on the custom_dlg style: the constructor inflates v3_dlg and
 * keeps its four views, and the fluent setters fill them and return the same dialog so calls
 * chain. show() adds the window animation. Every int overload only resolves a string resource
 * through the Context and forwards to its String form, so the two forms behave alike.
 */
package com.autonavi.minimap.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.autonavi.amap.R;

/**
 * The app's alert: a title, a message and up to two buttons, set in a chain. A button shows only
 * once it is set; a tap closes the dialog, then calls its listener (which may be null).
 */
public class CustomDialog extends Dialog {
	private TextView mTitle;
	private TextView mMsg;
	private Button mPositive;
	private Button mNegative;

	public CustomDialog(Context context) {
		super(context, R.style.custom_dlg);
		setContentView(R.layout.v3_dlg);
		mTitle = (TextView) findViewById(R.id.title);
		mMsg = (TextView) findViewById(R.id.msg);
		// btn_left serves as the positive button and btn_right as the negative one; the layout
		// decides how they start out, and setButton makes a button visible.
		mPositive = (Button) findViewById(R.id.btn_left);
		mNegative = (Button) findViewById(R.id.btn_right);
	}

	public CustomDialog setDlgTitle(int resId) {
		return setDlgTitle(getContext().getString(resId));
	}

	public CustomDialog setDlgTitle(String title) {
		mTitle.setText(title);
		return this;
	}

	public CustomDialog setMsg(int resId) {
		return setMsg(getContext().getString(resId));
	}

	public CustomDialog setMsg(String msg) {
		mMsg.setText(msg);
		return this;
	}

	public CustomDialog setMsgGravity(int gravity) {
		mMsg.setGravity(gravity);
		return this;
	}

	public CustomDialog setPositiveButton(int resId, View.OnClickListener listener) {
		return setPositiveButton(getContext().getString(resId), listener);
	}

	public CustomDialog setPositiveButton(String text, View.OnClickListener listener) {
		setButton(mPositive, text, listener);
		return this;
	}

	public CustomDialog setNegativeButton(int resId, View.OnClickListener listener) {
		return setNegativeButton(getContext().getString(resId), listener);
	}

	public CustomDialog setNegativeButton(String text, View.OnClickListener listener) {
		setButton(mNegative, text, listener);
		return this;
	}

	/**
	 * Each call replaces the button's click listener with a fresh wrapper, so setting a button
	 * twice keeps only the last listener. dismiss runs before the caller's listener, so the
	 * listener runs with the dialog already closed.
	 */
	private void setButton(Button button, String text, final View.OnClickListener listener) {
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
	}

	@Override
	public void show() {
		// The animation is set on the window on every show, just before the framework shows it.
		getWindow().setWindowAnimations(R.style.custom_dlg_animation);
		super.show();
	}
}
