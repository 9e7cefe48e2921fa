/*
 * Shows the floors of one mall and opens the indoor map for the tapped floor. initLayout reads the
 * mall id, name and city code from the launching intent, points SingletonFloorManager at that mall
 * and registers this activity as its listener. If the data is ready at once the list adapter is
 * built there; otherwise the success callback builds it later and hides the progress bar. A search
 * button toggles a StoreListView overlay on top of the list, and a configuration change rebuilds
 * the whole layout while carrying over any visible search text.
 */
package com.melridex.amap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.autonavi.amap.R;
import com.melridex.mbsmap.FloorDataUpdatedCallback;
import com.melridex.mbsmap.MBSActivity;
import com.melridex.mbsmap.SingletonFloorManager;

public class FloorSelectorActivity extends MBSActivity implements FloorDataUpdatedCallback {

	FloorSelectorAdapter mAdapter = null;
	String mMallId = null;
	String mMallName = null;
	String mCityCode = null;
	ListView mList = null;
	StoreListView mStoreListView = null;
	Button mSearchBtn = null;
	RelativeLayout mView = null;
	
	/**
	 * Title bar height in pixels, 44 dp scaled by density. At 240 dpi it is 44*240/160 = 66, and
	 * it is used as top padding so the store list starts below the title bar.
	 */
	int mTitleBarHeight = 0;
	
	ProgressBar mProgressBar = null;
	
	String mSearchText = null;
	
	View.OnClickListener mBackListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			finish();
		}
    };
        
    /**
     * Handles three states: with no overlay yet it creates one, a hidden overlay is shown and
     * refreshed, and a visible one is hidden along with the keyboard. The button icon switches
     * between the x drawable and the search icon to match.
     */
    View.OnClickListener mSearchBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            if (null == mStoreListView) {
                createStoreListView();
            } else if (mStoreListView.getVisibility() == View.GONE) {
                mStoreListView.setVisibility(View.VISIBLE);
                mStoreListView.onShow();
                mSearchBtn.setBackgroundResource(R.drawable.x);
            } else if (mStoreListView.getVisibility() == View.VISIBLE) {
            	CommonUtil.hideVirtualKeyboard(FloorSelectorActivity.this, mView);
                mStoreListView.setVisibility(View.GONE);
                mSearchBtn.setBackgroundResource(R.drawable.bar_search);
            }
        }
    };
    
    AdapterView. OnItemClickListener mLvListener = new AdapterView. OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
			if(mAdapter!=null) {
				// Ignores taps beyond the current list, and forwards the launching extras plus the
				// tapped row as the string floorIndex.
				if(mAdapter.mFloorInfoList.size()>position) {
					Intent intent = new Intent();
					Bundle bundle = getIntent().getExtras();
					bundle.putString("floorIndex", String.valueOf(position));
					intent.setClass(FloorSelectorActivity.this, IndoorMapActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		}
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        initLayout();        
    }
	
	private void initLayout() {
	    mView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_floor_selector, null);
	    setContentView(mView);
	    
	    DisplayMetrics dm = getResources().getDisplayMetrics();
	    mTitleBarHeight = (int) (44 * dm.densityDpi / 160F);
	    
		mList = (ListView)findViewById(R.id.floor_list);
		mList.setOnItemClickListener(mLvListener);
		Bundle bundle = getIntent().getExtras();
		// Without extras the mall id, name and city code stay null.
		if(bundle!=null) {
			mMallId = bundle.getString("mallId");
			mMallName = bundle.getString("mallName");
			mCityCode = bundle.getString("cityCode");
		}

		TextView title = (TextView) findViewById(R.id.titlebar_text);
		title.setText(mMallName);
		Button back = (Button) findViewById(R.id.custom_map_layout_navigation_back_button);
		back.setOnClickListener(mBackListener);
		
		mProgressBar = (ProgressBar)findViewById(R.id.floor_selector_layout_progress_bar);
		SingletonFloorManager floorManager = SingletonFloorManager.getInstance();
		floorManager.setCityCode(mCityCode);
		floorManager.setMallid(mMallId);
		// Registers on every initLayout, which includes each configuration change, so an earlier
		// registration is dropped first.
		floorManager.removeFromDataListeners(this);
		floorManager.addToFloorDataListeners(this);
		// When initData returns false the progress bar stays visible until a manager callback
		// hides it.
		if(floorManager.initData(mMallId)) {
			mProgressBar.setVisibility(View.GONE);
			initFloorAdapter();
			if(mAdapter!=null) {
				mList.setAdapter(mAdapter);
			}
		}
		mSearchBtn = (Button) findViewById(R.id.button_search);
		mSearchBtn.setOnClickListener(mSearchBtnListener);
		mSearchBtn.setVisibility(View.VISIBLE);

	}

	@Override
	protected void onDestroy() {
		// The singleton outlives this activity.
		SingletonFloorManager.getInstance().removeFromDataListeners(this);
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    // Only a visible overlay keeps its text; otherwise the reference is dropped because
	    // initLayout replaces the content view the old overlay was added to.
	    if (null != mStoreListView && (mStoreListView.getVisibility() == View.VISIBLE)) {
	        mSearchText = mStoreListView.getCurrentSearchText();
	    } else {
    	    mStoreListView = null;	
	    }
		super.onConfigurationChanged(newConfig);
		initLayout();
		// A new overlay is built on the fresh layout and given the saved text, which is then
		// cleared so the next change starts empty.
		if (null != mSearchText) {
            createStoreListView();
            mStoreListView.setSearchText(mSearchText);
            mSearchText = null;
        }		
	}
	
	protected void initFloorAdapter() {
		SingletonFloorManager floorManager = SingletonFloorManager.getInstance();	
		mAdapter = new FloorSelectorAdapter(this,floorManager.getFloorList());
	}

    private void createStoreListView() {
        mStoreListView = new StoreListView(this);
        mStoreListView.setParentActivity(this);
        mStoreListView.setPadding(0, mTitleBarHeight, 0, 0);
        mView.addView(mStoreListView);
        mStoreListView.initStoreList(mCityCode, mMallId, mMallName);
        mStoreListView.setVisibility(View.VISIBLE);
        mSearchBtn.setBackgroundResource(R.drawable.x);
    }

    public void updateSearchBtnResource(boolean useSearchIcon) {
        if (useSearchIcon) {
            mSearchBtn.setBackgroundResource(R.drawable.bar_search);
        } else {
            mSearchBtn.setBackgroundResource(R.drawable.x);
        }
    }
    
    /**
     * Created with the activity, so runnables posted from the manager callbacks run on the thread
     * that created it.
     */
    final Handler mHandler = new Handler();

    final Runnable mUpdateFail = new Runnable() {
        public void run() {
        	mProgressBar.setVisibility(View.GONE);
        	String errorMsg = "获取数据失败！";
        	Toast.makeText(FloorSelectorActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };
    
    final Runnable mUpdateSuccess = new Runnable() {
        public void run() {
        	mProgressBar.setVisibility(View.GONE);
        	
        }
    };
	@Override
	public void onFloorDataUpdateSucess(String tag) {
		// A success report for another mall's id is ignored.
		if(tag.equals(this.mMallId)) {
			initFloorAdapter();
			if(mAdapter!=null) {
				mList.setAdapter(mAdapter);
			}
			mHandler.post(mUpdateSuccess);
		}
	}
	/**
	 * Unlike success, failure is not filtered by tag: any failure hides the progress bar and shows
	 * the error toast.
	 */
	@Override
	public void onFloorDataUpdateFailure(String tag) {
		mHandler.post(mUpdateFail);
	}
}
