/*
 * Shows one store's details on screen. onCreate reads the extras, sets the back and correction
 * buttons, shows the progress bar and starts a GET for the detail URL built from the city code and
 * store id. The answer reaches mDetailCallback. That callback parses the document and then posts
 * either showDetail or mUpdateFail through mHandler. Both paths hide the progress bar, so exactly
 * one of them ends each load.
 */
package com.melridex.amap;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.autonavi.amap.R;
import com.melridex.mbsmap.MBSActivity;
import com.melridex.mbsmap.MBSConnection;
import com.melridex.mbsmap.MBSConnectionAsycCallbackListener;
import com.melridex.mbsmap.MBSNetDataDownload;
import com.melridex.mbsmap.StoreDetailInfo;
import com.melridex.mbsmap.StoreDetailParser;

import java.io.InputStream;

import org.w3c.dom.Document;

/**
 * Details of the store given by the StoreId, StoreName, mallId and CityCode extras: brand, place
 * in the mall, phone, the mall's address and the brand's brief. Its correction button offers the
 * store corrections.
 */
public class StoreDetailActivity extends MBSActivity {
	String mStoreId = null;
	ProgressBar mProgressBar = null;
	/**
	 * Built while the activity is constructed, so its runnables run on the thread that built the
	 * views.
	 */
	final Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_detail_layout);
		Bundle bundle = getIntent().getExtras();
		// The same id tags the request and goes to the correction panel, so a correction is always
		// for the store being shown.
		mStoreId = bundle.getString("StoreId");
		((TextView) findViewById(R.id.storedetail_name)).setText(bundle.getString("StoreName"));
		findViewById(R.id.storedetail_navigation_back_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.button_store_error_correction).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CorrectionErrorTools.showShopPanel(StoreDetailActivity.this, mStoreId);
			}
		});
		mProgressBar = (ProgressBar) findViewById(R.id.store_detail_layout_progress_bar);
		// The bar stays visible until showDetail or mUpdateFail hides it.
		mProgressBar.setVisibility(View.VISIBLE);
		MBSConnection connection = new MBSConnection(mDetailCallback);
		connection.setTag(mStoreId);
		connection.asyncGet(MBSNetDataDownload.getStoreDetailUrl(bundle.getString("CityCode"), mStoreId));
	}

	private void showDetail(StoreDetailInfo info) {
		mProgressBar.setVisibility(View.GONE);
		// A missing or empty brand name keeps the name already set from the StoreName extra.
		if (info.mBrandNm != null && info.mBrandNm.length() > 0) {
			((TextView) findViewById(R.id.storedetail_name)).setText(info.mBrandNm);
		}
		((TextView) findViewById(R.id.storedetail_indoorPos_text)).setText(info.mPos);
		((TextView) findViewById(R.id.storedetail_tel_text)).setText(info.mTel);
		((TextView) findViewById(R.id.storedetail_outdoorPos_text)).setText(info.mMallNm + " " + info.mMallAddr);
		((TextView) findViewById(R.id.storedetail_brief)).setText(info.mBrandBrief);
	}

	/**
	 * Shared by a parse failure and a network failure, so the user sees the same short toast for
	 * both.
	 */
	final Runnable mUpdateFail = new Runnable() {
		public void run() {
			mProgressBar.setVisibility(View.GONE);
			Toast.makeText(StoreDetailActivity.this, "获取数据失败！", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Results may come on the loading thread, so the views are updated through mHandler.
	 */
	private MBSConnectionAsycCallbackListener mDetailCallback = new MBSConnectionAsycCallbackListener() {
		public void onSuccess(Document xml, String tag) {
			final StoreDetailParser parser = new StoreDetailParser();
			// The parse runs on whatever thread delivered the result. Only the view work is
			// posted.
			if (!parser.parse(xml)) {
				mHandler.post(mUpdateFail);
				return;
			}
			// The parser is final so the posted runnable can read its result after this method has
			// returned.
			mHandler.post(new Runnable() {
				public void run() {
					showDetail(parser.getStoreInfo());
				}
			});
		}

		// Only the document form is handled here. The other result forms do nothing.
		public void onSuccess(InputStream stream, String tag) {
		}

		public void onSuccess(String pathOrText, String tag) {
		}

		public void onSuccess(String tag) {
		}

		public void onFailure(String tag) {
			mHandler.post(mUpdateFail);
		}
	};
}
