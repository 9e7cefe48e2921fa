/*
 * Builds a Toast whose view is inflated from R.layout.v3_toast, with the text placed in its
 * R.id.msg TextView. Both overloads return the toast without showing it, so the caller must call
 * show().
 */
package com.autonavi.minimap.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.autonavi.amap.R;

public class ToastUtil {
	public static Toast makeToast(Context context, String msg, int duration) {
		Toast toast = new Toast(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.v3_toast, null, true);
		toast.setView(v);
		TextView textView = (TextView) v.findViewById(R.id.msg);
		textView.setText(msg);
		toast.setDuration(duration);
		return toast;
	}

	public static Toast makeToast(Context context, int msg, int duration) {
		Toast toast = new Toast(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.v3_toast, null, true);
		toast.setView(v);
		TextView textView = (TextView) v.findViewById(R.id.msg);
		// In this overload, msg is a string resource ID that the context resolves to text.
		textView.setText(context.getString(msg));
		toast.setDuration(duration);
		return toast;
	}
}
