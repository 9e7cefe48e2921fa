/*
 * Keeps a newest-first history of traffic broadcasts in the static TrafficInfoArray and mirrors it
 * to a JSON array text file on external storage. AddTrafficInfoArray loads the file when the list
 * is empty, inserts the new entry, trims the list and rewrites the whole file through
 * SaveTrafficInfo, ItemToJson and SaveToFile. The activity shows the shared list in a ListView and
 * offers a popup menu whose clear action empties both the list and the file. Callers load the list
 * only while it is empty, because readFileToJSONObject appends to whatever the list already holds.
 */
package com.autonavi.minimap;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.autonavi.amap.R;
import com.autonavi.minimap.rttapi.TrafficInfo;
import com.autonavi.minimap.stackmanager.BaseActivity;
import com.autonavi.minimap.widget.CustomDialog;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RTTConnectoHistoryActivity extends BaseActivity implements
		View.OnClickListener {

	private ListView mListView;
	private HistoryAdapter listAdapter;
	private PopupWindow mMenuFooter; // 菜单弹出窗
	private Button clear_all;

 
	private List<TrafficInfo> tempTrafficInfoArray;
	private TextView txtView;
	private LinearLayout title_btn_goback;
	ImageButton btn_move_menu;
	LinearLayout rows_layout;
	private TextView titleView;
	private View mFooterMenuView;
	
	/**
	 * Built once, when the class is initialised, from the storage path at that moment.
	 */
	public static String HISTORY_FILE = GetSdPath()+"/autonavi/RTTHistory.txt";
 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.v3_tts_history);
		 rows_layout = (LinearLayout) findViewById(R.id.rows_layout);
		
		titleView = (TextView) findViewById(R.id.title_tv);
		titleView.setText("历史播报信息");
		// 无结果说明
		txtView = (TextView) findViewById(R.id.not_txt);
		
		mListView = (ListView) findViewById(R.id.historyList);
		
		// Loads from the file only on first use; a filled list already mirrors the file.
		if (TrafficInfoArray.size() <= 0) {
			readFileToJSONObject(this);
		}
		
		if (TrafficInfoArray.size() > 0) {
			txtView.setVisibility(View.GONE);
			// This is the same list object as the static one, not a copy, so clearing either one
			// clears both.
			tempTrafficInfoArray = TrafficInfoArray;
			listAdapter = new HistoryAdapter(this, tempTrafficInfoArray);
			mListView.setAdapter(listAdapter);
			
			mListView.startLayoutAnimation();
		}
		
		// 返回
		title_btn_goback = (LinearLayout)findViewById(R.id.view_back_btn);
		title_btn_goback.setOnClickListener(this);
 
		// 菜单弹出窗
		btn_move_menu = (ImageButton) findViewById(R.id.btn_more);
		btn_move_menu.setOnClickListener(this);
		// 初始化底部菜单
		mFooterMenuView = getLayoutInflater().inflate(
				R.layout.v3_tts_history_menu, null);
		clear_all = (Button) mFooterMenuView.findViewById(R.id.del_all);
		clear_all.setOnClickListener(this);
		// 创建PopupWindow对象，指定宽度和高度
		mMenuFooter = new PopupWindow(this);
		mMenuFooter.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mMenuFooter.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mMenuFooter.setContentView(mFooterMenuView);
		mMenuFooter.setOutsideTouchable(true);
		// A background drawable is set so that touches outside the popup can dismiss it.
		mMenuFooter.setBackgroundDrawable(new BitmapDrawable()); 

	}

	@Override
	public void onClick(View v) {
		if (v == clear_all) {
			try {
				CustomDialog del_alert = new CustomDialog(
						RTTConnectoHistoryActivity.this);
				del_alert.setDlgTitle("注意").setMsg("是否清除历史记录?")
						.setPositiveButton("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// This clears the static list and deletes the file; the removeAll
								// below then acts on the same list, and notifyDataSetChanged
								// refreshes an adapter that exists only if history was shown.
								RemoveHistory();
								 
 
								if (tempTrafficInfoArray != null
										&& tempTrafficInfoArray.size() > 0) {
									tempTrafficInfoArray.removeAll(tempTrafficInfoArray);
								}
 
								if (listAdapter != null) {
									listAdapter.notifyDataSetChanged();
								}
								
								txtView.setVisibility(View.VISIBLE);
 
							}
						}).setNegativeButton("取消", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						}).show();

			} catch (Exception e) {
				e.printStackTrace();

			}

		} else if (v == title_btn_goback) { 
			
			finish();
			 
		} else if (v == btn_move_menu) {
			// 显示可见菜单
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// 返回屏幕的宽度,单位px
			int width = dm.widthPixels;
			int height = dm.heightPixels;
			LinearLayout title_layout = (LinearLayout) this
					.findViewById(R.id.view_back_btn);
			int my_location_menu_h = title_layout.getHeight();

			// The y offset is one and a half title heights; e.g. a 40 px title puts the menu 60 px
			// down from rows_layout's window.
			mMenuFooter.showAtLocation(rows_layout,
					53, 0, my_location_menu_h * 3 / 2);

		}

	}

	public static List<TrafficInfo> TrafficInfoArray = new ArrayList<TrafficInfo>();

	@Override
	protected void handleIntent(Intent intent) {

	}

	/**
	 * Adapts the shared history list; each call to getView inflates a fresh rtt_item row.
	 */
	class HistoryAdapter extends BaseAdapter {

		private Context context;
		private List dataList;

		public HistoryAdapter(Context aContext, List aDataList) {
			this.context = aContext;
			this.dataList = aDataList;
		}

		public int getCount() {
			return dataList == null ? 0 : dataList.size();
		}

		public Object getItem(int position) {
			return dataList != null ? dataList.get(position) : null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View rtt = null;
			try {
				rtt = View.inflate(context, R.layout.rtt_item, null);
				TrafficInfo ti = (TrafficInfo) dataList.get(position);

				TextView txt = (TextView) rtt.findViewById(R.id.history_txt);
 
				List<String> trafficList = ti.getTrafficList();
				String traS = "";
				// Non-empty traffic strings are joined with no separator, the same way ItemToJson
				// stores them.
				if (trafficList != null) {
					for (int i = 0; i < trafficList.size(); i++) {
						if (trafficList.get(i) != null
								&& trafficList.get(i).length() > 0) {
							traS = traS + trafficList.get(i);
						}
					}
				}
				txt.setText(traS);

				// 格式：yyyyMMddHHmmss ==>换成更友好的格式
				TextView time = (TextView) rtt.findViewById(R.id.history_time);
				String timeS = ti.getTimestamp();
				// A timestamp in yyyyMMddHHmmss form is shown as HH:mm:ss  yyyy/MM/dd; a null or
				// unparsable value shows as empty text.
				try {
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyyMMddHHmmss");
					Date c = sdf.parse(timeS);
					SimpleDateFormat postFormater = new SimpleDateFormat(
							"HH:mm:ss  yyyy/MM/dd");
					timeS = postFormater.format(c);

				} catch (Exception e) {
					timeS = "";
				}
				time.setText(timeS);

			} catch (Exception e) {
				e.printStackTrace();

			}

			return rtt;
		}
	}
	
	
