/*
 * Fills the detailed about screen from configuration and package data. It shows a channel link
 * only when both a name and a link are configured. It also appends the product and custom ids, the
 * map engine version and the installed version name to the existing label texts, and wires a
 * service call on touch and a back button that finishes the activity.
 */
package com.autonavi.minimap;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.autonavi.amap.R;
import com.autonavi.minimap.base.LocationActivity;
import com.autonavi.minimap.map.MapContainer;
import com.autonavi.minimap.util.ConfigerHelper;
import com.autonavi.minimap.util.PhoneUtil;

public class AboutDetailActivity extends LocationActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, because the platform rejects
		// feature requests once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.v3_about);
		final TextView textView = (TextView) this.findViewById(R.id.tx_pid);
		final TextView VerionName = (TextView) findViewById(R.id.act_about_version);
		final TextView mapEngineVer = (TextView) this.findViewById(R.id.tx_mver);
		final TextView tx_channel = (TextView) findViewById(R.id.tx_channel);
		
		String channel_name = ConfigerHelper.getInstance(this).getKeyValue(ConfigerHelper.channel_name);
		String channel_link = ConfigerHelper.getInstance(this).getKeyValue(ConfigerHelper.channel_link);
		// Both values must be non-null and non-empty; otherwise the channel row is hidden.
		if(channel_name == null || channel_name.length() <= 0 || channel_link == null || channel_link.length() <= 0)
		{
			tx_channel.setVisibility(View.GONE);
		} else {
			// Builds an anchor from the configured link and name, and LinkMovementMethod makes it
			// respond to taps.
			String link_content = "<a href=\"" + channel_link + "\">" + channel_name + "</a>";
			tx_channel.setText(Html.fromHtml(link_content));
			tx_channel.setMovementMethod(LinkMovementMethod.getInstance());
			tx_channel.setVisibility(View.VISIBLE);
		}
		TextView serviceCall = (TextView)findViewById(R.id.tel_dial);
		// The call runs in onTouch, so it fires on each touch event delivered to the view rather
		// than on a completed click. Returning false leaves the event unconsumed.
		serviceCall.setOnTouchListener(new View.OnTouchListener() {
		            public boolean onTouch(View v, MotionEvent event) {
		        		String StrTmp = "4000000000";
		        		PhoneUtil.makeCall(AboutDetailActivity.this,StrTmp);
		                return false;
		            }
		        });
		
		String pid = ConfigerHelper.getInstance(this).getKeyValue(
				ConfigerHelper.Product_ID_Key);
		String cid = ConfigerHelper.getInstance(this).getKeyValue(
				ConfigerHelper.Custom_ID_Key);
		// Appends to the layout's existing text, giving the label text followed by pid, a dash and
		// cid.
		textView.setText(textView.getText() + pid + "-" + cid);
		// Defaults to V2.0 and switches to V3.0 only when MapContainer.mMode equals MODE_GLMAP.
		String map_ver = mapEngineVer.getText() + "V2.0";
		if (MapContainer.mMode == MapContainer.MODE_GLMAP) {
			map_ver = mapEngineVer.getText() + "V3.0";
		}
		mapEngineVer.setText(map_ver);
		
        PackageManager localPackageManager = getPackageManager();
        String str2 = getPackageName();
        // If the lookup fails, the version label keeps only its layout text.
        try
        {
                String versionName = localPackageManager.getPackageInfo(str2, 0).versionName;
                VerionName.setText(VerionName.getText() + versionName);
        }
        catch (PackageManager.NameNotFoundException localNameNotFoundException)
        {
                localNameNotFoundException.printStackTrace();
        }
		
        TextView  title = (TextView) findViewById(R.id.title_tv); 
 		title.setText(this.getString(R.string.sysmenu_aboutminimap));
 		LinearLayout btnBack = (LinearLayout)findViewById(R.id.view_back_btn);
 		btnBack.setOnClickListener(new View.OnClickListener()
 		{
 	
			public void onClick(View v) {
			    AboutDetailActivity.this.finish();
			}
 		});
    }
	
	
}
