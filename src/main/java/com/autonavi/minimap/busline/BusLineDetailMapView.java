/*
 * Shows the focused bus line of a search result as a header and footer bar attached to the map
 * activity's containers, rather than as a dialog. show inflates both views once and wires them
 * through setView. It then loads the result and the favorites state through handleIntent and fills
 * the labels through setData. Last, it clears other map headers and footers before adding its own.
 * The footer's more button opens a popup menu: one button stores the line as a route favorite, the
 * other composes a text message describing the line. has_saved, favorites_id and route_cooki are
 * shared by handleIntent, checkSave, the save listener and saveBusLineJson, and all of them read
 * the line at busline_search_result's focus index.
 */
package com.autonavi.minimap.busline;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;

import com.autonavi.amap.R;
import com.autonavi.amap.mapdata.BusLineSearchResult;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.ViewDlgInterface;
import com.autonavi.minimap.data.Bus;
import com.autonavi.minimap.fromtoview.FromToBaseView;
import com.autonavi.minimap.save.helper.DataBaseCookiHelper;
import com.autonavi.minimap.save.helper.RouteItem;
import com.autonavi.minimap.save.helper.RouteJsonDbCookie;
import com.autonavi.minimap.util.PhoneUtil;
import com.autonavi.minimap.util.ResUtil;
import com.autonavi.minimap.util.ToastUtil;

// 公交路线详情的地图显示
public class BusLineDetailMapView implements View.OnClickListener, ViewDlgInterface  {
	BusLineManager mBuslinemanager;
	/**
	 * Replaced on every show, first from the manager and then by handleIntent from the intent's
	 * "busline" extra when an intent is given.
	 */
	public BusLineSearchResult busline_search_result = null;
	protected View header_view,footer_view;
	/**
	 * Set true at the end of show and false in dismissViewDlg; isViewDlgShowing reports it.
	 */
	private boolean is_showing = false;
	
    /**
     * Built once in setView; closed on each show, in dismissViewDlg and after a save tap.
     */
    private PopupWindow mMenuFooter;
 	private View mFooterMenuView;
	
 	public BusLineDetailMapView(BusLineManager buslineManager) {
 		super();

 		this.mBuslinemanager = buslineManager;
 		// Taken from the manager so every view here is inflated from, and attached to, the same
 		// activity.
 		this.map_activity = buslineManager.map_activity;
 	}
 	
	public void show(FromToBaseView.ShowListener showListner,boolean useAnim, Intent intent) {
		
		intent_ = intent;
		// The manager's result is only a first value; handleIntent below may replace it.
		busline_search_result = mBuslinemanager.busline_search_result;
		
		// Views are inflated only on the first show, so setView and its listeners run once per
		// instance and later shows reuse them.
		if( header_view == null || footer_view == null )
		{
			header_view = map_activity.getLayoutInflater().inflate(R.layout.busline_detail_map_header, null);
			footer_view = map_activity.getLayoutInflater().inflate(R.layout.busline_detail_map_footer, null);
			setView(); 
		}
		
		// Must run before setData, because it decides which result setData reads.
		handleIntent( intent_ );
		
		setData();

		// Removing the aligned views and every bus-line map header and footer, including any left
		// from an earlier show of this instance, keeps addView below from receiving a view that
		// still has a parent, which Android rejects with an IllegalStateException.
		map_activity.removeAlignedViews();
		this.mBuslinemanager.revomeAllMapHeaderFooter();
		
		this.map_activity.mHeaderContainer.addView(header_view);
	    this.map_activity.mFooterContainer.addView(footer_view);
	    
	    // Closes a menu popup left open from a previous showing.
	    if(mMenuFooter != null && mMenuFooter.isShowing())
	    {
	    	mMenuFooter.dismiss();
	    } 
		is_showing = true;
	}

