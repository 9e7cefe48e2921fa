/*
 * Opening traffic report screen: shows the time, the current location and a four-cell category
 * grid. A tap sends a user whose uid and token are both empty to GaoDeLoginActivity; otherwise an
 * AlertDialog offers two choices. The quick report builds a preset DelayedReport for the category,
 * sends it with ReportThread and notifies the map's traffic manager. The detailed report asks
 * traffic_manager to push the matching detail view. Grid positions 0 to 3 mean accident, jam,
 * police and mood in the adapter and in both button handlers, so they must change together.
 */
package com.autonavi.minimap.traffic.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.autonavi.amap.R;
import com.autonavi.minimap.base.LocationActivity;
import com.autonavi.minimap.sns.data.DelayedReport;
import com.autonavi.minimap.sso.v3.GaoDeLoginActivity;
import com.autonavi.minimap.traffic.ReportThread;
import com.autonavi.minimap.util.ToastUtil;

public class TrafficTypeView extends TrafficBaseDialog {

	private TextView mTimeView;
	BaseAdapter mTypeAdapter;
	private GridView mTypeGride;
		
	public TrafficTypeView(TrafficDialogManager manager) {
		super(manager.map_activity, manager);
		view_dlg_type = TrafficDialogManager.TRAFFIC_TYPE_VIEW;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView();
		setData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		setData();
	}

	@Override
	protected void setData() {
		mTimeView.setText(getTime());
	}

