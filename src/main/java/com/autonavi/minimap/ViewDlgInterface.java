/*
 * Contract for showing, querying, dismissing and naming a view dialog, and forwarding activity
 * results to it.
 */
package com.autonavi.minimap;

import android.content.Intent;

public interface ViewDlgInterface {

	public boolean isViewDlgShowing();

	public void dismissViewDlg();

	public void showViewDlg(Intent intent);

	public String GetViewDlgType();

	public void onActivityResult(int requestCode, int resultCode, Intent result);
}
