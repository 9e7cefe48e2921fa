/*
 * Shows four boolean navigation settings as check boxes backed by the private preferences file
 * named by Constra.AUTONAVISETTINGCONFIG, and writes each change back with commit. onCreate
 * inflates the layout, then initWidget looks up the views, seeds each box from its stored key and
 * default, and only then calls setWidgetListener. A setting changes either by tapping its row,
 * which flips the stored value and sets the box, or by toggling the box, whose listener routes
 * through saveNaviData. The "traffic" key is also mirrored into the static MapActivity.bTraffic.
 */
package com.autonavi.navi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.autonavi.amap.R;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.RTTConnectoHistoryActivity;
import com.autonavi.minimap.stackmanager.BaseActivity;

public class AutoNaviSetActivity extends BaseActivity {
	//后退按钮
	private LinearLayout backLinearLayout;
	//标题文字
	private TextView titleTextView;
	//路况历史
	private LinearLayout traffic_road_history;
	//显示路况
	private LinearLayout show_road_condition;
	//导航视图模式
	private LinearLayout navi_map_mode;
	//屏幕显示模式
	private LinearLayout screen_mode;
	//路况播放
	private LinearLayout person_traffic_bro;
	
	//路况播放checkbox
	private CheckBox checkbox_road_status_play;
	//屏幕显示模式
	private CheckBox checkbox_screen_mode;
	//实时路况checkbox
	private CheckBox checkbox_traffic_road_status;
	//导航视图模式
	private CheckBox checkbox_navi_map_mode;
	private SharedPreferences autoNaviSetSharedPreferences;
	/**
	 * One editor is taken in initWidget and reused for every write; each put is followed by
	 * commit, which writes synchronously before the handler returns.
	 */
	private SharedPreferences.Editor autoNaviEditor;
	   @Override
       protected void onCreate(Bundle savedInstanceState) {
               super.onCreate(savedInstanceState);
               // The no-title feature has to be requested before setContentView, because Android
               // rejects window feature requests once content has been added.
               requestWindowFeature(Window.FEATURE_NO_TITLE);
               setContentView(R.layout.autonavi_setting);
              initWidget();
       }
   @Override
   protected void handleIntent(Intent intent) {
   }


   /**
    * 初始化控件
    */
   private void initWidget(){
	   autoNaviSetSharedPreferences = getSharedPreferences(Constra.AUTONAVISETTINGCONFIG, MODE_PRIVATE);
	   autoNaviEditor = autoNaviSetSharedPreferences.edit();
	   backLinearLayout = (LinearLayout) findViewById(R.id.view_back_btn);
	   //标题文字设置
	   titleTextView = (TextView) findViewById(R.id.title_tv);
	   titleTextView.setText(R.string.navi_setting_title);
	   //实时路况
	   checkbox_traffic_road_status = (CheckBox) findViewById(R.id.checkbox_traffic_road_status);
	   // Each key's default here must match the one used in the row handler below, or a first tap
	   // would flip from a different starting value; traffic and ScreenMode default to false,
	   // NaviMapMode and RoadStatusPlay to true.
	   checkbox_traffic_road_status.setChecked(autoNaviSetSharedPreferences.getBoolean("traffic",false));
	   //导航视图模式
	   checkbox_navi_map_mode = (CheckBox) findViewById(R.id.checkbox_navi_map_mode);
	   checkbox_navi_map_mode.setChecked(autoNaviSetSharedPreferences.getBoolean("NaviMapMode",true));
	   //是否路况播放
	   checkbox_road_status_play = (CheckBox) findViewById(R.id.checkbox_road_status_play);
	   checkbox_road_status_play.setChecked(autoNaviSetSharedPreferences.getBoolean("RoadStatusPlay",true));
	   //屏幕显示模式
	   checkbox_screen_mode = (CheckBox) findViewById(R.id.checkbox_screen_mode);
	   checkbox_screen_mode.setChecked(autoNaviSetSharedPreferences.getBoolean("ScreenMode",false));
	   //路况历史
	   traffic_road_history = (LinearLayout) findViewById(R.id.traffic_road_history);
	   //显示路况
	   show_road_condition = (LinearLayout) findViewById(R.id.show_road_condition);
	   //导航视图模式
	   navi_map_mode = (LinearLayout) findViewById(R.id.navi_map_mode);
	   //屏幕显示模式
	   screen_mode = (LinearLayout) findViewById(R.id.screen_mode);
	   //路况播放
	   person_traffic_bro = (LinearLayout) findViewById(R.id.person_traffic_bro);
	   // Listeners are attached after the boxes are seeded, so the setChecked calls above do not
	   // trigger saveNaviData and rewrite the stored values.
	   setWidgetListener();
   }
   