public static void  AddTrafficInfoArray (TrafficInfo pNewTraInfo,Context aContext){
		
		
		// The file is loaded first so that the rewrite below keeps the earlier history rather than
		// replacing it with one entry.
		if(TrafficInfoArray.size() == 0){
			readFileToJSONObject(aContext);
		}
		 
		TrafficInfoArray.add(0, pNewTraInfo);
		// Trimming runs while the size is 50 or more, so at most 49 entries remain; e.g. 49 stored
		// plus a new one makes 50, and the oldest is dropped.
		while (TrafficInfoArray.size() >= 50 ){
			TrafficInfoArray.remove(TrafficInfoArray.size()-1);
		}
		 
		
		SaveTrafficInfo(aContext);			
	 
	}
	
	public static void RemoveHistory(){
	
		if (TrafficInfoArray.size() > 0) {
			TrafficInfoArray.removeAll(TrafficInfoArray);
		}
		
		File f = new File(HISTORY_FILE);
		f.delete();
	 
	} 
	
	
	 public static void InitializeRTTapiHistoryData(final Context aContext) { 
		 
			if (TrafficInfoArray.size() <= 0) {
				// The file is read on a new thread and the method returns at once, so the list may
				// still be filling when a caller reads it.
				Thread h = new Thread() {
					public void run() {
			 
						readFileToJSONObject(aContext);
					}
				};
 
				h.start();
			} 
	 }
	 
	
	public static void readFileToJSONObject(Context mContext) {

		String tn = "";
		// With no mounted storage tn stays empty and nothing is added.
		if (GetSdPath() != null) {
			 tn = ReadToFile(HISTORY_FILE);
		}

		if (tn != null) {
			int length = tn.length();
			try {
				if (length > 0) {
					JSONArray jsArray = new JSONArray(tn);
					int length1 = jsArray.length();

					for (int i = 0; i < length1; i++) {
						JSONObject oj = jsArray.getJSONObject(i);
						String res = "", tim = "", bat = "", tra = "", url = "";
						// Each key is read on its own, so a missing key leaves only that field as
						// an empty string.
						try {
							res = oj.getString("resultFlag");
						} catch (Exception e) {
						}
						try {
							tim = oj.getString("timestamp");
						} catch (Exception e) {
						}
						try {
							bat = oj.getString("batchtime");
						} catch (Exception e) {
						}
						try {
							tra = oj.getString("trafficList");
						} catch (Exception e) {
						}
						try {
							url = oj.getString("url");
						} catch (Exception e) {
						}

						TrafficInfo trafficInfo = TrafficInfo.NewTrafficInfo(
								res, tim, bat, tra, url);
						// Entries are appended in file order, which is newest first because that
						// is the order saved.
						TrafficInfoArray.add(trafficInfo);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	static public String GetSdPath(){
		 
		File sdDir = null; 
		 
		 // Yields null unless external storage is mounted.
		 boolean sdCardExist = Environment.getExternalStorageState().equals( 
		 
		 Environment.MEDIA_MOUNTED); 
		 
		 if (sdCardExist) {
			 
             sdDir = Environment.getExternalStorageDirectory();
             
		 }
		 
		 if(sdDir == null) return null;
		 return sdDir.toString();
 
	}
 
	static public String ReadToFile(String aFullFileName ){
		String content = ""; //文件内容字符串  
		
			try {
				java.io.FileReader fr = new java.io.FileReader(aFullFileName);
				java.io.BufferedReader br=new java.io.BufferedReader(fr);
				// Lines are joined without separators, which is harmless for the single JSON array
				// written here; a missing file prints its error and yields an empty string.
				while (true) {
				String Line=br.readLine();
				if(Line==null) break;
				 	 content = content + Line;   
				}   
				
				br.close();
				fr.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
		    return content;  
		
	} 
	
	public static void saveData(Context mContext, String aname, String aData) {
		// Values go to the private preference file "RTTapi"; commit writes synchronously, and
		// getData returns an empty string for an absent key.
		SharedPreferences settings = mContext.getSharedPreferences("RTTapi", Context.MODE_PRIVATE);
		
		settings.edit().putString(aname, aData).commit();
	}
	
	public static String getData(Context mContext, String aname ) {
		SharedPreferences pref = mContext.getSharedPreferences("RTTapi", Context.MODE_PRIVATE);
		String pref_height = pref.getString(aname, "");
		return pref_height;

 
	}
 	
	
	public static void SaveTrafficInfo(final Context aContext) {
		
		if(TrafficInfoArray == null ) return;
		
		
		try {
			
			// 将数据写入JSONArray中
			JSONArray jsArray = new JSONArray();
			// Each entry is stored at its list index, so the file keeps the newest-first order.
			for (int i = 0; i < TrafficInfoArray.size(); i++) {
				TrafficInfo ti = (TrafficInfo) TrafficInfoArray.get(i);
				JSONObject js = null;
				if (ti != null) {
					// 个数据修改后存入JSONArray中
					 js = ItemToJson(ti);
					 jsArray.put(i, js);
				}	 
			}

			String jsonStr = jsArray.toString();
			
			File f = new File(HISTORY_FILE);
			// The old file must be deleted first because SaveToFile opens in append mode; without
			// the delete, the new array would follow the old one in the same file.
			f.delete();
			SaveToFile(HISTORY_FILE, jsonStr);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void SaveToFile(String aFullFileName, String content) {
 
				FileWriter out = null;
				try {
					// The true flag appends to any existing content.
					out = new FileWriter(aFullFileName,true);
					out.write(content);
					out.close();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				
			 
	}
	

	// TrafficClass对象转化为JSONObject
	private static JSONObject ItemToJson(TrafficInfo aTra) {
		JSONObject js = null;
		try {
			js = new JSONObject();
			if (aTra.getResultFlag() != null) {
				js.put("resultFlag", aTra.getResultFlag());
			} else {
				js.put("resultFlag", "");
			}
			if (aTra.getTimestamp() != null) {
				js.put("timestamp", aTra.getTimestamp());
			} else {
				js.put("timestamp", "");
			}
			if (aTra.getBatchtime() != null) {
				js.put("batchtime", aTra.getBatchtime());
			} else {
				js.put("batchtime", "");
			}
			// The list is flattened into one concatenated string, so readFileToJSONObject gets
			// back a single string for trafficList rather than the separate items.
			List<String> trafficList = aTra.getTrafficList();
			String traS = "";
			if (trafficList != null) {
				for (int i = 0; i < trafficList.size(); i++) {
					if (trafficList.get(i) != null
							&& trafficList.get(i).length() > 0) {
						traS = traS + trafficList.get(i);
					}
				}
			}
			js.put("trafficList", traS);
			if (aTra.getUrl() != null) {
				js.put("url", aTra.getUrl());
			} else {
				js.put("url", "");
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// On a JSON error the caller receives null instead of a partly filled object.
			js = null;
		}
		return js;
	}

	
 
}
