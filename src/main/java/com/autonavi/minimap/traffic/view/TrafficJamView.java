/*
 * Shows a grid of three jam levels; tapping a cell highlights it and stores a status code, and
 * getReport turns that code into a DelayedReport of type 3. setData runs on both onCreate and
 * onStart, rebuilding the adapter and listener each time without resetting the chosen code.
 */
package com.autonavi.minimap.traffic.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.autonavi.amap.R;
import com.autonavi.minimap.sns.data.DelayedReport;

public class TrafficJamView extends TrafficBaseDialog{
	
	GridView mJamGride;
	
	/**
	 * Zero means no level has been picked, and getReport returns null while it stays zero.
	 */
	private int jamStatus = 0;
	
	public TrafficJamView(TrafficDialogManager manager) {
		super(manager.map_activity, manager);
		view_dlg_type = TrafficDialogManager.TRAFFIC_JAM_VIEW;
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
		String[] content = {"缓慢","拥堵","阻塞"};
		int[] img = {R.drawable.v3_jam_light,R.drawable.v3_jam_heavy,R.drawable.v3_jam_standstill};
		TrafficGrideAdapter jamAdapter = new TrafficGrideAdapter(content,img,map_activity);
		mJamGride.setAdapter(jamAdapter);
		mJamGride.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				int count = parent.getChildCount();
				for(int i=0;i<count;i++){
					View view = parent.getChildAt(i);
					if(i == position){
						view.setBackgroundResource(R.drawable.v3_common_btn_pressed);
					}else{
						view.setBackgroundResource(R.drawable.transparent_img);
					}
				}
				// Positions 0, 1 and 2 store 11020, 11021 and 11022, in the same order as the
				// labels in content.
				switch (position) {
				case 0://缓行
					jamStatus = 11020;
					break;
				case 1://拥堵
					jamStatus = 11021;
					break;
				case 2://阻塞
					jamStatus = 11022;
					break;
				}
			}
		});
	}

	@Override
	protected void setView() {
		// The layout must be set before commView and the findViewById lookup, which search the
		// views it inflates.
		setContentView(R.layout.v3_traffic_jam);
		commView();
		mJamGride = (GridView)findViewById(R.id.jamGride);
		mBlueText.setText(R.string.traffic_07);
		mTitle.setText(R.string.traffic_jam);
	}

	@Override
	protected DelayedReport getReport() {
		DelayedReport report = null;
		if(jamStatus == 0){
			return report;
		}else{
			report = new DelayedReport(myPoint.x, myPoint.y,1055, jamStatus,direct, way, content,address, picPath,"","",iconUrl);
			report.setType(3);
			return report;
		}
	}

}
