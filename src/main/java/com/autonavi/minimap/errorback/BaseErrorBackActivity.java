/*
 * Base screen for the error-report forms. onCreate runs the subclass's setView and then
 * handleIntent, in that order. One ErrorBackNet per screen is created on the first submit and
 * reused for later ones, and any request still running is cancelled whenever the screen pauses.
 * The options menu holds one item that places a phone call.
 */
package com.autonavi.minimap.errorback;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.autonavi.amap.R;
import com.autonavi.minimap.stackmanager.BaseActivity;
import com.autonavi.minimap.util.PhoneUtil;

/**
 * 公交站点和POI周边搜索返回纠错
 **/
public abstract class BaseErrorBackActivity extends BaseActivity {
	ErrorBackNet error_back_net;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setView();
		handleIntent(getIntent());
	}

	protected abstract void setView();

	protected abstract void setData();

	@Override
	protected void onPause() {
		// Cancelling before super.onPause also dismisses the progress dialog while the window is
		// still in place.
		cancelNetWork();
		super.onPause();
	}

	protected void startNetWork(String errorType) {
		// The error type is fixed by the first call, because later calls reuse the existing
		// instance.
		if (error_back_net == null) {
			error_back_net = new ErrorBackNet(this, errorType);
		}
		error_back_net.startNetWork();
	}

	protected void cancelNetWork() {
		if (error_back_net != null) {
			error_back_net.cancelNetWork();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Clearing first stops items from being added twice when the menu is built again.
		menu.clear();
		inflater.inflate(R.menu.menu_errback, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The item is found by comparing its title text, so that string resource must match the
		// menu's title.
		if (item.getTitle().equals(
				getResources().getText(R.string.menu_phoncall_err))) {
			String StrTmp = "4000000000";
			PhoneUtil.makeCall(this, StrTmp);
		}
		return super.onOptionsItemSelected(item);
	}
}
