/*
 * Home-screen widget whose buttons send broadcasts back to this provider. onUpdate and the locate
 * result broadcasts call setView to rebuild the layout and rebind each button to its own action.
 * onReceive handles the results: a successful locate stores the POI in a static field and redraws
 * with its address; the locate button logs a click and starts WidgetService; the page buttons log
 * a click and open Splashy, passing the page number, the POI and the located flag. The static poi
 * and isLocated keep this state from one broadcast to the next.
 */
package com.autonavi.amap;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.autonavi.minimap.WidgetService;
import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.log.log.LogBody;
import com.autonavi.minimap.log.log.LogRecorder;

public class MapWidget extends AppWidgetProvider {
	final String tag = "MapWidget";
	public static final String ACTION_START_SERVICE = "com.autonavi.amap.ACTION_START_SERVICE";
	public static final String ACTION_LOCATED = "com.autonavi.amap.ACTION_LOCATED";
	public static final String ACTION_LOCATE_FAIL = "com.autonavi.amap.ACTION_LOCAT_FAIL";
	public static final String ACTION_GO_SEARCH_PAGE = "com.autonavi.amap.ACTION_GO_SEARCH_PAGE";
	public static final String ACTION_GO_ROUTE_PAGE = "com.autonavi.amap.ACTION_GO_ROUTE_PAGE";
	public static final String ACTION_GO_BUS_PAGE = "com.autonavi.amap.ACTION_GO_BUS_PAGE";
	public static final String ACTION_GO_SHARE_PAGE = "com.autonavi.amap.ACTION_GO_SHARE_PAGE";
	public static final String ACTION_START_MAP = "com.autonavi.amap.ACTION_START_MAP";
	
	/**
	 * These values go into the "page" extra that Splashy reads to decide where to open; PAGE_ID is
	 * the page number written into log records.
	 */
	public static final int PAGE_SEARCH=1;
	public static final int PAGE_ROUTE=2;
	public static final int PAGE_BUS=3;
	public static final int PAGE_SHARE=4;
	public static final int PAGE_ID=24;
	public boolean bLocated=false;
	/**
	 * Static so the located state set by one broadcast is still there when a later button
	 * broadcast arrives.
	 */
	public static boolean isLocated = false;
    static final ComponentName THIS_APPWIDGET = new ComponentName("com.autonavi.amap", "MapWidget");

    public static POI poi = null;
    
	@Override
	public void onReceive(Context context, Intent intent) {
	    // super.onReceive runs first so the standard widget broadcasts still reach onUpdate; those
	    // actions then fall into the final else branch and match none of its cases.
	    super.onReceive(context, intent);
		String action = intent.getAction();
		if(action.equals(ACTION_LOCATED)){
			isLocated = true;
			// A successful locate must carry a Serializable POI under "POI"; it replaces the
			// previous poi.
			poi = (POI)intent.getExtras().getSerializable("POI");
			setView(context,true);
		}else if(action.equals(ACTION_LOCATE_FAIL)){
			isLocated = false;
			setView(context,false);
		}else if(action.equals(ACTION_START_SERVICE)){
			// Locate-button click is logged as button 5, with coordinates only when a POI from an
			// earlier locate exists.
			LogBody lb=new LogBody();
			lb.setPage(PAGE_ID);
			lb.setAction((byte) 1);
			if(poi!=null){
				lb.setX(poi.getX());
				lb.setY(poi.getY());
			}
			lb.setParam(null);	
			lb.setBtn(5);
			LogRecorder.getInstance().addLog(lb);
			Intent i = new Intent(context, WidgetService.class);
			context.startService(i);
		}else{
			
			LogBody lb=new LogBody();
			lb.setPage(PAGE_ID);
			lb.setAction((byte) 1);
			if(poi!=null){
				lb.setX(poi.getX());
				lb.setY(poi.getY());
			}
			lb.setParam(null);			
			// NEW_TASK is needed because the receiver's context is not an activity. The current
			// time as the action never equals the geo action Splashy checks for, so Splashy takes
			// its widget branch.
			Intent i = new Intent(context, Splashy.class);
			Bundle b = new Bundle();
			if(poi!=null)
				b.putSerializable("POI", poi);
			b.putBoolean("isLocate", isLocated);

			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setAction(String.valueOf(System.currentTimeMillis()));
			
			// Buttons 1 to 4 log their button number and page; ACTION_START_MAP opens Splashy
			// without logging, and other actions start nothing.
			if(action.equals(ACTION_GO_SEARCH_PAGE)){
				lb.setBtn(1);
				b.putInt("page", PAGE_SEARCH);
				LogRecorder.getInstance().addLog(lb);
				i.putExtras(b);
				context.startActivity(i);
			}else if(action.equals(ACTION_GO_ROUTE_PAGE)){
				lb.setBtn(2);
				b.putInt("page", PAGE_ROUTE);
				LogRecorder.getInstance().addLog(lb);
				i.putExtras(b);
				context.startActivity(i);
			}else if(action.equals(ACTION_GO_BUS_PAGE)){
				lb.setBtn(3);
				b.putInt("page", PAGE_BUS);
				LogRecorder.getInstance().addLog(lb);
				i.putExtras(b);
				context.startActivity(i);
			}else if(action.equals(ACTION_GO_SHARE_PAGE)){
				lb.setBtn(4);
				b.putInt("page", PAGE_SHARE);
				LogRecorder.getInstance().addLog(lb);
				i.putExtras(b);
				context.startActivity(i);
			}else if(action.equals(ACTION_START_MAP)){
				i.putExtras(b);
				context.startActivity(i);
			}
		} 

	}
	
	
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		setView(context,false);
	}



	public void setView(Context context,boolean isLocated){
		AppWidgetManager gm = AppWidgetManager.getInstance(context);

		
		// All PendingIntents use request code 0, but each intent has a different action, so the
		// system keeps them as five separate broadcasts and does not merge them.
		RemoteViews views  = new RemoteViews(context.getPackageName(), R.layout.widget);
		Intent intent = new Intent(ACTION_GO_SEARCH_PAGE);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
		views.setOnClickPendingIntent(R.id.btn_search, pi);
		intent = new Intent(ACTION_GO_ROUTE_PAGE);
		pi = PendingIntent.getBroadcast(context, 0, intent, 0);
		views.setOnClickPendingIntent(R.id.btn_route, pi);
		intent = new Intent(ACTION_GO_BUS_PAGE);
		pi = PendingIntent.getBroadcast(context, 0, intent, 0);
		views.setOnClickPendingIntent(R.id.btn_bus, pi);
		intent = new Intent(ACTION_GO_SHARE_PAGE);
		pi = PendingIntent.getBroadcast(context, 0, intent, 0);
		views.setOnClickPendingIntent(R.id.btn_share, pi);	
		intent = new Intent(ACTION_START_SERVICE);
		pi = PendingIntent.getBroadcast(context, 0, intent, 0);
		views.setOnClickPendingIntent(R.id.btn_locate, pi);

		
		// The address replaces the info text and hides the url view only when it is non-empty;
		// otherwise the layout's default text stays.
		if(poi != null && poi.getmAddr() != null && !poi.getmAddr().equals(""))
		{
			views.setTextViewText(R.id.info, poi.getmAddr());
			views.setViewVisibility(R.id.url, View.GONE);
		}
		// Updating by ComponentName pushes the same views to every placed copy of this widget.
		gm.updateAppWidget(new ComponentName(context, 
				MapWidget.class),views);
		
		
		
	}
}
