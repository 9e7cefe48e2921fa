/*
 * Dialog where the user picks one of three accident kinds from a grid and submits it through the
 * shared flow of TrafficBaseDialog. Tapping a cell highlights it and stores a status code.
 * getReport turns that code, together with the base dialog's location, text, photo path and
 * direction values, into a DelayedReport. It returns null while nothing is picked, and the base
 * dialog answers that with a toast.
 */
package com.autonavi.minimap.traffic.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.autonavi.amap.R;
import com.autonavi.minimap.sns.data.DelayedReport;

/**
 * 路况事故选择界面
 *
 */
public class TrafficAccidentView extends TrafficBaseDialog{
	/**
	 * Looked up in setView; setData depends on it.
	 */
	GridView mAccGride;
	
	//存放状态信息，在DelayedReport请求会用到。
	//状态信息代表着路况的类型
	//0表示默认状态，什么都没做
	private int accidentStatus = 0;
	
	public TrafficAccidentView(TrafficDialogManager dialog_manager){
		super(dialog_manager.map_activity, dialog_manager);
		// Tag returned by GetViewDlgType.
		view_dlg_type="TRAFFIC_ACCIDENT_VIEW";
	}
		
	@Override 
	protected void onCreate(Bundle savedInstanceState) 
	{ 
		super.onCreate(savedInstanceState); 
		// setView must run first because setData uses mAccGride, which setView looks up.
		setView();
		setData();
	}
	
	@Override 
	protected void onStart() 
	{ 
		super.onStart(); 
		// setData runs again on each start, replacing the adapter and click listener, while
		// accidentStatus keeps its last value.
		setData();
	}
	
	//setData()是功能相关的设置，比如内容显示，功能函数设置
	@Override
	protected void setData(){
		//设置选项内容
		String[] eventContent={"故障车辆","车祸","路面障碍"};
		// Images pair by index with eventContent, and that index is the position used in the
		// switch below.
		int[] eventImage={R.drawable.v3_vehicle,R.drawable.v3_crash,R.drawable.v3_barrer};
		TrafficGrideAdapter accidentAdapter=new TrafficGrideAdapter(eventContent, eventImage, map_activity);

		mAccGride.setAdapter(accidentAdapter);
		
		//设置各个选项的点击响应函数
		mAccGride.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the tapped child gets the pressed background and each other child is reset,
				// so one cell looks selected at a time.
				int count=parent.getChildCount();
				for(int i=0;i<count;i++){
					View v=parent.getChildAt(i);
					if(i==position)
						v.setBackgroundResource(R.drawable.v3_common_btn_pressed);
					else
						v.setBackgroundResource(R.drawable.transparent_img);
				}
				
				// For example, tapping the second cell (position 1) stores 11011; any other
				// position leaves the previous code in place.
				switch(position){
				case 0:
					accidentStatus = 11012;
					break;
				case 1:
					accidentStatus = 11011;
					break;
				case 2:
					accidentStatus = 11010;
					break;
				default:
					break;
				}
			}
		});
	}
	
	/*
	 * setView()设置界面显示内容，比如按钮等
	 */
	@Override
	protected void setView(){
		//容器的设置
		this.setContentView(R.layout.v3_traffic_accident);
		// Must follow setContentView because commView looks up views in this layout.
		commView();
		mAccGride=(GridView)findViewById(R.id.accidentGride);
		
		//设置特殊标题内容
		this.mBlueText.setText(R.string.traffic_06);
		this.mTitle.setText(R.string.traffic_accident);	
	}
	
	@Override
	protected DelayedReport getReport(){
		DelayedReport report = null;
		// Zero means no type has been picked; doReport then shows a toast and keeps the dialog
		// open.
		if(accidentStatus == 0){
			report = null;
		}
		else{
			report=new DelayedReport(myPoint.x,
					myPoint.y,
					1050,
					accidentStatus,
					direct,
					way,
					content,
					address, 
					picPath, 
					"", 
					"",
					iconUrl);
			// doReport reads this type back and passes it to dealDelayedReport.
			report.setType(1);
		}
		
		return report;
	}

}
