/*
 * Hosts an indoor mall map screen: it inflates the map layout, gives the map view its mall, floor
 * and store from the launching intent's extras, and wires zoom, back, search and floor-switcher
 * controls around it. The activity also acts as the map view's helper. It supplies fixed drawing
 * colours and stroke widths, and it receives callbacks for zoom limits, pop-up focus, progress and
 * the shown floor name. It listens to the shared floor manager for floor data results. initLayout
 * builds the screen on first creation and again on each configuration change, carrying the old map
 * view's mall, floor and pending store over before finishing it. The floor switcher is a vertical
 * list in landscape and a horizontal list in portrait, and the vertical one is indexed in reverse,
 * so every selection index is mirrored before it reaches the switcher.
 */
package com.melridex.amap;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.autonavi.amap.R;
import com.melridex.mbsmap.FloorDataUpdatedCallback;
import com.melridex.mbsmap.FocusableImageView;
import com.melridex.mbsmap.MBSActivity;
import com.melridex.mbsmap.MBSIndoorMapView;
import com.melridex.mbsmap.MBSMapViewHelper;
import com.melridex.mbsmap.SingletonFloorManager;

import java.io.InputStream;

public class IndoorMapActivity extends MBSActivity implements MBSMapViewHelper, FloorDataUpdatedCallback 
{
	/**
	 * Root of the inflated layout; the store list view is added to it as an extra child.
	 */
	RelativeLayout mView = null;
	/**
	 * Created on the first search tap and dropped on every layout rebuild.
	 */
	StoreListView mStoreListView = null;
	MBSIndoorMapView mIndoorMapView = null;
	TextView mfloorTitle = null;
	private Button mZoomInButton = null;
	private Button mZoomOutButton = null;
	Button mSearchBtn = null;
	/**
	 * Top padding for the store list so it sits below the title bar: 44 dp in pixels, e.g. 44 *
	 * 320 / 160 = 88 px at 320 dpi. It is computed only on the first build and kept across
	 * rebuilds.
	 */
	int mSelfDefineTitleHeight = 0;
	ProgressBar mProgressBar = null;
	/**
	 * Holds the visible store list's search text only while the layout is rebuilt.
	 */
	String mSearchText = null;
	String mCityCode = null;
	/**
	 * Either the landscape ListView or the portrait HorizontialListView; its runtime type decides
	 * whether floor indexes are mirrored.
	 */
	private AdapterView<ListAdapter> mFloorScroller;
	private FloorGalleryAdapter mSwitcherAdapter;
	
