/*
 * Base screen for submitting feedback. onCreate runs setView, then handleIntent, then setData, so
 * subclasses build their views before they read the intent and fill in data. A FeedBackNet created
 * on first use is shared by startNetWork and cancelNetWork, and onPause cancels any request still
 * running. The options menu offers a single entry that places a phone call.
 */
package com.autonavi.minimap.feedback;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.autonavi.amap.R;
import com.autonavi.minimap.stackmanager.BaseActivity;
import com.autonavi.minimap.util.PhoneUtil;

public abstract class BaseFeedBackActivity extends BaseActivity{
	/**
	 * Created on the first startNetWork call and reused after that, so a pending request can still
	 * be found and cancelled.
	 */
	FeedBackNet feed_back_net;
	
    public void onCreate(Bundle icicle) 
    {
    	super.onCreate(icicle);
    	setView();
    	handleIntent(getIntent());
    	setData();
    }
    
    protected void onPause() {
    	cancelNetWork();
    	super.onPause();
    }
    
    protected void startNetWork()
    {
    	if (feed_back_net == null)
    		feed_back_net = new FeedBackNet(this);
    	feed_back_net.startNetWork();
    }
    
    protected void cancelNetWork()
    {
    	if (feed_back_net != null)
    		feed_back_net.cancelNetWork();
    }
    protected abstract void setView();
    protected abstract void setData();
    
    
    public boolean onCreateOptionsMenu(Menu menu) 
	{	
    	menu.clear();
		menu.add(0, 60, 0, R.string.menu_phoncall_err);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) 
	{
	     switch (item.getItemId()) 
	     {
		     // Matches the item id added in onCreateOptionsMenu.
		     case 60:
		    	 String StrTmp = "4000000000";
		    	 PhoneUtil.makeCall(this, StrTmp);
		    	break;
		     default:
				break;
	    }
	 
	    return super.onOptionsItemSelected(item);
	}
	
}
