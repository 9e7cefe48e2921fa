/*
 * Holds two static UI helpers: one builds a dialog from a layout and wires listeners by view id,
 * the other hides the soft keyboard.
 */
package com.melridex.amap;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.autonavi.amap.R;

import java.util.HashMap;
import java.util.Map;

public class CommonUtil {

	/**
	 * A dialog showing the layout, each view id of clicks wired to its listener. The title is
	 * shown only when given.
	 */
	public static Dialog createDialog(Activity activity, int layoutId, String title, HashMap<Integer, View.OnClickListener> clicks) {
		Dialog dialog = new Dialog(activity, R.style.dialog);
		dialog.setContentView(layoutId);
		if (title != null) {
			dialog.setTitle(title);
		}
		if (clicks != null) {
			for (Map.Entry<Integer, View.OnClickListener> click : clicks.entrySet()) {
				// Every id must exist in the layout, since findViewById's result is used without a
				// check.
				dialog.findViewById(click.getKey()).setOnClickListener(click.getValue());
			}
		}
		return dialog;
	}

	public static void hideVirtualKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard for the window the view is attached to, with no flags.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
