/*
 * Despite its name this is a plain object, not an Activity. It is built from an intent and a
 * context, works out the POI's name, id and city from the extras and shared preferences, then
 * immediately shows a list dialog of eight error types. Picking a type records a user-action log
 * entry, sets that label as the report description, submits it through a new ErrorNet and closes
 * the dialog. Cancelling the dialog records a different log entry. onActivityResult and setCity
 * update the POI point and the city when called.
 */
package com.autonavi.minimap.errorback;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.autonavi.amap.R;
import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.layout.CityList;
import com.autonavi.minimap.log.log.LogBody;
import com.autonavi.minimap.log.log.LogRecorder;
import com.autonavi.minimap.widget.ListDialog;

import org.json.JSONObject;

/**
 * POI检索返回纠错
 */

public class PosErrorBackActivity implements OnClickListener {
	public ListView err_pos_type_list = null;
	private String city_name = "";
	private String pos_type = "";
	/**
	 * These package-private fields are read by ErrorNet as the report's name, city, phone,
	 * address, description and id.
	 */
	String pos_name = "";
	String city_code;
	String pos_tel = "";
	String pos_address = "";
	String pos_err_txt = "";
	String poi_id = "";
	private POI cur_poi;
	private POI new_poi;
	private boolean is_sign_ = false;
    private int cur_type_index_ = 0;
    /**
     * Page number written into every log entry from this dialog.
     */
    public final int PAGE_ID = 7;

    /**
     * Order matters: a position in the dialog indexes this array, and the log records that
     * position as ItemId.
     */
    private final String[] pos_err_types = new String[] { "POI不存在","POI已过时","POI重复","名称错误","地址错误","电话错误","位置错误","其他" };

    private final AdapterView.OnItemClickListener listViewClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				 long id) {
			// With an ArrayAdapter the row id equals the position, so it indexes the labels
			// directly.
			cur_type_index_ = (int)id;
            setErrPostype(pos_err_types[cur_type_index_]);
			errorButton();
		}
	};

	protected DialogInterface.OnClickListener backClick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {}
	};

	/**
	 * Each call creates a new ErrorNet, so each selection sends its own report.
	 */
	protected void errorButton() {
		ErrorNet error_back_net = new ErrorNet(activity_,
				ERROR_TYPE, this);
		error_back_net.startNetWork();
	}

	private Context activity_;
	public static final String ERROR_TYPE = "pos";
  
	public void onClick(View v){}

	public void setCity(String[] cityInfo) {
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences perferences = activity_.getSharedPreferences("SharedPreferences", 0);
		SharedPreferences.Editor e = perferences.edit();
		// The array must have at least three entries: index 2 is the city code and index 1 is the
		// city name.
		city_code = cityInfo[2];
		city_name = cityInfo[1];
		e.putString("ErrPosCityCode", city_code);
		e.putString("ErrPosCityName", city_name);
		e.commit();
	}

	/** The chosen error type is what the report (ErrorNet) sends as its description. */
	public void setErrPostype(String type) {
		pos_type = type;
		pos_err_txt = type;
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 3 returns a POI whose coordinates are copied into cur_poi, creating cur_poi
        // if there is none.
        if(requestCode == 3){
			if (resultCode == Activity.RESULT_OK) {
				new_poi = (POI)data.getSerializableExtra("POI");
				if (cur_poi != null) {
					cur_poi.mPoint.x = new_poi.mPoint.x;
					cur_poi.mPoint.y = new_poi.mPoint.y;
				}else {
					cur_poi = new POI();
					cur_poi.mPoint.x = new_poi.mPoint.x;
					cur_poi.mPoint.y = new_poi.mPoint.y;
				}

				is_sign_ = true;
			}
		}else if (requestCode == 4097
				&& resultCode == Activity.RESULT_OK) {
			String[] selectCityInfo = data.getStringArrayExtra("selectcity");
			setCity(selectCityInfo);
		}
	}

	public PosErrorBackActivity(Intent intent, Context aActivity) {
		activity_ = aActivity;
		Bundle bundle = intent.getExtras();
		SharedPreferences perf = activity_.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
		// The stored city code falls back to "010", and its name is looked up from the code.
		city_code = perf.getString("ErrPosCityCode", "010");
		if (city_code != null && city_code.length() > 0)
			city_name = CityList.getCityName(activity_, city_code);
		else
			city_name = "全国";
		pos_type = "请选择";
        String atmenutype = bundle.getString("atmenu");
        // From a result list, the name and city come from the extras. They replace the stored
        // values and become null if the extras lack them.
        if (atmenutype != null && atmenutype.length() > 0 && atmenutype.equals("poslist")) {
			pos_name = bundle.getString("PosName");
			city_code = bundle.getString("ErrPosCityCode");
			city_name = bundle.getString("ErrPosCityName");
		} else if(atmenutype != null && atmenutype.length() > 0 && atmenutype.equals("posdetail")){
			cur_poi = (POI) bundle.getSerializable("POI");
			if (cur_poi != null) {
				is_sign_ = true;
				pos_name = cur_poi.getmName();
				poi_id = cur_poi.mId;
			}
			if(cur_poi != null && cur_poi.mCityCode != null && cur_poi.mCityCode.length() > 0)
				city_code = cur_poi.mCityCode;
			else
				city_code = perf.getString("ErrPosCityCode", "010");
			city_name = CityList.getCityName(activity_,city_code);
		}

        // Rows show the labels in array order, which keeps position and label in step.
        ListAdapter la = new ArrayAdapter<String>(aActivity, R.layout.list_dialog_item_1, pos_err_types);
        final ListDialog dlg = new ListDialog(aActivity);
        dlg.setDlgTitle(aActivity.getString(R.string.Title_Poserrorback));
        dlg.setAdapter(la);
        dlg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setErrPostype(pos_err_types[position]);

                // 生成用户行为日志
                LogBody lb = new LogBody();
                lb.setPage(PAGE_ID);
                // Button 1 marks a pick. A cancel is logged with button 90.
                lb.setBtn(1);
                lb.setAction((byte)1);
                if (cur_poi != null) {
                    lb.setX(cur_poi.getX());
                    lb.setY(cur_poi.getY());
                }
                try {
                    JSONObject jb = new JSONObject();
                    jb.put("ItemId",position);
                    jb.put("ItemName",pos_err_types[position]);
                    // When cur_poi is null this line throws, the catch absorbs it, and the entry
                    // is logged without its parameters.
                    jb.put("PoiId",cur_poi.mId);
                    lb.setParam(jb.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogRecorder.getInstance().addLog(lb);
                
                // Runs after setErrPostype, because ErrorNet reads pos_err_txt to fill the
                // description.
                errorButton();
                dlg.dismiss();
            }
        });
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // 生成用户行为日志
                LogBody lb = new LogBody();
                lb.setPage(PAGE_ID);
                lb.setBtn(90);
                lb.setAction((byte) 1);
                if (cur_poi != null) {
                    lb.setX(cur_poi.getX());
                    lb.setY(cur_poi.getY());
                }
                lb.setParam("");
                LogRecorder.getInstance().addLog(lb);
            }
        });
        // The dialog is shown from the constructor, so the context must be able to display
        // windows.
        dlg.show();
	}
}