   /**
    * 设置控件监听
    */
   private void setWidgetListener(){
	   if(backLinearLayout != null){
		   backLinearLayout.setOnClickListener(onClick);
	   }
	   if(checkbox_traffic_road_status != null){
		   checkbox_traffic_road_status.setOnCheckedChangeListener(listener);
	   }
	   if(checkbox_navi_map_mode != null){
		   checkbox_navi_map_mode.setOnCheckedChangeListener(listener);
	   }
	   if(checkbox_road_status_play != null){
		   checkbox_road_status_play.setOnCheckedChangeListener(listener);
	   }
	   if(checkbox_screen_mode != null){
		   checkbox_screen_mode.setOnCheckedChangeListener(listener);
	   }
	   if(traffic_road_history != null){
		   traffic_road_history.setOnClickListener(onClick); 
	   }
	   if(show_road_condition != null){
		   show_road_condition.setOnClickListener(onClick);
	   }
	   if(navi_map_mode!=null){
		   navi_map_mode.setOnClickListener(onClick);
	   }
	   if(screen_mode!=null){
		   screen_mode.setOnClickListener(onClick);
	   }
	   if(person_traffic_bro!=null){
		   person_traffic_bro.setOnClickListener(onClick);
	   }
   }
   /**
    * These listener fields are set when the instance is constructed, before onCreate runs, so they
    * are non-null by the time setWidgetListener attaches them.
    */
   private View.OnClickListener onClick = new View.OnClickListener() {
		
		public void onClick(View v) {
			// Views are matched by reference against the fields filled in initWidget; a view that
			// matches none is ignored.
			if(v == backLinearLayout){
				finish();
			}else if(v==traffic_road_history){
				Intent intent = new Intent(AutoNaviSetActivity.this,RTTConnectoHistoryActivity.class);
				startActivity(intent);
			}else if(show_road_condition==v){
				// The new value is derived from the stored preference, not from the box state.
				// Example with empty preferences: the default false becomes true, the box is
				// checked and true is committed. Because setChecked changes the box state, its
				// change listener also runs and saveNaviData commits the same value again.
				boolean bOpenRoadCondition = autoNaviSetSharedPreferences.getBoolean("traffic",false);
				bOpenRoadCondition = !bOpenRoadCondition;
				if(checkbox_traffic_road_status!=null){
					checkbox_traffic_road_status.setChecked(bOpenRoadCondition);
				}
				if(autoNaviEditor!=null){
					autoNaviEditor.putBoolean("traffic",bOpenRoadCondition).commit();
					MapActivity.bTraffic = bOpenRoadCondition;
				}
			}else if(navi_map_mode==v){
				boolean bNaviMapMode = autoNaviSetSharedPreferences.getBoolean("NaviMapMode",true);
				bNaviMapMode = !bNaviMapMode;
				if(checkbox_navi_map_mode!=null){
					checkbox_navi_map_mode.setChecked(bNaviMapMode);
				}
				if(autoNaviEditor!=null){
					autoNaviEditor.putBoolean("NaviMapMode",bNaviMapMode).commit();
				}
			}else if(screen_mode==v){
				boolean bScreenmode = autoNaviSetSharedPreferences.getBoolean("ScreenMode",false);
				bScreenmode = !bScreenmode;
				if(checkbox_screen_mode!=null){
					checkbox_screen_mode.setChecked(bScreenmode);
				}
				if(autoNaviEditor!=null){
					autoNaviEditor.putBoolean("ScreenMode",bScreenmode).commit();
				}
			}else if(person_traffic_bro==v){
				boolean isPalyTrafficRoad = autoNaviSetSharedPreferences.getBoolean("RoadStatusPlay",true);
				isPalyTrafficRoad = !isPalyTrafficRoad;
				if(checkbox_road_status_play!=null){
					checkbox_road_status_play.setChecked(isPalyTrafficRoad);
				}
				if(autoNaviEditor!=null){
					autoNaviEditor.putBoolean("RoadStatusPlay",isPalyTrafficRoad).commit();
				}
			}
		}
   };
   /**
    * CheckBox选中事件监听器
    */
   private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
		
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The box's view id selects which key saveNaviData writes; isChecked is the box's new
			// state.
			saveNaviData(buttonView.getId(),isChecked);
		}
   };
   
   
   
   /**
    * 根据id，保存对应数据
    * @param id
    * @param isChecked
    */
   private void saveNaviData(int id,boolean isChecked){
	   switch(id){
	   case R.id.checkbox_traffic_road_status:
		   if(checkbox_traffic_road_status!=null){
			   // The box already has this state, so setChecked changes nothing and does not call
			   // the listener again, which keeps the save from recursing.
			   checkbox_traffic_road_status.setChecked(isChecked);
		   }
		   if(autoNaviEditor!=null){
			   autoNaviEditor.putBoolean("traffic",isChecked).commit();
		   }
		   // Unlike the other keys, traffic also updates the static map flag, whether or not the
		   // editor is present.
		   MapActivity.bTraffic = isChecked;
		   break;
		case R.id.checkbox_navi_map_mode:
			if(checkbox_navi_map_mode!=null){
				checkbox_navi_map_mode.setChecked(isChecked);
			}
			if(autoNaviEditor!=null){
				autoNaviEditor.putBoolean("NaviMapMode",isChecked).commit();
			}
			break;
		case R.id.checkbox_screen_mode:
			if(checkbox_screen_mode!=null){
				checkbox_screen_mode.setChecked(isChecked);
			}
			if(autoNaviEditor!=null){
				autoNaviEditor.putBoolean("ScreenMode",isChecked).commit();
			}
			break;
		case R.id.checkbox_road_status_play:
			if(checkbox_road_status_play!=null){
				checkbox_road_status_play.setChecked(isChecked);
			}
			if(autoNaviEditor!=null){
				autoNaviEditor.putBoolean("RoadStatusPlay",isChecked).commit();
			}
			break;
		// Ids of other views fall through without saving anything.
		default:
			   break;
	   }
   }
}