	OnClickListener mBackListener = new OnClickListener() 
	{
		public void onClick(View v) 
		{
			finish();
		}
	};

	
	/**
	 * The first tap creates the store list. Later taps alternate between showing and hiding it and
	 * swap the button image between the close and search icons. Hiding also dismisses the soft
	 * keyboard.
	 */
	OnClickListener mSearchListListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			if(mStoreListView == null)
			{
				createStoreListView();
			}
			else if(mStoreListView.getVisibility() == View.GONE)
			{
				mStoreListView.onShow();
				mStoreListView.setVisibility(View.VISIBLE);
				mSearchBtn.setBackgroundResource(R.drawable.x);
			}
			else if(mStoreListView.getVisibility() == View.VISIBLE)
			{
				CommonUtil.hideVirtualKeyboard(IndoorMapActivity.this,mView);
				mStoreListView.setVisibility(View.GONE);
				mSearchBtn.setBackgroundResource(R.drawable.bar_search);
			}
		}
	};
	

	/**
	 * After a zoom in, zooming out is possible again, so the zoom-out button is re-enabled here.
	 * Disabling a button at a zoom limit comes from the map view through updateZoomInBtn and
	 * updateZoomOutBtn.
	 */
	OnClickListener mZoomInListener =new OnClickListener() 
	{
		@Override
		public void onClick(View v) {
			mIndoorMapView.ZoomIn(); 
			mZoomOutButton.setClickable(true);
			mZoomOutButton.setBackgroundResource(R.drawable.zoom_out_enable);
		}
	};
	

	/**
	 * Mirror of the zoom-in listener: zooming out always re-enables zoom in.
	 */
	OnClickListener mZoomOutListener =new OnClickListener() 
	{
		@Override
		public void onClick(View v) {
			mIndoorMapView.ZoomOut();
			mZoomInButton.setClickable(true);
			mZoomInButton.setBackgroundResource(R.drawable.zoom_in_enable);
		}
	};

  	@Override
  	protected void onCreate(Bundle savedInstanceState) 
  	{
  		super.onCreate(savedInstanceState);
  		initLayout();
  	}

	/**
	 * Builds the whole screen from a fresh layout. A non-null map view means this is a rebuild
	 * after a configuration change, so state is copied from the old view instead of being read
	 * from the intent.
	 */
	private void initLayout() 
	{
		boolean fInitialized = false;
		MBSIndoorMapView oldMapView = null;
		if(mIndoorMapView != null)
		{
			fInitialized = true;
			oldMapView = mIndoorMapView;
			// Cleared so that, for the rest of this method, only the newly inflated map view is
			// held by the field.
			mIndoorMapView = null;
		}

		mView = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.custom_map_layout, null);
		this.setContentView(mView);

		MBSIndoorMapView tempIndoorMapView = (MBSIndoorMapView)findViewById(R.id.custom_map_layout_map_view);
		mfloorTitle=(TextView)findViewById(R.id.titlebar_floor);
		
		SingletonFloorManager floorManager = SingletonFloorManager.getInstance();
		DisplayMetrics dm = getResources().getDisplayMetrics();
  	
    	// Rebuild: the new view inherits mall, floor index and pending store, and only then is the
    	// old view finished.
    	if(fInitialized)
    	{
    		// re-construction with screen orientation change
    		tempIndoorMapView.mMallId = oldMapView.mMallId;
    		tempIndoorMapView.mMallNm = oldMapView.mMallNm;
    		tempIndoorMapView.setCurrentFloorIndex(oldMapView.getCurrentFloorIndex());

    		tempIndoorMapView.setNextStoreId(oldMapView.getStoreid());
    		oldMapView.onFinish();
    	}
    	else
    	{
    		// First build: mall, city, name and target store come from the extras; a missing or
    		// empty mall name leaves the view's default.
    		Bundle bundle = getIntent().getExtras();
        	
  		    if(bundle != null)
  		    {
  		    	String strCityCode = bundle.getString("cityCode");
  		    	if(strCityCode != null)
  		    	{
  		    		mCityCode = strCityCode;
  		    		floorManager.setCityCode(mCityCode);
  		    	}

  		    	tempIndoorMapView.mMallId = bundle.getString("mallId");
  		    	floorManager.setMallid(tempIndoorMapView.mMallId);
  		    	
  		    	String mallName = bundle.getString("mallName");
  		    	if(mallName != null && !mallName.equals(""))
  		    	{
  		    		tempIndoorMapView.mMallNm = mallName;
  		    	}
  				
  		    	String storeId = bundle.getString("storeId");
  		    	if(storeId != null)
  		    	{
  		    	    tempIndoorMapView.setNextStoreId(storeId);
  		    	}
  		    }
    		
    		// Registered only on the first build, which matches the single removal in onDestroy.
    		floorManager.addToFloorDataListeners(this);
    		
    		mSelfDefineTitleHeight = (int) (44 * dm.densityDpi / 160);
    	}

  		TextView mallTitle = (TextView)findViewById(R.id.titlebar_text);
  		Display display = getWindowManager().getDefaultDisplay();
  		// Leaves 125 dp for the title bar buttons, e.g. a 720 px wide screen at 320 dpi gives 720
  		// - 250 = 470 px.
  		int mallTitleMaxWidth = (int)(display.getWidth() - 125*dm.densityDpi/160.0F);
  		mallTitle.setMaxWidth(mallTitleMaxWidth);
  		mallTitle.setText(tempIndoorMapView.mMallNm.toString());
  		
  		mIndoorMapView = tempIndoorMapView;
  		tempIndoorMapView.setViewHelper(this);
  		
  		// Hides the switcher held from the previous layout before the field is pointed at the new
  		// one.
  		if(mFloorScroller != null)
  		{
  			mFloorScroller.setVisibility(View.GONE);
  		}
  		
  		// Landscape uses the vertical list and portrait the horizontal one; both show the zoom
  		// controls.
  		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
  		{
  			ListView listView = (ListView)findViewById(R.id.lv_floor_switch_control);
  			mFloorScroller = listView;
  			LinearLayout zoomContainer = (LinearLayout)findViewById(R.id.custom_map_layout_zoom_container);
  			zoomContainer.setClickable(true);
  			zoomContainer.setVisibility(View.VISIBLE);
 		}
  		else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
  		{
  			HorizontialListView listView = (HorizontialListView)findViewById(R.id.hlv_floor_switch_control);
  			
  			mFloorScroller = listView;
  			LinearLayout zoomContainer = (LinearLayout)findViewById(R.id.custom_map_layout_zoom_container);
  			zoomContainer.setClickable(true);
  			zoomContainer.setVisibility(View.VISIBLE);
  		}
  		
  		mFloorScroller.setVisibility(View.VISIBLE);
  		
  		mProgressBar = (ProgressBar)findViewById(R.id.custom_map_layout_progress_bar);

  		// Decodes the north arrow image from the drawable resource's raw stream and hands it to
  		// the map view.
  		InputStream is = getResources().openRawResource(R.drawable.north_arrow);
  		Bitmap northArrowBm = BitmapFactory.decodeStream(is);
  		tempIndoorMapView.setNorthArrowBitmap(northArrowBm);
  		mZoomInButton = (Button)findViewById(R.id.custom_map_layout_zoom_in);
  	    mZoomInButton.setOnClickListener(mZoomInListener);
  	    
  	    mZoomOutButton = (Button)findViewById(R.id.custom_map_layout_zoom_out);
  	    mZoomOutButton.setOnClickListener(mZoomOutListener);
  	    
  		initPopUp();
        
        // On first build the floor manager loads this mall's data. If initData returns true,
        // floors are set up at once; otherwise setup waits for onFloorDataUpdateSucess. A rebuild
        // already has floor data and only needs a new switcher adapter.
        if(!fInitialized)
        {
  		    if(floorManager.initData(tempIndoorMapView.mMallId)) 
  	     	{
  		        initFloorAndAdapter();
  	     	}
        }
        else
        {
        	initSwitcherAdapter();
        }

    	Button back = (Button) findViewById(R.id.custom_map_layout_navigation_back_button);
    	back.setOnClickListener(mBackListener);

    	mSearchBtn = (Button) findViewById(R.id.button_store_list);
    	mSearchBtn.setOnClickListener(mSearchListListener);
    	mSearchBtn.setVisibility(View.VISIBLE);

    	// The old store list belonged to the discarded layout, so the reference is dropped;
    	// onConfigurationChanged recreates it when search text was saved.
    	if(mStoreListView != null)
    	{
    		mStoreListView = null;
    	}
    }
    
  	/**
  	 * Saves the search text only when the store list is visible, rebuilds the layout, then reopens
  	 * the store list with that text. A hidden store list is discarded together with its text.
  	 */
  	@Override
  	public void onConfigurationChanged(Configuration newConfig) 
  	{
  		if(mStoreListView != null && mStoreListView.getVisibility() == View.VISIBLE)
  		{
  		    mSearchText = mStoreListView.getCurrentSearchText();
  		}
  		else
  		{
  			mStoreListView = null;
  		}
  		
  		super.onConfigurationChanged(newConfig);
  		initLayout();
  		
  		if(mSearchText != null)
  		{
  			createStoreListView();
  			mStoreListView.setSearchText(mSearchText);
  			mSearchText = null;
  		}
  		
  	}

  	/**
  	 * Adds a new store list to the root layout, padded below the title bar and loaded for the
  	 * current city, mall id and mall name, then shows it with the close icon on the search button.
  	 */
  	private void createStoreListView()
	{
  		mStoreListView = new StoreListView(this);
  	    mStoreListView.setParentActivity(IndoorMapActivity.this);
		mStoreListView.setPadding(0, mSelfDefineTitleHeight, 0, 0);
        mView.addView(mStoreListView);
        mStoreListView.initStoreList(mCityCode, mIndoorMapView.mMallId, mIndoorMapView.mMallNm);
        mStoreListView.setVisibility(View.VISIBLE);
    	mSearchBtn.setBackgroundResource(R.drawable.x);
	}
  	
    /**
     * The "floorIndex" extra, parsed as an integer, takes precedence over the "floorNo" extra.
     * With neither present, the map view keeps its current floor.
     */
    protected void initFloorAndAdapter()
    {
    	Bundle bundle = getIntent().getExtras();
    	String floorIndex = bundle.getString("floorIndex");
    	if(floorIndex == null)
		{
    		String floorNum = bundle.getString("floorNo");
    		if(floorNum != null)
    		{
    			mIndoorMapView.setCurrentFloorNumber(floorNum);
    		}
		}
    	else
    	{
    		mIndoorMapView.setCurrentFloorIndex(Integer.valueOf(floorIndex));
    	}
    	
    	initSwitcherAdapter();
    }
     
	/**
	 * Rebuilds the floor switcher from the floor manager's list and selects the map's current
	 * floor. In reverse mode the index is mirrored: with 5 floors, index 1 becomes 5 - 1 - 1 = 3.
	 * Drawing of the current floor starts only after the selection is set.
	 */
	private void initSwitcherAdapter()
    {
		boolean fReverseMode = true;
  		
  		if(mFloorScroller instanceof HorizontialListView)
  		{
  			fReverseMode = false;
  		}
		
  		SingletonFloorManager floorManager = SingletonFloorManager.getInstance();
        mSwitcherAdapter = new FloorGalleryAdapter(this, floorManager.getFloorList());
        mSwitcherAdapter.mfReverseMode = fReverseMode;
        mSwitcherAdapter.mHelper = mIndoorMapView;
        mSwitcherAdapter.setOnItemSelectedListener(mFloorScroller);
        mSwitcherAdapter.setUnselectedBGColor(Color.DKGRAY);
        mSwitcherAdapter.setSelectedBGColor(Color.argb(255, 51, 181, 230));
        int currentFloorIndex = mIndoorMapView.getCurrentFloorIndex();
        if(mSwitcherAdapter.mfReverseMode)
        {
        	currentFloorIndex = mSwitcherAdapter.getCount() - currentFloorIndex - 1;
        }
        mFloorScroller.setAdapter(mSwitcherAdapter);
        mSwitcherAdapter.setSelectedTab(currentFloorIndex);
        mFloorScroller.setSelection(currentFloorIndex);
        mIndoorMapView.kickOffDrawCurrentFloor();
    }
	
	/**
	 * Builds the balloon pop-up, its focusable anchor and the title, detail and disclosure views.
	 * It skips all of this when the map view already holds a pop-up.
	 */
	public void initPopUp()
  	{
  		if(mIndoorMapView.mPopView == null){
  			mIndoorMapView.mPopView = LayoutInflater.from(this).inflate(R.layout.indoor_balloon_overlay, null);
  			mIndoorMapView.mPopAnchor = new FocusableImageView(this);
  			Drawable focusDrawable = getResources().getDrawable(R.drawable.pop_anchor_focused);
  			Drawable unFocusDrawable = getResources().getDrawable(R.drawable.pop_anchor_unfocused);
  			mIndoorMapView.mPopAnchor.setFocusDrawable(focusDrawable);
  			mIndoorMapView.mPopAnchor.setUnfocusDrawable(unFocusDrawable);
  			mIndoorMapView.mPopTitle = (TextView)mIndoorMapView.mPopView.findViewById(R.id.cus_balloon_item_title);
  			mIndoorMapView.mPopDetail = (TextView)mIndoorMapView.mPopView.findViewById(R.id.cus_balloon_item_detail);
  			mIndoorMapView.mPopFurtherDetailIndicator = (ImageView)mIndoorMapView.mPopView.findViewById(R.id.cus_balloon_disclose);
  		}
  	}
    
    public void popUpFloorSwitcherIfNeeded() 
    {
    
	}

	@Override
	public void takeBackFloorSwitcherIfNeeded() 
	{
	}

	/**
	 * Moves the map to the given floor and store, then mirrors the resulting floor index in the
	 * same way as initSwitcherAdapter so the switcher highlights the same floor.
	 */
	public void selectStore(String floorNumber, final String storeId) 
	{
		boolean fReverseMode = true;
  		
  		if(mFloorScroller instanceof HorizontialListView)
  		{
  			fReverseMode = false;
  		}
  		
  		mIndoorMapView.setCurrentFloorAndDraw(floorNumber, storeId);
  		
        int currentFloorIndex = mIndoorMapView.getCurrentFloorIndex();
        
        if(fReverseMode)
        {
        	currentFloorIndex = mSwitcherAdapter.getCount() - currentFloorIndex - 1;
        }
        mSwitcherAdapter.setSelectedTab(currentFloorIndex);
        mFloorScroller.setSelection(currentFloorIndex);
  	}

    /**
     * Unregisters from the floor manager and finishes the map view before the activity is torn
     * down.
     */
    protected void onDestroy() 
    {
	   SingletonFloorManager floorManager = SingletonFloorManager.getInstance();
   	   if(floorManager != null)
   	   {
		   floorManager.removeFromDataListeners(this);
   	   }
   	   
   	   if(mIndoorMapView != null){
	   	    mIndoorMapView.onFinish();
   	   }
   	   
	   super.onDestroy();
	}

	/**
	 * True shows the search icon and false the close icon, the same pair the search listener
	 * toggles.
	 */
	public void updateSearchBtnResource(boolean useSearchIcon)
	{
		if(useSearchIcon)
		{
			mSearchBtn.setBackgroundResource(R.drawable.bar_search);
		}
		else
		{
			mSearchBtn.setBackgroundResource(R.drawable.x);
		}
	}
  	
	/**
	 * Does nothing for a null store id or a null pop-up title. If the title equals one fixed
	 * placeholder string, it opens a correction dialog for the shop name. Any other title starts
	 * the store detail screen with store, mall, name and city, using the single-top flag.
	 */
	@Override
	public void switchToDetailView(String storeid) 
	{
		if(storeid != null)
		{
			String titleText = mIndoorMapView.mPopTitle.getText().toString();
		    
			if(titleText == null)
			{
			}
			else if(titleText.equals("新店开张 报道给示例地图!"))
			{
				CorrectionErrorTools.createDialog(this, 1, storeid, "name", true, getString(R.string.correction_error_item_hint_shop_name));
			}
			else
			{
				Bundle bundle = new Bundle();
				bundle.putString("StoreId", storeid);
				bundle.putString("mallId", mIndoorMapView.mMallId);
				bundle.putString("StoreName", titleText);
				bundle.putString("CityCode", mCityCode);
				Intent intent = new Intent(this, StoreDetailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * These getters answer the map view's style queries with fixed opaque colours.
	 */
	@Override
	public int getSideLineStrokeColor() {
		return Color.argb(255, 227, 215, 174);
	}

	@Override
	public int getSideLineFillColor() {
		return Color.argb(255, 245, 245, 233);
	}

	@Override
	public int getEmptyStrokeColor() {
		return Color.argb(255, 217, 217, 217);
	}

	@Override
	public int getEmptyFillColor() {
		return Color.argb(255, 255, 255, 255);
	}

	@Override
	public int getUnusedFillColor() {
		return Color.argb(255, 217, 217, 217);
	}

	@Override
	public int getStoreFillColor() {
		return Color.argb(255, 191, 223, 247);
	}

	@Override
	public int getStoreStrokeColor() {
		return Color.argb(255, 89, 161, 215);
	}

	@Override
	public int getIconStrokeColor() {
		return Color.WHITE;
	}

	@Override
	public int getIconFillColor() {
		return Color.argb(255, 128, 128, 128);
	}

	@Override
	public int getNameStrokeColor() {
		return Color.argb(255, 16, 80, 129);
	}

	/**
	 * Stroke widths are given as a fixed range from 0.5 to 1.5.
	 */
	@Override
	public float getMaxStrokeWidth() {
		return 1.5f;
	}

	@Override
	public float getMinStrokeWidth() {
		return 0.5f;
	}

	public void onOpenMapError() {
		Toast.makeText(getApplicationContext(), "地图加载失败 !!!", Toast.LENGTH_SHORT).show();
		
	}
	
	/**
	 * Swaps the balloon background between the focused and unfocused images, and does nothing
	 * before a pop-up exists.
	 */
	@Override
	public void switchPopUpImage(boolean onFocus) {
		
		if(mIndoorMapView != null && mIndoorMapView.mPopView != null)
		{
			if(onFocus)
			{
				mIndoorMapView.mPopView.setBackgroundDrawable(getResources().getDrawable(R.drawable.balloon_indoor_focused));
			}
			else
			{
				mIndoorMapView.mPopView.setBackgroundDrawable(getResources().getDrawable(R.drawable.balloon_indoor_unfocused));
			}
		}
	}
	
	/**
	 * Acts only on updates whose tag equals this screen's mall id, then sets up floors and the
	 * switcher.
	 */
	@Override
	public void onFloorDataUpdateSucess(String tag) 
	{
		if(mIndoorMapView != null && tag.equals(mIndoorMapView.mMallId))
		{
	        initFloorAndAdapter();
		}
	}
	
	/**
	 * Called by the map view; a disabled button is also made unclickable. Nothing happens before
	 * the button is found.
	 */
	@Override
	public  void updateZoomInBtn(boolean enabled)
	{
		if(mZoomInButton != null)
		{
			if(enabled)
			{
				mZoomInButton.setClickable(true);
				mZoomInButton.setBackgroundResource(R.drawable.zoom_in_enable);
			}
			else
			{
				mZoomInButton.setClickable(false);
				mZoomInButton.setBackgroundResource(R.drawable.zoom_in_disable);
			}
		}
	}
	
	@Override
	public  void updateZoomOutBtn(boolean enabled)
	{
		if(mZoomOutButton != null)
		{
			if(enabled)
			{
				mZoomOutButton.setClickable(true);
				mZoomOutButton.setBackgroundResource(R.drawable.zoom_out_enable);
			}
			else
			{
				mZoomOutButton.setClickable(false);
				mZoomOutButton.setBackgroundResource(R.drawable.zoom_out_disable);
			}
		}
	}
	
	/**
	 * Shown directly, whereas hiding goes through mHandler.
	 */
	@Override 
	public void setProgressVisible()
	{
		mProgressBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Created with the activity, so it posts onto the main thread's looper. This lets
	 * setProgressInvisible and onFloorDataUpdateFailure touch views whichever thread calls them.
	 */
	final Handler mHandler = new Handler();
	/**
	 * Hides the progress bar and shows a short failure toast.
	 */
	final Runnable mUpdateFail = new Runnable() {
	     public void run() {
	    	 mProgressBar.setVisibility(View.GONE);
	    	 String msg = "获取数据失败！";
	    	 Toast.makeText(IndoorMapActivity.this, msg, Toast.LENGTH_SHORT).show();
	     }
	 };
	 
	final Runnable mUpdateSuccess = new Runnable() {
	     public void run() {
	    	 mProgressBar.setVisibility(View.GONE);
	     }
	 };
	 
	/**
	 * False posts the failure runnable with its toast; true only hides the progress bar.
	 */
	@Override
	public void setProgressInvisible(boolean result) 
	{
		if(!result)
		{
	        mHandler.post(mUpdateFail);
		}
		else
		{
			mHandler.post(mUpdateSuccess);
		}
	}
	
	@Override
	public void onFloorDataUpdateFailure(String tag) 
	{
		mHandler.post(mUpdateFail);
	}

	/**
	 * Shows the floor number reported by the map view in the title bar.
	 */
	@Override
	public void onMapShow(String floorNo) {
		if(mfloorTitle!=null){
		mfloorTitle.setText(floorNo);
		}
		
	}
}
