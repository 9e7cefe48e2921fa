/*
 * Offers two police event cells; tapping one highlights it and stores a status code, and getReport
 * builds a DelayedReport of type 2 from it once set. As in the other detail views, setData reruns
 * on every onStart.
 */
package com.autonavi.minimap.traffic.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.autonavi.amap.R;
import com.autonavi.minimap.sns.data.DelayedReport;

public class TrafficPoliceView extends TrafficBaseDialog{
	
	GridView mPoliceGride;
	
	/**
	 * Has no initializer, so it starts at the int default of zero, which getReport treats as
	 * nothing chosen.
	 */
	protected int policeStatus;
	
	public TrafficPoliceView(TrafficDialogManager manager) {
		super(manager.map_activity, manager);
		view_dlg_type = TrafficDialogManager.TRAFFIC_POLICE_VIEW;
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
		String[] content = {"检查","管制"};
		int[] img = {R.drawable.v3_drunk,R.drawable.v3_control};
		TrafficGrideAdapter policeAdapter = new TrafficGrideAdapter(content,img,map_activity);
		mPoliceGride.setAdapter(policeAdapter);
		mPoliceGride.setOnItemClickListener(new AdapterView.OnItemClickListener() {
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
				// Position 0 stores 11030, the same code TrafficTypeView's quick report sends for
				// the police category.
				switch (position) {
				case 0:// 检查
					policeStatus = 11030;
					break;
				case 1:// 管制
					policeStatus = 11031;
					break;
				}
			}
		});
	}

	@Override
	protected void setView() {
		// setContentView comes first so that commView and the grid lookup find views in this
		// layout.
		setContentView(R.layout.v3_traffic_police);
		commView();
		mPoliceGride = (GridView)findViewById(R.id.policeGride);
		mBlueText.setText(R.string.traffic_08);
		mTitle.setText(R.string.traffic_police);
	}

	@Override
	protected DelayedReport getReport() {
		DelayedReport report = null;
		if(policeStatus == 0){
			return report;
		}else{
			report = new DelayedReport(myPoint.x, myPoint.y,1060, policeStatus,direct, way, content,address, picPath,"","",iconUrl);
			report.setType(2);
			return report;
		}
	}

}