	@Override
	protected void setView() {
		setContentView(R.layout.v3_traffic_type);

		this.mLocationView = (NewTrafficLocationView)findViewById(R.id.geoDesView);
		this.mLocationLayout = (LinearLayout)findViewById(R.id.geoLayout);
		mLocationLayout.setOnClickListener(clickListener);
		mLocationView.setHandler(locationHanler);	
		// The location is read once, when the view is built; both button handlers check it for
		// null and show a toast instead of reporting.
		this.myPoint = LocationActivity.mGpsController.getLatestLocation();
		
		setAddress();
			
		mTimeView = (TextView)findViewById(R.id.time);
		mTypeGride = (GridView)findViewById(R.id.typeGride);	
		mBack = (LinearLayout)findViewById(R.id.btn_back);
		mBack.setOnClickListener(clickListener);
		mTypeGride.setAdapter(new TypeAdapter());
		mTypeGride.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long id) {
				// Login opens only when getUid and getToken both return empty strings; if either
				// is set, the choice dialog is shown.
				if(("".equals(map_activity.mPersonInfo.getUid()) && "".equals(map_activity.mPersonInfo.getToken()))){
					Intent intent = new Intent(map_activity, GaoDeLoginActivity.class);
					map_activity.startActivity(intent);
				}else{
					final AlertDialog dialog = new AlertDialog.Builder(map_activity).create();
					// show runs before setContentView because an AlertDialog lays out its own
					// content when first shown, which would replace a view set earlier.
					dialog.show();
					Window window = dialog.getWindow();
					window.setContentView(R.layout.v3_traffic_dialog);
					View mQuickBtn = window.findViewById(R.id.quickBtn);
					View mDetailBtn = window.findViewById(R.id.detailBtn);
					mQuickBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DelayedReport report = null;
							if(myPoint == null){
								ToastUtil.makeToast(map_activity, map_activity.getString(R.string.traffic_loction_fail), Toast.LENGTH_SHORT).show();
							}else{
								// These presets match the first cell of each detail view; position
								// 1 sends 1055 with 11020 and type 3, exactly what TrafficJamView
								// builds for its first cell.
								switch (position) {
								case 0://快报路况
									report = new DelayedReport(myPoint.x,myPoint.y,1050, 11012, direct, way, content,address, picPath,"","",iconUrl);
									report.setType(1);
									break;
								case 1://拥堵状况
									report = new DelayedReport(myPoint.x, myPoint.y,1055, 11020,direct, way, content,address, picPath,"","",iconUrl);
									report.setType(3);
									break;
								case 2://交警状况
									report = new DelayedReport(myPoint.x, myPoint.y,1060, 11030,direct, way, content,address, picPath,"","",iconUrl);
									report.setType(2);
									break;
								case 3://情绪快递
									report = new DelayedReport(myPoint.x, myPoint.y,1040, 11100,direct, way, content,address, picPath,"","",iconUrl);
									report.setType(4);
									break;
								}
								ReportThread thread = new ReportThread(map_activity);
								thread.execute(report);
								if(map_activity.mTrafficManager != null){
									map_activity.mTrafficManager.dealDelayedReport(myPoint, report.getType());
								}
							}
							
							// Both dialogs close whether or not a report was sent.
							dialog.dismiss();
							dismissViewDlg();
						}
					});
					mDetailBtn.setOnClickListener(new View.OnClickListener() {
					@Override
						public void onClick(View v) {
							// The choice dialog closes first. If the location is missing, this
							// screen stays open; otherwise the detail view is pushed onto the
							// manager's stack and this dialog is dismissed.
							dialog.dismiss();
							if(myPoint == null){
								ToastUtil.makeToast(map_activity, map_activity.getString(R.string.traffic_loction_fail), Toast.LENGTH_SHORT).show();
							}else{
								switch (position) {
								case 0://详细路况
									traffic_manager.showView(TrafficDialogManager.TRAFFIC_ACCIDENT_VIEW, null, true);
									break;
								case 1://详细拥堵
									traffic_manager.showView(TrafficDialogManager.TRAFFIC_JAM_VIEW, null, true);
									break;
								case 2://详细交警
									traffic_manager.showView(TrafficDialogManager.TRAFFIC_POLICE_VIEW, null, true);
									break;
								case 3://详细情绪快递
									traffic_manager.showView(TrafficDialogManager.TRAFFIC_MOOD_VIEW, null, true);
									break;
								}
								dismiss();
							}
								
						}
					});	
				}
				
			}
		});
		
	}

	/**
	 * Each stop calls the inherited cancleNetwork after the framework's onStop.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		cancleNetwork();
	}

	/**
	 * Returns null because this screen builds its reports directly in the quick-button handler.
	 */
	@Override
	protected DelayedReport getReport() {
		return null;
	}
	
	/**
	 * Has a fixed count of four, one cell per detail view type.
	 */
	class TypeAdapter extends BaseAdapter{
		
		public TypeAdapter(){}

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,ViewGroup root) {
			// A new cell is inflated on every call and convertView is not reused. Positions 1 and
			// 3 hide rightLine, and positions 2 and 3 hide bottomView.
			View view = map_activity.getLayoutInflater().inflate(R.layout.v3_traffic_type_adapter,null);
			TextView text = (TextView)view.findViewById(R.id.typeTxt);
			View bottomView = view.findViewById(R.id.bottomView);
			View rightLine = view.findViewById(R.id.rightLine);
			switch (position) {
			case 0:
				text.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.v3_type_accident,0, 0);
				text.setText(R.string.traffic_accident);
				break;
			case 1:
				text.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.v3_type_jam,0, 0);
				text.setText(R.string.traffic_jam);
				rightLine.setVisibility(View.GONE);
				break;
			case 2:
				text.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.v3_type_police,0, 0);
				text.setText(R.string.traffic_police);
				bottomView.setVisibility(View.GONE);
				break;
			case 3:
				text.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.v3_type_mood,0, 0);
				text.setText(R.string.traffic_mood);
				bottomView.setVisibility(View.GONE);
				rightLine.setVisibility(View.GONE);
				break;
			}
			return view;
		}
		
	}
	
	class ViewHolder{
		ImageView image = null;
		TextView text = null;
		View bottomView = null;
		View rightLine = null;
	}

}
