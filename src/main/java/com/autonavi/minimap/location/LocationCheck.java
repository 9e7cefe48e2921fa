/*
 * Shows a location-settings prompt when Wi-Fi, GPS or both are off, and records whether the user
 * ticked its checkbox so the prompt can be suppressed later. showStatusDialog reads both radio
 * states. It picks a message and a settings screen for the Set button, and wires both buttons to
 * saveStatus. saveStatus stores the checkbox state under "showAccurate" and closes the dialog.
 * When both radios are on, the dialog is dismissed right after being shown.
 */
package com.autonavi.minimap.location;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.autonavi.amap.R;

public class LocationCheck {
	Context mContext;
	private static LocationCheck instance = null;
	public static LocationCheck getInstance(Context context) {
		if(instance == null) {
			return new LocationCheck(context);
		}else
		return instance;
	}
	private LocationCheck(Context context) {
		mContext = context;
	}
	private boolean getWifiStatus() {
		WifiManager wm=(WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);	
		return wm.isWifiEnabled();
	}
	private boolean getGpsStatus() {
		LocationManager lm = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	public void showStatusDialog() {
		AlertDialog dialog = new AlertDialog.Builder(mContext).create();
		// show() comes before setContentView so the window already exists when the custom layout
		// fills it; every view lookup below goes through win.
		dialog.show();
		final Window win = dialog.getWindow();
		win.setContentView(R.layout.v3_location_dialog);

		// Tapping anywhere in setLayout flips the checkbox, so the whole row acts as its label.
		win.findViewById(R.id.setLayout).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				((CheckBox)win.findViewById(R.id.showNext)).toggle();
			}
		});
	
		// Wi-Fi off and GPS on: the text asks for Wi-Fi and Set opens the Wi-Fi settings screen;
		// either button then saves the checkbox and closes.
		if(!getWifiStatus() && getGpsStatus()) {
			((TextView)win.findViewById(R.id.showText)).setText(R.string.location_open_wifi);
			win.findViewById(R.id.skip).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					saveStatus(((CheckBox)win.findViewById(R.id.showNext)).isChecked(), dialog);
				}
			});
			win.findViewById(R.id.set).setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// The settings screen is launched first, then the dialog closes; the checkbox
					// state is stored whichever button is used.
					mContext.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
					saveStatus(((CheckBox)win.findViewById(R.id.showNext)).isChecked(), dialog);
				}
				
			});
		}
		else if(getWifiStatus() && !getGpsStatus()) {
			((TextView)win.findViewById(R.id.showText)).setText(R.string.location_open_gps);
			win.findViewById(R.id.skip).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					saveStatus(((CheckBox)win.findViewById(R.id.showNext)).isChecked(), dialog);
				}
			});
			win.findViewById(R.id.set).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));	
					saveStatus(((CheckBox)win.findViewById(R.id.showNext)).isChecked(), dialog);
				}
			});
		}
		else if(!getWifiStatus() && !getGpsStatus()) {
			// Both off: showText keeps whatever the layout defines, and Set goes to the location
			// source settings.
			win.findViewById(R.id.skip).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					saveStatus(((CheckBox)win.findViewById(R.id.showNext)).isChecked(), dialog);
				}
			});
			win.findViewById(R.id.set).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));	
					saveStatus(((CheckBox)win.findViewById(R.id.showNext)).isChecked(), dialog);
				}
			});
		}
		else
			dialog.dismiss();
	}
	
	/**
	 * Writes the checkbox state as showAccurate into the "SharedPreferences" file, which
	 * AutoNaviGpsLocationProvider.startGps reads to decide whether to prompt again; commit writes
	 * synchronously before the dialog is dismissed.
	 */
	private void saveStatus(boolean checkable, AlertDialog dialog) {
		SharedPreferences sp = mContext.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("showAccurate", checkable);
		editor.commit();
		dialog.dismiss();
	}
}
