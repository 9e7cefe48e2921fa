/*
 * Wraps ProgressDlg for an activity, passing null as its second argument.
 */
package com.autonavi.minimap;

import android.app.Activity;

import com.autonavi.minimap.widget.ProgressDlg;

/**
 * The progress dialog of the error-report screens, whose title and message are set after it is
 * built.
 */
public class MNProcessDialog extends ProgressDlg {
	public MNProcessDialog(Activity activity) {
		super(activity, null);
	}
}