	public void setView(){

	    // The back area closes all of the activity's dialogs, unlike back_list, which steps back
	    // one level through the manager.
	    LinearLayout btn_back = (LinearLayout) header_view
		.findViewById(R.id.view_back_btn);
	    btn_back.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	            map_activity.clearAllDialogs();
	        }
	    });

	    form_to_name = (TextView) header_view.findViewById(R.id.form_to_name);
	    
	    back_list = (TextView) footer_view.findViewById(R.id.back_list);
	    
	    btn_move_left = (ImageButton) footer_view
		.findViewById(R.id.btn_move_left);
	    btn_move_right = (ImageButton) footer_view
		.findViewById(R.id.btn_move_right);
	    back_list.setOnClickListener(this);
	    btn_move_left.setOnClickListener(this);
	    btn_move_right.setOnClickListener(this);


	    btn_move_menu = (ImageButton) footer_view
	    	.findViewById(R.id.btn_more);
	    btn_move_menu.setOnClickListener(this);
	    
        mFooterMenuView = this.map_activity.getLayoutInflater().inflate(
				R.layout.bus_line_detai_map_menu, null);
		Button save = (Button) mFooterMenuView
			.findViewById(R.id.save);
		save.setOnClickListener(onSaveClick);
		
		Button mBtnFavorites = (Button) mFooterMenuView
			.findViewById(R.id.btn_favorites);
		mBtnFavorites.setOnClickListener(onMSGClick);
		
		// The popup wraps its content; outside-touch plus a non-null background drawable lets a
		// tap outside the popup dismiss it.
		mMenuFooter = new PopupWindow(map_activity);
		mMenuFooter.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mMenuFooter.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mMenuFooter.setContentView(mFooterMenuView);
		mMenuFooter.setOutsideTouchable(true);
		mMenuFooter.setBackgroundDrawable(new BitmapDrawable(map_activity.getResources()));
	}

	TextView form_to_name;
	TextView form_to_com;

	TextView back_list;
	ImageButton btn_move_left;
	ImageButton btn_move_right;
	ImageButton btn_move_menu;

	public void setData(){
		
		Bus cur_bus = null;
		if( busline_search_result != null )
		{
			cur_bus = busline_search_result.getBusLine(busline_search_result.getFocusBusLineIndex());
		}

		    form_to_name.setText(cur_bus.name);
		    // Looked up on every setData call rather than once in setView.
		    form_to_com = (TextView) header_view.findViewById(R.id.form_to_com);
			
			// Integer division rounds down and then adds one, so 12500 shows 13 and exactly 12000
			// also shows 13. A length of zero or less leaves whatever text the label already had.
			if( cur_bus.length > 0 )
			{
				String busline_len = "全长约" +(cur_bus.length/1000+1) + "公里";
				form_to_com.setText(busline_len);
			}
            
		    busline_map_title = (TableLayout) header_view.findViewById(R.id.busline_map_title);
		    // Tapping the title area behaves like back_list in onClick.
		    busline_map_title.setOnClickListener(this);
	}
	
	  TableLayout busline_map_title;


	@Override
    public void onClick(View v) {
		// Both the list link and the title step back through the manager's back-key handling.
		if (v == back_list || v == busline_map_title) {
			mBuslinemanager.onKeyBackPress();
		} 
		else if (v == btn_move_left) {
			// Left and right move the activity's bus-list focus by one step back or forward; this
			// view does not refill its labels here.
			this.map_activity.SetBusListPoiFocus(-1);
		} else if (v == btn_move_right) {
			this.map_activity.SetBusListPoiFocus(1);
		}
		else if (v == btn_move_menu)
		{
			// Anchored on the footer's window at bottom-right, with the footer's height as the y
			// offset so the menu sits just above the footer bar.
			mMenuFooter.showAtLocation(footer_view, Gravity.BOTTOM
				| Gravity.RIGHT, 0, footer_view.getHeight());
		}
    }

	/**
	 * True when the focused line is known to be in favorites; set by checkSave, handleIntent and
	 * saveBusLineJson.
	 */
	boolean has_saved = false;
	RouteJsonDbCookie route_cooki;
	android.view.View.OnClickListener onSaveClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {

			// Nothing happens until handleIntent has fetched the database helper.
			if (route_cooki != null) {
				if (!has_saved) {
					saveBusLineJson();
				} else {
                    // An already-saved line only gets a toast, so no second favorites row is
                    // written.
                    ToastUtil.makeToast( map_activity, "已收藏",
                            4).show();
				}
				if (mMenuFooter.isShowing()) {
					mMenuFooter.dismiss();
				}
				changeSaveButtonState();
			}
		}
	};
	
	/**
	 * A line counts as saved when it matches on name, start and end, giving an index above -1. A
	 * miss clears has_saved.
	 */
	void checkSave(){
		Bus cur_bus = busline_search_result.getBusLine(busline_search_result.getFocusBusLineIndex());
		
		if (route_cooki != null) {
			// The index found here is kept in favorites_id alongside the flag.
			favorites_id = route_cooki.hasSavedBusLine(
					cur_bus.name, 
					cur_bus.startName, 
					cur_bus.endName);
			if( favorites_id > -1 ){
				has_saved = true;
				
			} else {
				has_saved = false;
			}
		}
		// Called even when route_cooki is null, in which case has_saved keeps its previous value.
		changeSaveButtonState();
	}
	/**
	 * When no intent is given, favorites_id is cleared and the database is checked. A non-negative
	 * id marks the line saved without a database lookup.
	 */
	public void handleIntent(Intent intent){
		
		if( intent != null )
		{
			busline_search_result = (BusLineSearchResult)intent.getSerializableExtra("busline");
			
			// A missing "item_index" extra gives -1, which sends the flow to checkSave below.
			favorites_id = intent.getIntExtra("item_index",-1);
		}
		else{
			busline_search_result = mBuslinemanager.busline_search_result;
			favorites_id = -1;
		}
		
		// The database helper is fetched again on every handleIntent.
		route_cooki = DataBaseCookiHelper
		.getRouteDataBaseInstance(map_activity);
		if(favorites_id>-1)
		{
			has_saved =true;
			changeSaveButtonState();
		}
		else{
			checkSave();
		}
	}
	void changeSaveButtonState() {
	}

	Intent iIntent;

	/**
	 * -1 means the line is not known to be saved; otherwise it holds the index from the intent,
	 * from hasSavedBusLine or from addRouteItem.
	 */
	int favorites_id = -1;
	  void saveBusLineJson() {
			if (route_cooki != null) {
				Bus cur_bus = busline_search_result.getBusLine(
					busline_search_result.getFocusBusLineIndex());
				
				RouteItem routeItem = new RouteItem();
				// Type and method are both 0. The whole Bus is stored as route_data, with its
				// length and name also copied into their own fields.
				routeItem.route_type = 0;
				routeItem.route_len = cur_bus.length;
				routeItem.route_name = cur_bus.name;
				routeItem.method = 0;
				routeItem.route_data = cur_bus;
				
				// A negative index from addRouteItem counts as failure and clears has_saved.
				favorites_id = route_cooki.addRouteItem(routeItem);
				if (favorites_id >= 0) {
                    ToastUtil.makeToast( map_activity, "收藏成功",
                            4).show();
					// The file is written only after a successful add.
					route_cooki.saveToFile();
					has_saved = true;
				} else {
                    ToastUtil.makeToast( map_activity, "收藏失败",
                            4).show();
					has_saved = false;
				}
			}
	  }	  
	  MapActivity map_activity;
	  
	View.OnClickListener onMSGClick = new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				
				Bus cur_bus = busline_search_result.getBusLine(
						busline_search_result.getFocusBusLineIndex());
					
				if( cur_bus != null )
				{
					// The message is built as the name, then the times and length, then the
					// station list.
					String msg_text ="";
	
					String start_end_time = "首末车时间";
					String busline_len = "全长约";
	
					if( cur_bus.name != null && cur_bus.name.length() != 0  )
					{
						String busline_name = cur_bus.name;
						// The name is split at its last "(": "1路(A-B)" has pos 2, giving "1路" on
						// one line and "A-B" on the next. The second part ends one character
						// before the end, dropping the final character.
						int pos = busline_name.lastIndexOf("(");
						if( pos < 0 )
						{
							msg_text += busline_name;
							msg_text += "\n";
						}
						else
						{
						String str1 = busline_name.substring(0,pos);
						String str2 = busline_name.substring(pos,busline_name.length());
	
						msg_text += str1;
						msg_text += "\n";
	
						str2 = busline_name.substring(pos+1,busline_name.length()-1);
						msg_text += str2;
						msg_text += "\n";
						
	
						createMainDes( str1, "(" + str2 + ")" );
						}
					}
	
					// Times are HHMM integers: 530 gives "5:30" and 2305 gives "23:05". Both must
					// be positive; otherwise only the label text is kept.
					if(cur_bus.start_time >0 && cur_bus.end_time > 0 )
					{
						int start_time = cur_bus.start_time;
						int end_time = cur_bus.end_time;
	
						start_end_time += " " + start_time/100 + ":" + getMinute(start_time%100) + " - "+  end_time/100 + ":" + getMinute(end_time%100);
						
					}
					if( cur_bus.length > 0 )
					{
						busline_len += (cur_bus.length/1000+1) + "公里";
					}
	
					// The comma joins the two parts even when either has no value appended.
					String tmp = start_end_time + "," + busline_len;
					
	           
					msg_text+=(tmp);
	
					if( cur_bus.stations != null )
					{
						msg_text+="途经站点：";
	
						int length = cur_bus.stations.length;
						// Stations are separated by "、", and the last one is followed by "。"; an
						// empty array adds only the label.
						for(int i=0;i<length;i++)
						{
							msg_text+=cur_bus.stations[i];
	
							if( i== length-1  )
							{
								msg_text+="。";
							}
							else{
								msg_text+="、";
							}
						}
					}
					// The finished text is handed to PhoneUtil.makeMessage together with the
					// activity.
					PhoneUtil.makeMessage(map_activity, msg_text);
				}
			}
		};

		/**
		 * Builds a span with str1 at 18dip and str2 at 15dip, each size converted to pixels for
		 * this activity.
		 */
		private void createMainDes(String str1, String str2) {
	        SpannableString wordtoSpan = new SpannableString(str1 + str2);
	        int size1 = ResUtil.dipToPixel(map_activity, 18);
	        int size2 = ResUtil.dipToPixel(map_activity, 15);
	        int length = str1.length();
	        int flag = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
	        wordtoSpan.setSpan(new AbsoluteSizeSpan(size1), 0, length, flag);
	        wordtoSpan.setSpan(new AbsoluteSizeSpan(size2), length, length + str2.length(), flag);
		}

		/**
		 * Pads values 0 to 9 to two digits, so 5 gives "05" and 30 stays "30".
		 */
		private static String getMinute(int i) {
			String result = "" + i;
			if (i < 10) {
				result = "0" + result;
			}
			return result;
		}
	  
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	@Override
	public String GetViewDlgType() {
		// The same string as BusLineManager.BUS_LINE_SEARCH_DETAIL_MAP_VIEW, the type the manager
		// uses to find and cast this class.
		return "BUS_LINE_SEARCH_DETAIL_MAP_VIEW";
	}
	
	
	@Override
	public void dismissViewDlg() {
		// Dismissing leaves the header and footer attached; only the popup is closed and the flag
		// cleared. revomeMapHeaderFooter detaches them.
		if( header_view != null && footer_view != null )
		{
		    if(mMenuFooter != null && mMenuFooter.isShowing())
		    {
		    	mMenuFooter.dismiss();
		    } 
			is_showing = false;
		}
	}
	
	@Override
	public boolean isViewDlgShowing() {
		return is_showing;
	}
	
	@Override
	public void showViewDlg( Intent intent ) {
		// Registers itself as the manager's current view, then shows with no listener and no
		// animation.
		mBuslinemanager.cur_view_dlg = this;
		show( null, false, intent );
	}
	
	/**
	 * Each view is checked for null so this can run before the first show has inflated anything.
	 */
	public void revomeMapHeaderFooter()
	{
		if( header_view != null )
		{
			map_activity.mHeaderContainer.removeView(header_view);
		}
		
		if( footer_view != null )
		{
			map_activity.mFooterContainer.removeView(footer_view);
		}
	}
	
	/**
	 * The intent given to the latest show call.
	 */
	protected Intent intent_;
	
}
