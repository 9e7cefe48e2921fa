/*
 * Lets the user fill the start, end or midpoint of the route dialog from saved places. show reads
 * the saved-POI store and, when it has records, lists their names. A tap copies the matching POI
 * and name into the shared FromToDlgDataProvider for the point chosen by which_poi_to_set, then
 * calls setData so the dialog picks it up. With no store or no records, only a toast is shown.
 */
package com.autonavi.minimap.fromtodialog;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.autonavi.amap.R;
import com.autonavi.minimap.save.helper.DataBaseCookiHelper;
import com.autonavi.minimap.save.helper.PoiSaveFileCookie;
import com.autonavi.minimap.util.ToastUtil;
import com.autonavi.minimap.widget.ListDialog;

public class FromToPosSetFromSave {
	FromToDialog from_to_dlg;

	FromToDlgDataProvider from_to_data_provider;

	Activity activiy_ = null;

	/**
	 * The click handler uses the same position for these names and for poiCooki.getItem, so their
	 * order must match the store's records.
	 */
	private String[] mHist;

	ListDialog list_dlg;

	public FromToPosSetFromSave(FromToDialog from_to_dlg) {
		this.from_to_dlg = from_to_dlg;
		activiy_ = FromToBaseDlg.map_activity;
		this.from_to_data_provider = from_to_dlg.from_to_data_provider;
	}

	public void show() {

		final PoiSaveFileCookie poiCooki = DataBaseCookiHelper.getPoiDataBaseInstance(this.activiy_);
		// A null store and an empty store are treated alike: only the empty-list toast appears.
		if(poiCooki != null && poiCooki.getRecordCount()!=0){
			mHist = poiCooki.getSaveName();
			ListAdapter la = new ArrayAdapter<String>(
					activiy_, R.layout.v3_list_dialog_item, mHist);
			list_dlg = new ListDialog(activiy_);	
			AdapterView.OnItemClickListener click = new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1, int position,
						long arg3) {

					list_dlg.dismiss();
					// Each picker sets its own point: 0 start, 1 end, 2 midpoint.
					if(from_to_dlg.which_poi_to_set==0)	//from poi
					{
						// Sets the POI, its display string and the coordinate flag together, as
						// the current-location choice in FromToPosSet does.
						from_to_data_provider.from_poi = poiCooki.getItem(position);
						from_to_data_provider.from_string = mHist[position];
						from_to_data_provider.from_have_cordinate = true;
					}
					else if(from_to_dlg.which_poi_to_set==1) //to poi
					{
						from_to_data_provider.to_poi = poiCooki.getItem(position);
						from_to_data_provider.to_string = mHist[position];
						from_to_data_provider.to_have_cordinate = true;
					}
					else if(from_to_dlg.which_poi_to_set==2) //mid poi
					{
						from_to_data_provider.mid_poi = poiCooki.getItem(position);
						from_to_data_provider.mid_string = mHist[position];
						from_to_data_provider.mid_have_cordinate = true;
					}
					// 设置数据
					from_to_dlg.setData();
				}
			};  
			list_dlg.setDlgTitle(this.activiy_.getResources().getString(R.string.Title_save));
			list_dlg.setAdapter(la);
			list_dlg.setOnItemClickListener(click);
			list_dlg.show();
		}
		else{
			ToastUtil.makeToast(activiy_, R.string.Save_is_empty, Toast.LENGTH_SHORT).show();
		}
	}
}
