/*
 * Base for search screens shown as dialogs over the map activity. showViewDlg registers the dialog
 * as the search manager's current one, shows it and pauses map rendering. dismissViewDlg dismisses
 * it and resumes rendering, so the two calls belong together. The back key goes to the search
 * manager instead of closing the dialog directly.
 */
package com.autonavi.minimap.search.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.autonavi.minimap.BaseDialog;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.ViewDlgInterface;
import com.autonavi.minimap.location.wifilocation.WifiProvider;
import com.autonavi.minimap.widget.SuggestHistoryAdapter;

public abstract class SearchBaseDialog extends BaseDialog implements
		ViewDlgInterface {

	public SuggestHistoryAdapter hisAdapter;

	protected MapActivity map_activity = null;

	protected SearchManager search_manager;

	protected FrameLayout parent_view;

	protected String view_type;
	protected View menu_layout;

	private boolean is_showing = false;

	private boolean is_menu_showing = false;

	private Animation hide_content_anim;
	private Animation show_content_anim;
	private Animation hide_menu_anim;
	private Animation show_menu_anim;

	public WifiProvider wifi_provider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// When the soft keyboard opens, the window pans to keep the focused field visible instead
		// of resizing.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		super.onCreate(savedInstanceState);
	}

	public SearchBaseDialog(SearchManager view_manager) {
		super(view_manager.map_activity);
		search_manager = view_manager;

		map_activity = view_manager.map_activity;

		parent_view = view_manager.root_view;
	}

	@Override
	protected void setData() {}

	@Override
	abstract protected void setView();

	/**
	 * Reports the dialog's real visibility, unlike BaseView, which always answers true.
	 */
	@Override
	public boolean isViewDlgShowing() {

		return isShowing();
	}

	@Override
	public void showViewDlg(Intent intent) {
		search_manager.cur_view_dlg = this;

		show(intent);
		map_activity.mMapView.renderPause();
	}

	@Override
	public void dismissViewDlg() {
		dismiss();
		map_activity.mMapView.renderResume();
	};

	public void show(Intent intent) {
		this.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyevent) {
		// Back is consumed here and sent to the manager's onKeyBackPress; the superclass never
		// receives it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			search_manager.onKeyBackPress();
			return true;
		}
		return super.onKeyDown(keyCode, keyevent);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public String GetViewDlgType() {
		return view_type;
	}

}
