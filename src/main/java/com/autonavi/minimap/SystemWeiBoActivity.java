/*
 * Screen that lists the accounts this device has bound, as stored in WeiBoDB, and deletes one
 * after confirmation. showList hides all four rows, then shows the row and divider for each
 * provider key that getUserRegisterProvider returns for the device ID; when none remain it closes
 * the screen, showing a toast only on the first display. onClick records the chosen key in mKey
 * and opens a confirmation dialog whose positive button deletes that device ID and key pair and
 * redraws through showList(false). Removing the last account therefore closes the screen without a
 * toast.
 */
package com.autonavi.minimap;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.autonavi.amap.R;
import com.autonavi.minimap.base.LocationActivity;
import com.autonavi.minimap.util.ToastUtil;
import com.autonavi.minimap.weibo.WeiBoDB;
import com.autonavi.minimap.widget.CustomDialog;

import java.util.List;

/**
 * 
 * @description :删除微薄用户
 */
public class SystemWeiBoActivity extends LocationActivity implements
		View.OnClickListener {
	private TextView mSinaText, mSohuText, mNeteaseText, mRenrenText;
	private View mSinaDivider, mSohuDivider, mNeteaseDivider, mRenrenDivider;

	/**
	 * Device ID from WeiBoDB.getDerviceID, refreshed on every showList and reused by the delete
	 * callback.
	 */
	private String macAddress = "";
	/**
	 * Provider of the last clicked row; the dialog reads it only when the user confirms.
	 */
	private String mKey = "";
	/**
	 * The activity itself, kept so the inner dialog listener can open WeiBoDB.
	 */
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		// Must come before setContentView; Android rejects window features requested after content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.list_system_weibo_set);
		LinearLayout btnBack = (LinearLayout) this
				.findViewById(R.id.view_back_btn);
		TextView title = (TextView) this.findViewById(R.id.title_tv);
		title.setText("选择需要删除的绑定账号");

		mSinaText = (TextView) findViewById(R.id.sina);
		mSohuText = (TextView) findViewById(R.id.sohu);
		mNeteaseText = (TextView) findViewById(R.id.netease);
		mRenrenText = (TextView) findViewById(R.id.renren);

		mSinaDivider = (View) findViewById(R.id.sina_divider);
		mSohuDivider = (View) findViewById(R.id.sohu_divider);
		mNeteaseDivider = (View) findViewById(R.id.netease_divider);
		mRenrenDivider = (View) findViewById(R.id.renren_divider);

		btnBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		mSinaText.setOnClickListener(this);
		mSohuText.setOnClickListener(this);
		mNeteaseText.setOnClickListener(this);
		mRenrenText.setOnClickListener(this);

		// Replaces the listener set on the same view above; both only finish the screen.
		findViewById(R.id.view_back_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		showList(true);

	}

	/**
	 * 界面显示
	 * */
	void showList(boolean isFirstShow) {
		// Every row is hidden first so a provider just deleted disappears on redraw.
		mSinaText.setVisibility(View.GONE);
		mSinaDivider.setVisibility(View.GONE);
		mSohuText.setVisibility(View.GONE);
		mSohuDivider.setVisibility(View.GONE);
		mNeteaseText.setVisibility(View.GONE);
		mNeteaseDivider.setVisibility(View.GONE);
		mRenrenText.setVisibility(View.GONE);
		mRenrenDivider.setVisibility(View.GONE);

		WeiBoDB wbu = new WeiBoDB(this);

		macAddress = WeiBoDB.getDerviceID(this);
		List<String> list = wbu.getUserRegisterProvider(macAddress);
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				String key = list.get(i);
				// Keys other than these four show no row; a repeated key shows the same row again.
				if (key.equals("sina")) {
					mSinaText.setVisibility(View.VISIBLE);
					mSinaDivider.setVisibility(View.VISIBLE);
				} else if (key.equals("sohu")) {
					mSohuText.setVisibility(View.VISIBLE);
					mSohuDivider.setVisibility(View.VISIBLE);
				} else if (key.equals("netease")) {
					mNeteaseText.setVisibility(View.VISIBLE);
					mNeteaseDivider.setVisibility(View.VISIBLE);
				} else if (key.equals("renren")) {
					mRenrenText.setVisibility(View.VISIBLE);
					mRenrenDivider.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// A redraw after a delete passes false, so emptying the list closes the screen
			// silently.
			if (isFirstShow) {
				ToastUtil.makeToast(getApplicationContext(),
						R.string.act_weibo_regempty,
						3000).show();
			}
			finish();
		}
	}

	/**
	 * 监听方法的调用
	 * */
	public void onClick(View v) {
		// Default message for sina, sohu and netease; renren replaces it with its own text below.
		String str = getString(R.string.is_delete_weibouser);
		if (v.equals(mSinaText)) {
			mKey = "sina";
		} else if (v.equals(mSohuText)) {
			mKey = "sohu";
		} else if (v.equals(mNeteaseText)) {
			mKey = "netease";
		} else if (v.equals(mRenrenText)) {
			mKey = "renren";
			str = getString(R.string.is_delete_renrenuser);
		}

		new CustomDialog(this).setDlgTitle(R.string.caution).setMsg(str)
				.setPositiveButton(R.string.sure, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Uses mKey as set by the most recent row click, then rebuilds the list
						// from the database.
						new WeiBoDB(context).delete(macAddress, mKey);
						showList(false);
					}
				}).setNegativeButton(R.string.Cancel, null).show();
	}

}
