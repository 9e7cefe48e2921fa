/*
 * Lets the user pick offline city map packages to download or update, using a city catalogue that
 * is either fetched over the network or read back from a same-day SharedPreferences cache.
 * getDownAllCity works on a background thread and parses the JSON into the static
 * UpdateActivity.mAllCity (province groups of DownCity) and UpdateActivity.mUpdateCommonlyCity
 * lists. It then posts to mResultsUpdateActivity so that viewList rebuilds the widgets on the UI
 * thread. The grouped list shows hot cities and provinces, while the search box filters a flat
 * list of every city. Choosing a city opens a one-item download or update dialog, which ends in
 * DownCityToDowl adding an UpdateItem to the MapDownloadManager lists and starting the queue if it
 * is idle.
 */
package com.autonavi.minimap.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filter.FilterListener;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.autonavi.amap.MapStatic;
import com.autonavi.amap.R;
import com.autonavi.minimap.base.CityHistoryCookie;
import com.autonavi.minimap.layout.City;
import com.autonavi.minimap.layout.CityList;
import com.autonavi.minimap.layout.CityObjList;
import com.autonavi.minimap.log.log.LogBody;
import com.autonavi.minimap.log.log.LogRecorder;
import com.autonavi.minimap.protocol.ASSResponsor;
import com.autonavi.minimap.protocol.MNAssDataProvider;
import com.autonavi.minimap.protocol.MNNetDataCallBack;
import com.autonavi.minimap.protocol.Requestor;
import com.autonavi.minimap.protocol.Responsor;
import com.autonavi.minimap.stackmanager.BaseActivity;
import com.autonavi.minimap.util.Log;
import com.autonavi.minimap.widget.AutoCompleteEdit;
import com.autonavi.minimap.widget.CustomDialog;
import com.autonavi.minimap.widget.ListDialog;
import com.autonavi.minimap.widget.ProgressDlg;
import com.autonavi.minimap.widget.SuggestHistoryAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the click listener for the flat search list gView, through onItemClick
 * below.
 */
public class UpDataAllCityActivity extends BaseActivity implements
		OnItemClickListener {
	/**
	 * Name of the SharedPreferences file for the catalogue cache; DOWN_TIME_ID keys the day stamp
	 * of the last save and DOWN_ALL_CITY_ID keys the raw catalogue JSON text.
	 */
	public static String READ_DOWN_ALL_CITY_ID = "DownAllCity";
	public static String DOWN_TIME_ID = "downTime";
	public static String DOWN_ALL_CITY_ID = "downAllCity";
	/**
	 * Rebuilt by initExListView on each viewList call; it holds two groups, hot cities and
	 * provinces.
	 */
	private ExpandableListAdapter exListAdapter;
	private ExpandableListView exListView;

	Context mContent;

	/**
	 * Flat list of every city, backed by cityAdapter; it is shown while the search box is focused
	 * or has matches.
	 */
	private ListView gView;
	/**
	 * Filled by getCitys with the column-1 names of one area row set.
	 */
	private String[] mCityList = null;

	/**
	 * Six entries in this order: province, city, code, cx, cy, level; returned to the caller as
	 * the "selectcity" extra.
	 */
	private String[] mCityInfo = null;
	/**
	 * Selects the area in getCitys and the initial row of gView; it stays 0 in the shown code.
	 */
	private int mCurAreaIndex = 0;

	private int mCurCityIndex = 0;

	/**
	 * Built over every DownCity of every province, flattened; its filter drives the search
	 * results.
	 */
	public MapCityAdapter cityAdapter;
	public InputMethodManager mImm;

	public String curCity;
	private View btnBack;
	private AutoCompleteEdit keyWordEdit;
	private RelativeLayout search_keyword_layout;
	ImageView searchIconView;
	private String[] history = null;
	/**
	 * Used only as the context for saving city history; the no-argument constructor points it at
	 * this activity.
	 */
	BaseActivity mActivity = null;

	private int mHisIndex = 0;

	/**
	 * Page number written into every LogBody recorded here.
	 */
	private final int PAGE_ID = 15;

	/**
	 * Set from the intent in handleIntent and chooses which result extras a selection returns.
	 */
	private boolean isFromWeather = false;

	/**
	 * Modes for dealShow: grouped list, flat list or the no-match message.
	 */
	private final int SHOW_GROUP_CITY = 0x00;
	private final int SHOW_ALL_CITY = 0x01;
	private final int SHOW_ERR = 0x02;

	private TextView tvNoCity;

	/**
	 * Hides all three views and then shows the one asked for, so an unknown value leaves all of
	 * them hidden. It needs viewList to have run, because tvNoCity, gView and exListView are only
	 * assigned there.
	 */
	private void dealShow(int witchToShow) {
		exListView.setVisibility(View.INVISIBLE);
		tvNoCity.setVisibility(View.INVISIBLE);
		gView.setVisibility(View.INVISIBLE);

		switch (witchToShow) {
		case SHOW_GROUP_CITY:
			exListView.setVisibility(View.VISIBLE);
			break;
		case SHOW_ALL_CITY:
			gView.setVisibility(View.VISIBLE);
			break;
		case SHOW_ERR:
			tvNoCity.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Constructor the platform uses; the activity then records its own history.
	 */
	public UpDataAllCityActivity() {
		mActivity = this;
	}

	/**
	 * Lets another BaseActivity be the context that CityHistoryCookie saves history into.
	 */
	public UpDataAllCityActivity(BaseActivity activity) {
		mActivity = activity;
	}

	// 加载等待
	private ProgressDlg dialog = null;
	public static final int MESSGAE_ALERT = 1001;
	public static final int MESSGAE_NETGETLAYERS = 1002;
	/**
	 * Created with the activity, so it is bound to that thread's looper; the background loader
	 * posts every dialog and UI change through it.
	 */
	private final Handler mResultsUpdateActivity = new Handler();
	private MNAssDataProvider netDataProvider = null;

	/**
	 * Key under which saveDownAllCity keeps the previous catalogue JSON before overwriting it.
	 */
	String OLD_DOWN_ALL_CITY_ID = "oldDownAllCity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContent = this;
        // Captures the current map city name when the screen opens.
        curCity = MapStatic.cityName;

		setContentView(R.layout.v3_up_data_city);

		search_keyword_layout = (RelativeLayout) findViewById(R.id.search_keyword_layout);
		search_keyword_layout.setVisibility(View.GONE);

		// The back button logs button 91 before closing the screen.
		btnBack = (View) findViewById(R.id.view_back_btn);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogBody lb = new LogBody();
				lb.setPage(PAGE_ID);
				lb.setBtn(91);
				lb.setAction((byte) 1);
				lb.setX(MapStatic.centerPt.x);
				lb.setY(MapStatic.centerPt.y);
				lb.setParam("");
				LogRecorder.getInstance().addLog(lb);
				finish();
			}
		});

		// Empty in-memory catalogue means a first load. Otherwise a stored stamp that differs from
		// today forces a refetch, and a matching stamp shows the lists at once.
		if (UpdateActivity.mAllCity.size() <= 0) {
			getDownAllCity();
		} else {
			// 检测是否过期
			if (IsAllCityExpired(this)) {
				// Empties each province's city list and then removes the province, so no stale
				// DownCity stays reachable through an old reference. viewList then draws empty
				// lists until the refetch posts mUpdateResults, which calls viewList again.
				while (UpdateActivity.mAllCity.size() > 0) {
					DownProvince dp = (DownProvince) UpdateActivity.mAllCity.get(0);
					dp.mUpdateAllCity.removeAll(dp.mUpdateAllCity);
					UpdateActivity.mAllCity.remove(0);
				}

				viewList();
				getDownAllCity();
			} else {
				viewList();
			}
		}

	}

	/**
	 * Builds the whole UI from the static catalogue. It runs from onCreate and again from
	 * mUpdateResults after loading, and each call creates new adapters and listeners over the
	 * current data.
	 */
	public void viewList() {
		search_keyword_layout.setVisibility(View.VISIBLE);
		tvNoCity = (TextView) findViewById(R.id.no_city_text);
		searchIconView = (ImageView) findViewById(R.id.search_icon);
		// Flattens the provinces in order; for example, provinces holding 3 and 2 cities give a
		// 5-entry list, with the first province's cities first.
		ArrayList<DownCity> mUpdateAllCity = new ArrayList<DownCity>();
		if (UpdateActivity.mAllCity.size() > 0) {
			for (int i = 0; i < UpdateActivity.mAllCity.size(); i++) {
				DownProvince dp = (DownProvince) UpdateActivity.mAllCity.get(i);
				for (int j = 0; j < dp.mUpdateAllCity.size(); j++) {
					DownCity city = (DownCity) dp.mUpdateAllCity.get(j);
					mUpdateAllCity.add(city);
				}
			}
		}
		cityAdapter = new MapCityAdapter(this, mUpdateAllCity, this);
		initExListView();

		keyWordEdit = (AutoCompleteEdit) findViewById(R.id.search_keyword);
		keyWordEdit
				.setDropDownBackgroundResourceId(R.drawable.v3_menu_bg);
		keyWordEdit
				.setDropDownDividerResourceId(R.drawable.v3_menu_divider);
		keyWordEdit.setDropDownVerticalOffset(5);
		keyWordEdit.setHighlightColor(Color.TRANSPARENT);
		// Losing focus returns to the grouped list; gaining focus with empty text and a non-empty
		// history opens the history drop-down.
		keyWordEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@SuppressWarnings("static-access")
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					dealShow(SHOW_GROUP_CITY);
					keyWordEdit.dismissDropDown();
				} else {
					if (showHistoryList() != null) {
						history = new CityHistoryCookie(UpDataAllCityActivity.this)
								.getHistoryList();
						// Builds the suggestion items from history alone. A null result returns at
						// once, which also skips the background swap further down.
						ArrayList<SuggestHistoryAdapter.SuggestHistoryItem> tmp = SuggestHistoryAdapter
								.getMergeTipsItems(null, history, keyWordEdit
										.getText().toString().trim());
						if (tmp == null) {
							return;
						}
						SuggestHistoryAdapter adapter = new SuggestHistoryAdapter(
								UpDataAllCityActivity.this, tmp, false);
						adapter.setItemTextColor(getResources().getColor(R.color.v3_font_white));
						adapter.setDropDownItemClickListener(oddic);
						keyWordEdit.setAdapter(adapter);
						keyWordEdit.showDropDown();
					}
				}
				// Swaps the input box background drawable to match its focus state.
				if (hasFocus) {
					findViewById(R.id.edit_back_bottom).setBackgroundResource(
							R.drawable.v3_shuru2);
				} else {
					findViewById(R.id.edit_back_bottom).setBackgroundResource(
							R.drawable.v3_shuru1);
				}
			}
		});

		// Back inside the box clears focus, which brings back the grouped list through the focus
		// listener, and empties the text, which runs afterTextChanged. The event is consumed so
		// the activity does not see it.
		keyWordEdit.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					v.clearFocus();
					keyWordEdit.setText("");
					return true;
				}
				return false;
			}
		});
		keyWordEdit.addTextChangedListener(new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			// Empty text shows history suggestions and picks the list view by focus. Any other
			// text hides the suggestions and filters cityAdapter.
			public void afterTextChanged(final Editable editable) {
				String keyWord = editable.toString();
				if (keyWord.equals("")) {
					searchIconView.setVisibility(View.VISIBLE);
					if (showHistoryList() == null) {
						keyWordEdit.setProvider(null);
					} else {
						history = new CityHistoryCookie(UpDataAllCityActivity.this)
								.getHistoryList();
						ArrayList<SuggestHistoryAdapter.SuggestHistoryItem> tmp = SuggestHistoryAdapter
								.getMergeTipsItems(null, history, keyWordEdit
										.getText().toString().trim());
						if (tmp == null) {
							return;
						}
						SuggestHistoryAdapter adapter = new SuggestHistoryAdapter(
								UpDataAllCityActivity.this, tmp, false);
						adapter.setItemTextColor(getResources().getColor(R.color.v3_font_white));
						adapter.setDropDownItemClickListener(oddic);
						keyWordEdit.setAdapter(adapter);
						keyWordEdit.showDropDown();
					}

					// An empty, focused box shows the full flat list ready for typing; an
					// unfocused one goes back to the groups.
					if (keyWordEdit.isFocused()) {
						dealShow(SHOW_ALL_CITY);
					} else {
						dealShow(SHOW_GROUP_CITY);
					}
				} else {
					// Drops the suggestion provider and closes the drop-down so history entries do
					// not cover the filtered results.
					keyWordEdit.setProvider(null);
					if (keyWordEdit.isShown()) {
						keyWordEdit.dismissDropDown();
					}
					searchIconView.setVisibility(View.INVISIBLE);

					// Android's Filter runs the match on a worker thread and calls
					// onFilterComplete on the UI thread with the number of matches.
					cityAdapter.getFilter().filter(editable.toString(),
							new FilterListener() {

								public void onFilterComplete(int count) {
									if (count == 0) {
										String str1 = "对不起,没有找到\"";
										String str2 = "\"相关的城市";

										// Colors only the keyword red. For keyword "abc", the
										// prefix is 9 characters long, so the span covers
										// characters 9 to 12.
										SpannableString str = new SpannableString(
												str1 + keyWord + str2);
										str.setSpan(new ForegroundColorSpan(
												Color.RED), str1.length(),
												str1.length() + keyWord.length(),
												Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

										tvNoCity.setText(str);
										tvNoCity.setVisibility(View.VISIBLE);
										dealShow(SHOW_ERR);

									} else {
										dealShow(SHOW_ALL_CITY);
										if (keyWord.equals("")) {

										}
									}
								}
							});
				}
			}
		});

		// A tapped suggestion is looked up by name in cityAdapter; if no city matches, the tap
		// does nothing.
		keyWordEdit.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String s = (String) keyWordEdit.getAdapter().getItem(position);

				// A match fills mCityInfo, logs button 3 with the position and name as JSON, and
				// then returns a result and finishes.
				City city = (City) cityAdapter.getItemByName(s);
				if (city != null) {
					mCityInfo = new String[] { city.getProvince(),
							city.getCity(), city.getCode(), city.getCx(),
							city.getCy(), city.getLevel() };

					LogBody lb = new LogBody();
					lb.setPage(PAGE_ID);
					lb.setBtn(3);
					lb.setAction((byte) 1);
					lb.setX(MapStatic.centerPt.x);
					lb.setY(MapStatic.centerPt.y);
					try {
						JSONObject jb = new JSONObject();
						jb.put("ItemId", position);
						jb.put("ItemName", city.getCity());
						lb.setParam(jb.toString());
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					LogRecorder.getInstance().addLog(lb);

					// Weather callers get name, code and coordinates as separate extras. Other
					// callers get the "selectcity" array, and the city is saved to history.
					if (isFromWeather) {
						Intent i = new Intent();
						i.putExtra("cityName", city.getCity());
						i.putExtra("cityCode", city.getCode());
						i.putExtra("x", city.getCx());
						i.putExtra("y", city.getCy());
						setResult(Activity.RESULT_OK, i);
						finish();
					} else {
						Intent intent = new Intent();
						intent.putExtra("selectcity", mCityInfo);
						setResult(Activity.RESULT_OK, intent);

						new CityHistoryCookie(mActivity).saveHistory(city.getCity());
						finish();
					}
				}
			}
		});

		// Must come before any selection handling, because both click paths branch on
		// isFromWeather.
		handleIntent(this.getIntent());
		// Starts hidden; dealShow reveals it once the user focuses or types in the search box.
		gView = (ListView) findViewById(R.id.city_all);
		gView.setAdapter(cityAdapter);
		gView.setVisibility(View.GONE);
		gView.setSelection(mCurAreaIndex);

		gView.setFadingEdgeLength(20);
		gView.setOnItemClickListener((OnItemClickListener) this);

		gView.setOnScrollListener(new OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				City city = (City) cityAdapter.getItem(firstVisibleItem);
				if (city != null) {
					city.getInitial().substring(0, 1);
				}
			}
		});

	}

	/**
	 * Runs on a new thread. When the stored stamp equals today, it parses the cached JSON, but
	 * only if mAllCity is still empty, and posts mUpdateResults. Otherwise it starts a network
	 * request whose success path is UpDataGetAllCityResponsor.parseData. Both paths post the
	 * progress dialog first.
	 */
	public void getDownAllCity() {
		Thread th = new Thread() {
			public void run() {
				try {
					SharedPreferences settings = getSharedPreferences(
							READ_DOWN_ALL_CITY_ID, 0);
					String saveData = settings.getString(DOWN_TIME_ID, "");
					// 取当前时间
					android.text.format.Time t = new android.text.format.Time(
							"GMT+8");
					t.setToNow();
					// Time.month is zero-based and no field is zero-padded, so month index 0 with
					// day 9 appends "09". The same format is used in saveDownAllCity and
					// IsAllCityExpired, and the comparisons rely on that.
					String CurrentDate = t.year + "" + t.month + "" + t.monthDay;

					if (saveData.equals(CurrentDate)) {
						OpenDialogHttp();
						String allCity = settings.getString(DOWN_ALL_CITY_ID,
								"");

						// If the cached JSON string is empty, new JSONObject throws JSONException;
						// the catch below only prints it, and mUpdateResults is not posted.
						if (UpdateActivity.mAllCity.size() <= 0)
							ResolveHttpAllCityData(new JSONObject(allCity));
						mResultsUpdateActivity.post(mUpdateResults);
					} else {
						OpenDialogHttp();
						UpDataGetAllCityRequestor updataurl = new UpDataGetAllCityRequestor();
						UpDataGetAllCityResponsor updataData = new UpDataGetAllCityResponsor();
						HandlerData hd = new HandlerData();
						// Wires the request, the response parser and the error callback into one
						// provider; start() begins the fetch.
						netDataProvider = new MNAssDataProvider(
								UpDataAllCityActivity.this);
						netDataProvider.setRequestor(updataurl);
						netDataProvider.setResponseor(updataData);
						netDataProvider.setNetDataCallBack(hd);
						netDataProvider.start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		th.start();
	}

	/**
	 * Runs on the handler's thread: it queues the dialog dismissal and rebuilds the lists from the
	 * freshly parsed catalogue, and it drops any exception.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			try {
				CloseDialog();
				viewList();
			} catch (Exception e) {
			}
		}
	};

    /**
     * Posts dialog creation so it can be called from the loader thread. The dialog is stored in
     * the field that CloseDialog later dismisses.
     */
    protected void OpenDialogHttp() {
        Runnable mUpdateDial = new Runnable() {
            public void run() {
                try {
                    dialog = new ProgressDlg(UpDataAllCityActivity.this, null);
                    dialog.show();
                    dialog.setCancelable(true);
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mResultsUpdateActivity.post(mUpdateDial);
	}

	/**
	 * Posts the dismissal to the same handler as OpenDialogHttp, so a close posted after an open
	 * runs after the dialog exists.
	 */
	protected void CloseDialog() {
		try {
			Runnable mDownData = new Runnable() {
				public void run() {
					try {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					} catch (Exception e) {
					}
				}
			};
			mResultsUpdateActivity.post(mDownData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes today's stamp, copies the current JSON under OLD_DOWN_ALL_CITY_ID, and then stores
	 * the new JSON; each write is committed on its own.
	 */
	protected void saveDownAllCity(String aData) {
		// 取缓存对象
		SharedPreferences settings = getSharedPreferences(READ_DOWN_ALL_CITY_ID, 0);

		// 修改缓存信息
		android.text.format.Time t = new android.text.format.Time("GMT+8");
		t.setToNow();
		String CurrentDate = t.year + "" + t.month + "" + t.monthDay;
		settings.edit().putString(DOWN_TIME_ID, CurrentDate).commit();
		String olallCity = settings.getString(DOWN_ALL_CITY_ID, "");
		settings.edit().putString(OLD_DOWN_ALL_CITY_ID, olallCity).commit();
		settings.edit().putString(DOWN_ALL_CITY_ID, aData).commit();

	}

	/**
	 * Compares the stored stamp with today's using the same format as getDownAllCity. Returns true
	 * only when they differ. An absent stamp reads as "" and gives true.
	 */
	public boolean IsAllCityExpired(Context aContext) {

		// 取缓存对象
		SharedPreferences settings = aContext.getSharedPreferences(
				READ_DOWN_ALL_CITY_ID, 0);
		String saveData = settings.getString(DOWN_TIME_ID, "");

		// 取当前时间
		android.text.format.Time t = new android.text.format.Time("GMT+8");
		t.setToNow();
		String CurrentDate = t.year + "" + t.month + "" + t.monthDay;

		if (!saveData.equals(CurrentDate)) {
			return true;
		}

		return false;
	}

	/**
	 * Shows a plain title-and-message alert and only prints any exception.
	 */
	private void openOptionsDialog(String aTitle, String aTxt) {
		try {

			new AlertDialog.Builder(this).setTitle(aTitle).setMessage(aTxt)
					.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Network callback; only a data error does anything, showing the network-error alert.
	 */
	private class HandlerData implements MNNetDataCallBack {

		public void onNetCanceled(Requestor requestor) {
		}

		public void onNetDataError(Requestor requestor, Responsor response) {
			openOptionsDialog(
					getResources().getString(R.string.sns_prompt_text),
					getResources().getString(
							R.string.up_data_txt_network_error));
		}

		public void onNetDataFinished(Requestor requestor) {
		}

		public void onNetDataReceived(Requestor requestor, Responsor response) {
		}

		public void onNetProcess(Requestor requestor, Responsor response,
				int allLength, int curLength) {

		}

	}

	/**
	 * Handles a successful fetch: it persists the raw JSON first so a same-day restart reads the
	 * cache, then parses it into the static lists, and then posts the UI rebuild.
	 */
	private class UpDataGetAllCityResponsor extends ASSResponsor {

		@Override
		public void parseData(JSONObject jo) {
			saveDownAllCity(jo.toString());
			ResolveHttpAllCityData(jo);
			mResultsUpdateActivity.post(mUpdateResults);
		}
	}

	/**
	 * Handles taps in the flat list, where the item is a DownCity from the possibly filtered
	 * cityAdapter. It returns the same result extras as the suggestion path, saves history, and
	 * then offers the download dialog through AddCityToDowl.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DownCity city = (DownCity) gView.getAdapter().getItem(position);
		mCityInfo = new String[] { city.getProvince(), city.getCity(),
				city.getCode(), city.getCx(), city.getCy(), city.getLevel() };

		LogBody lb = new LogBody();
		lb.setPage(PAGE_ID);
		lb.setBtn(3); // 控件值.详细参见页面分析
		lb.setAction((byte) 1); // 触屏
		lb.setX(MapStatic.centerPt.x); // 点击x,y,需地图转换,获取与地图的相应关系.
		lb.setY(MapStatic.centerPt.y);
		// 控件参数
		try {
			JSONObject jb = new JSONObject();
			jb.put("ItemId", position);
			jb.put("ItemName", city.getCity());
			lb.setParam(jb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogRecorder.getInstance().addLog(lb);

		if (isFromWeather) {
			Intent i = new Intent();
			i.putExtra("cityName", city.getCity());
			i.putExtra("cityCode", city.getCode());
			i.putExtra("x", city.getCx());
			i.putExtra("y", city.getCy());
			setResult(Activity.RESULT_OK, i);
			finish();
		}

		Intent intent = new Intent();
		intent.putExtra("selectcity", mCityInfo);
		setResult(Activity.RESULT_OK, intent);

		new CityHistoryCookie(mActivity).saveHistory(city.getCity());

		AddCityToDowl(city);
	}

	/**
	 * Returns one entry per history item, each being element 1 of CityList.getCityDesc for that
	 * item; an empty history gives an empty array.
	 */
	public String[] getHisCityNameList(Context context) {
		String[] mHist = new CityHistoryCookie(context).getHistoryList();
		String[] hisCity = new String[mHist.length];
		for (int i = 0; i < mHist.length; i++) {
			hisCity[i] = CityList.getCityDesc(context, mHist[i])[1];
		}
		return hisCity;
	}

	/**
	 * Takes the row set at mCurAreaIndex from CityList's area table and keeps column 1 of each
	 * row.
	 */
	public String[] getCitys() {
		Object[] area_city_list = CityList.getArea_city_list(this);
		String[][] cityList = (String[][]) area_city_list[mCurAreaIndex];
		mCityList = new String[cityList.length];
		for (int i = 0; i < cityList.length; i++) {
			mCityList[i] = cityList[i][1];
		}
		return mCityList;
	}

	/**
	 * Reads the "isFromWeather" boolean extra, which defaults to false.
	 */
	protected void handleIntent(Intent intent) {
		isFromWeather = intent.getBooleanExtra("isFromWeather", false);
	}

	// 搜索
	public ArrayList<String> showHistoryList() {
		if (!TextUtils.isEmpty(keyWordEdit.getText().toString())) {
			return null;
		}
		history = new CityHistoryCookie(UpDataAllCityActivity.this).getHistoryList();

		ArrayList<String> list = new ArrayList<String>();
		if (history.length == 0)
			return null;
		for (int i = 0; i < history.length; i++) {
			list.add(history[i]);
		}

		return list;
	}

	/**
	 * Tapping suggestion text puts it in the box, which runs afterTextChanged and filters the flat
	 * list.
	 */
	SuggestHistoryAdapter.OnDropDownItemClickListener oddic = new SuggestHistoryAdapter.OnDropDownItemClickListener() {
		public void onSelectionClicked(String text) {
		}

		public void onTextClick(String text) {
			keyWordEdit.setText(text);
		}

	};

	/**
	 * Every back press logs button 90. An open drop-down is closed and the keyboard hidden, and
	 * the press is consumed; otherwise the default back handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rst = true;
		if (KeyEvent.KEYCODE_BACK == keyCode) {

			LogBody lb = new LogBody();
			lb.setPage(PAGE_ID);
			lb.setBtn(90); // 控件值.详细参见页面分析
			lb.setAction((byte) 1); // 触屏
			lb.setX(MapStatic.centerPt.x); // 点击x,y,需地图转换,获取与地图的相应关系.
			lb.setY(MapStatic.centerPt.y);
			lb.setParam("");
			LogRecorder.getInstance().addLog(lb);

			if (keyWordEdit != null && keyWordEdit.isPopupShowing()) {
				keyWordEdit.dismissDropDown();
				hideInputMethod();
				return rst;
			}
		}
		rst = super.onKeyDown(keyCode, event);
		return rst;
	}

	/**
	 * Looks up the input method service on first use and reuses it afterwards.
	 */
	void hideInputMethod() {
		if (mImm == null) {
			mImm = (InputMethodManager) getBaseContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
		}
		mImm.hideSoftInputFromWindow(keyWordEdit.getWindowToken(), 0); // 强制隐藏键盘
	}

	void showInputMethod() {
		if (mImm == null) {
			mImm = (InputMethodManager) getBaseContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
		}
		mImm.showSoftInputFromInputMethod(keyWordEdit.getWindowToken(),
				InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Lists the saved history strings. getItem returns null when the position is out of range, and
	 * getView inflates a new row each time.
	 */
	class HistAdapter extends BaseAdapter implements Filterable {
		Context mContext;
		String[] mHist;
		HisCityFilter filter;

		public HistAdapter(Context context) {
			this.mContext = context;
			mHist = new CityHistoryCookie(mContext).getHistoryList();
		}

		public int getCount() {
			return mHist == null ? 0 : mHist.length;
		}

		public Object getItem(int position) {
			return (position < 0 || position >= mHist.length) ? null
					: mHist[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.city_his_list_item, null);
			TextView tv = (TextView) v.findViewById(R.id.text);
			tv.setText(mHist[position]);
			return v;
		}

		public Filter getFilter() {
			if (filter == null) {
				filter = new HisCityFilter();
			}
			return filter;
		}
		
		class HisCityFilter extends Filter {
			/**
			 * Ignores the constraint and always returns the whole history, so filtering never
			 * narrows this list.
			 */
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();

				results.values = mHist;
				results.count = mHist.length;
				return results;
			}

			/**
			 * A count of zero invalidates the list, and any other count refreshes it.
			 */
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				mHist = (String[]) results.values;
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		}
	}

	/**
	 * Creates a new adapter, expands every group, and consumes group clicks so the groups cannot
	 * be collapsed.
	 */
	public void initExListView() {
		exListAdapter = new ExpandableListAdapter(this.getLayoutInflater());
		exListView = (ExpandableListView) findViewById(R.id.ex_city_list);
		exListView.setAdapter(exListAdapter);
		int group = exListAdapter.getGroupCount();
		for (int i = 0; i < group; i++) {
			exListView.expandGroup(i);
		}
		exListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						return true;
					}
				});
		exListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				// Hot city: finds the DownCity with the same name in mUpdateCommonlyCity. When
				// AddCityToDowl returns false, because the code is already queued or the state is
				// neither -1 nor 4, the update dialog is tried instead.
				switch (groupPosition) {
				case 0:
					String cityName = (String) exListAdapter.getChild(
							groupPosition, childPosition);

					for (int i = 0; i < UpdateActivity.mUpdateCommonlyCity.size(); i++) {
						DownCity dc = UpdateActivity.mUpdateCommonlyCity.get(i);
						if (dc.getCity().equals(cityName)) {
							boolean isD = AddCityToDowl(dc);
							if (!isD)// 已经是下载状态的
							{
								UpDateCityToDowl(dc);
							}
							break;
						}
					}
					break;
				// Province: childPosition indexes mAllCity directly, which works because the
				// adapter builds children_[1] in mAllCity order.
				case 1:
					final DownProvince dp = (DownProvince) UpdateActivity.mAllCity.get(childPosition);
					final String[] cityNames = new String[dp.mUpdateAllCity.size()];
					for (int i = 0; i < dp.mUpdateAllCity.size(); i++) {
						DownCity dc = dp.mUpdateAllCity.get(i);
						cityNames[i] = dc.getCity();
					}

					MyDialogView logDialog = new MyDialogView(UpDataAllCityActivity.this,
							R.layout.v3_up_data_dialog_item, cityNames);

					// A single dialog is created once and then reused; setAdapter switches it to
					// the tapped province's cities.
					if (cityDialog == null)
						cityDialog = new UpDateListDialog(UpDataAllCityActivity.this, dp);

					cityDialog.setDlgTitle(dp.city);
					cityDialog.setAdapter(dp);
					// This listener is only stored by UpDateListDialog; taps in the dialog's list
					// still go to its ListClickListener.
					cityDialog
							.setOnItemClickListener(new OnItemClickListener() {
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {

									String s = cityNames[position];
								}
							});

					cityDialog.show();
					break;
				}
				return true;
			}
		});
	}

	/**
	 * Group 0 holds the hot city names, matched to DownCity objects in commonlyCity; group 1 holds
	 * the province names from mAllCity.
	 */
	class ExpandableListAdapter extends
			BaseExpandableListAdapter {
		private int[] icons;
		private ArrayList<DownCity> commonlyCity = new ArrayList<DownCity>();

		private String[] groups_ = new String[] { "热门城市", "全国" };

		private String[][] children_ = new String[groups_.length][];

		LayoutInflater layoutInflater_;

		/**
		 * @param layoutInflater
		 *            : used to inflate the views
		 */
		public ExpandableListAdapter(LayoutInflater layoutInflater) {
			// Keeps hot-city order and the first DownCity whose name matches each hot city.
			// getChildView reads commonlyCity at the same childPosition, so the two line up only
			// when every hot-city name has a match.
			children_[0] = CityObjList.getHotCitys();
			for (int j = 0; j < children_[0].length; j++) {
				for (int i = 0; i < UpdateActivity.mUpdateCommonlyCity.size(); i++) {
					String c = children_[0][j];
					DownCity dc = UpdateActivity.mUpdateCommonlyCity.get(i);
					if (c.equals(dc.getCity())) {
						commonlyCity.add(dc);
						break;
					}
				}
			}

			// Province names in mAllCity order; onChildClick relies on this order.
			String[] sheng = new String[UpdateActivity.mAllCity.size()];
			for (int i = 0; i < UpdateActivity.mAllCity.size(); i++) {
				DownProvince dp = (DownProvince) UpdateActivity.mAllCity.get(i);
				sheng[i] = dp.city;
			}
			children_[1] = sheng;
			this.layoutInflater_ = layoutInflater;
		}

		@Override
        public Object getChild(int groupPosition, int childPosition) {
			return children_[groupPosition][childPosition];
		}

		@Override
        public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
        public int getChildrenCount(int groupPosition) {
			return children_[groupPosition].length;
		}

		@Override
        public Object getGroup(int groupPosition) {
			return groups_[groupPosition];
		}

		@Override
        public int getGroupCount() {
			return this.groups_.length;
		}

		@Override
        public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
        public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View view, ViewGroup parent) {

			if (view == null) {
				view = layoutInflater_.inflate(R.layout.v3_up_data_list_item, null);
			}
			TextView textsize = (TextView) view.findViewById(R.id.name_size);
			TextView textView = (TextView) view.findViewById(R.id.name);
			TextView down_text = (TextView) view.findViewById(R.id.down_type);
			TextView time = (TextView) view.findViewById(R.id.time);

			if (groupPosition == 0) {
				DownCity city = commonlyCity.get(childPosition);
				textView.setText(children_[groupPosition][childPosition]);
				textView.setVisibility(View.VISIBLE);
				// Whole MiB by long division before the float conversion; 5,500,000 bytes gives 5,
				// shown as " 5.0MB".
				float t = city.size / 1024L / 1024L;
				textsize.setText(" " + t + "MB");
				textsize.setVisibility(View.VISIBLE);

				MapDownloadManager mManager = ((MapStatic) getApplicationContext())
						.getMapDownloadManager(true);
				ArrayList<UpdateItem> mUpdateItemList = mManager.mUpdateItemList;


				down_text.setVisibility(View.GONE);
				// States map as follows: 0 is loading, 2 waiting, 3 paused, 1 unzipping. State 4
				// shows "可更新" when the catalogue version is newer, recording that version on the
				// item, and shows complete otherwise.
				for (int i = 0; i < mUpdateItemList.size(); i++) {
					UpdateItem it = mUpdateItemList.get(i);
					if (city.getCode().equals(it.getCode())) {
						down_text.setVisibility(View.VISIBLE);
						if (it.mState == 0) {
							down_text.setText(R.string.up_data_txt_loading);
						} else if (it.mState == 2) {
							down_text.setText(R.string.up_data_txt_waiting);
						} else if (it.mState == 3) {
							down_text.setText(R.string.up_data_txt_pause);
						} else if (it.mState == 1) {
							down_text.setText(R.string.up_data_txt_unzip);
						} else if (it.mState == 4) {
							if (it.IsNewVersion(city.version)) {
								it.newVersion = city.version;
								down_text.setText("可更新");
							} else {
								down_text.setText(R.string.up_data_txt_complete);
							}

						}

						// Copies the download state onto the DownCity; AddCityToDowl and
						// UpDateCityToDowl gate on it.
						city.mState = it.mState;
						break;
					}
				}


				// Splits the first eight version characters 4-2-2 with dashes, so "12345678" gives
				// "1234-56-78"; a version shorter than 8 characters throws
				// StringIndexOutOfBoundsException.
				String t1 = city.version.substring(0, 4);
				String t2 = city.version.substring(4, 6);
				String t3 = city.version.substring(6, 8);
				time.setText(t1 + "-" + t2 + "-" + t3);
				time.setVisibility(View.VISIBLE);

			} else {
				DownProvince province = (DownProvince) UpdateActivity.mAllCity.get(childPosition);
				TextView textView1 = (TextView) view.findViewById(R.id.name);
				textView1.setText(children_[groupPosition][childPosition]);

				textsize.setVisibility(View.GONE);
				time.setVisibility(View.GONE);
				down_text.setVisibility(View.GONE);
			}

			return view;

		}

		@Override
        public View getGroupView(int groupPosition, boolean isExpanded,
				View view, ViewGroup parent) {

			if (view == null) {
				view = layoutInflater_.inflate(
						R.layout.v3_switch_city_group_item, null);
			}

			view.setPadding(20, 10, 20, 10);
			TextView textView = (TextView) view.findViewById(R.id.name);
			textView.setText(groups_[groupPosition]);

			return view;
		}

		@Override
        public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		}

		@Override
        public boolean hasStableIds() {
			return true;
		}

	}

	/**
	 * Free space on external storage in whole MiB, truncated: 1000 blocks of 4096 bytes make
	 * 4,096,000 bytes, which gives 3.
	 */
	public static long getAvailaleSizeMB() {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		long size = ((availableBlocks * blockSize) / 1024) / 1024;
		return size;
	}

	/**
	 * Chooses the format. A non-empty "pros" array goes to ResolveHttpAllCityDataProvince. A
	 * missing "pros" throws JSONException, which is printed here, and, like an empty array, falls
	 * through to the flat "maps" format. This method appends to mAllCity without clearing it.
	 */
	public static void ResolveHttpAllCityData(JSONObject jo) {

		try {
			JSONArray themes = jo.getJSONArray("pros");
			if (themes.length() > 0) {
				ResolveHttpAllCityDataProvince(jo);
				return;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (jo != null) {
			try {
				JSONArray themes = jo.getJSONArray("maps");
				if (themes == null)
					return;

				ArrayList<DownCity> mUpdateAllCity = new ArrayList<DownCity>();

				int thisQueryResultSize = themes.length();
				for (int i = 0; i < thisQueryResultSize; i++) {
					JSONObject t = themes.getJSONObject(i);
					String city = "";
					String citycode = "";
					String durl = "";
					String pinyin = "";
					String version = "";
					String jianpin = "";
					long size = 0;

					try {
						city = t.getString("name");
					} catch (Exception e) {
					}

					try {
						citycode = t.getString("citycode");
					} catch (Exception e) {
					}

					try {
						durl = t.getString("durl");
					} catch (Exception e) {
					}
					try {
						size = t.getLong("size");
					} catch (Exception e) {
					}
					try {
						pinyin = t.getString("pinyin");
					} catch (Exception e) {
					}
					try {
						version = t.getString("version");
					} catch (Exception e) {
					}
					try {
						jianpin = t.getString("jianpin");
					} catch (Exception e) {
					}

					// In the flat format, an entry needs a code, name, download URL, pinyin and a
					// positive size; others are skipped silently.
					if (citycode.length() > 0 && city.length() > 0
							&& durl.length() > 0 && pinyin.length() > 0
							&& size > 0) {
						// The initial passed in is the first pinyin letter, which needs pinyin to
						// be non-empty, as the check above ensures.
						DownCity mp = new DownCity("", city, citycode, "", "",
								"", pinyin.substring(0, 1), pinyin);
						mp.durl = durl;
						mp.size = size;
						mp.version = version;
						mp.jianpin = jianpin;
						mUpdateAllCity.add(mp);

						if (city.equals("北京") || city.equals("上海")
								|| city.equals("广州")) {
							UpdateActivity.mUpdateCommonlyCity.add(mp);
						}
					}
				}
				// Groups the parsed cities by the local province table. For each province, every
				// local City in it is matched by code to the first parsed DownCity. Provinces with
				// no match are still added, with an empty list.
				CityObjList col = new CityObjList();
				ArrayList<City> allCity = col.getCityObjList();
				String[] provinces = CityObjList.getProvinces();

				for (int i = 0; i < provinces.length; i++) {
					DownProvince dp = new DownProvince();
					dp.city = provinces[i];
					dp.durl = "";
					dp.pinyin = "";
					dp.version = "";
					dp.jianpin = "";

					for (int j = 0; j < allCity.size(); j++) {
						City it = allCity.get(j);
						if (it.getProvince().equals(provinces[i])) {
							String itcode = it.getCode();
							for (int k = 0; k < mUpdateAllCity.size(); k++) {
								DownCity dc = mUpdateAllCity.get(k);
								if (itcode.equals(dc.getCode())) {
									dp.mUpdateAllCity.add(dc);
									break;
								}
							}
						}
					}
					UpdateActivity.mAllCity.add(dp);
				}
			} catch (Exception e) {
				e.toString();
			}
		}
	}


	/**
	 * Clears the shared list, emptying each province's own list as well. It then builds a "直辖市"
	 * group first, one group per entry with a "citys" array, and the "特别行政区" group last.
	 * UpDatMapCityAdapter relies on those first and last positions.
	 */
	public static void ResolveHttpAllCityDataProvince(JSONObject jo) {

		if (UpdateActivity.mAllCity.size() > 0) {
			while (UpdateActivity.mAllCity.size() > 0) {
				DownProvince dc = (DownProvince) UpdateActivity.mAllCity.get(0);
				dc.mUpdateAllCity.removeAll(dc.mUpdateAllCity);
				UpdateActivity.mAllCity.remove(0);
			}
			UpdateActivity.mAllCity.retainAll(UpdateActivity.mAllCity);

		}

		if (jo != null) {
			try {
				JSONArray themes = jo.getJSONArray("pros");
				if (themes == null)
					return;

				DownProvince zxs = new DownProvince();
				zxs.city = "直辖市";
				UpdateActivity.mAllCity.add(zxs);
				DownProvince tbxzq = new DownProvince();
				tbxzq.city = "特别行政区";

				int thisQueryResultSize = themes.length();
				for (int i = 0; i < thisQueryResultSize; i++) {
					JSONObject t = themes.getJSONObject(i);
					// A DownCity for the entry itself; GetDownCity returns null when required
					// fields are missing.
					DownCity dc = GetDownCity(t);
					Log.i("xml", " ==== " + dc.getCity());
					// 将省和市分开
					JSONArray allCity = t.getJSONArray("citys");
					int allCityMax = allCity.length();

					if (allCityMax > 0)// 有市
					{
						DownProvince dp = new DownProvince(dc);
						// A province without a code uses its pinyin as the code, since codes
						// identify download items.
						if (dc.getCode() == null || dc.getCode().length() == 0) {
							dp.code = dc.getPinyin();
						}
						// The province's own package goes first; UpDatMapCityAdapter labels
						// position 0 as the whole-province map.
						dp.mUpdateAllCity.add(dc);

						for (int j = 0; j < allCityMax; j++) {
							JSONObject jcity = allCity.getJSONObject(j);
							DownCity dcy = GetDownCity(jcity);
							dp.mUpdateAllCity.add(dcy);
							Log.i("xml", "" + dcy.getCity());
						}
						UpdateActivity.mAllCity.add(dp);
					} else {
						// Entries without sub-cities go to the first group when their code is 010,
						// 021, 022 or 023, and to the group appended last otherwise.
						if (dc.getCode().equals("010")
								|| dc.getCode().equals("021")
								|| dc.getCode().equals("022")
								|| dc.getCode().equals("023")) {
							zxs.mUpdateAllCity.add(dc);
						} else {
							tbxzq.mUpdateAllCity.add(dc);
						}
					}
				}
				UpdateActivity.mAllCity.add(tbxzq);

			} catch (Exception e) {
				e.toString();
			}
		}
	}

	/**
	 * Reads each field separately, so any field that is missing or has the wrong type keeps its
	 * default. It needs a name, URL, pinyin and positive size, but not a code. Entries named 北京,
	 * 上海 or 广州 are also appended to mUpdateCommonlyCity.
	 */
	public static DownCity GetDownCity(JSONObject t) {
		String city = "";
		String citycode = "";
		String durl = "";
		String pinyin = "";
		String version = "";
		String jianpin = "";
		long size = 0;

		try {
			city = t.getString("name");
		} catch (Exception e) {
		}

		try {
			citycode = t.getString("citycode");
		} catch (Exception e) {
		}

		try {
			durl = t.getString("durl");
		} catch (Exception e) {
		}
		try {
			size = t.getLong("size");
		} catch (Exception e) {
		}
		try {
			pinyin = t.getString("pinyin");
		} catch (Exception e) {
		}
		try {
			version = t.getString("version");
		} catch (Exception e) {
		}
		try {
			jianpin = t.getString("jianpin");
		} catch (Exception e) {
		}

		if (city.length() > 0 && durl.length() > 0 && pinyin.length() > 0
				&& size > 0) {
			DownCity mp = new DownCity("", city, citycode, "", "", "", pinyin
					.substring(0, 1), pinyin);
			mp.durl = durl;
			mp.size = size;
			mp.version = version;
			mp.jianpin = jianpin;

			if (city.equals("北京") || city.equals("上海") || city.equals("广州")) {
				UpdateActivity.mUpdateCommonlyCity.add(mp);
			}

			return mp;
		}
		return null;
	}

	/**
	 * Lists one DownProvince's cities inside UpDateListDialog, with each city's download state.
	 */
	class UpDatMapCityAdapter extends BaseAdapter {
		private Context context;
		DownProvince mDownProvince;

		public UpDatMapCityAdapter(DownProvince dp, Context acontext) {
			mDownProvince = dp;
			this.context = acontext;
		}

		public void SetData() {

		}

		/**
		 * Any exception, such as a null province, is reported as an empty list.
		 */
		public int getCount() {
			int i = 0;
			try {
				i = mDownProvince.mUpdateAllCity.size();
			} catch (Exception e) {

			}
			return i;
		}

		public Object getItem(int index) {
			return (index < 0 || index >= mDownProvince.mUpdateAllCity.size()) ? null
					: mDownProvince.mUpdateAllCity.get(index);
		}

		public long getItemId(int index) {
			return index;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View relative = convertView;

			if (relative == null) {
				relative = RelativeLayout.inflate(this.context,
						R.layout.v3_up_data_list_item, null);
			}

			TextView text = (TextView) relative.findViewById(R.id.name);
			TextView textsize = (TextView) relative
					.findViewById(R.id.name_size);
			TextView time = (TextView) relative.findViewById(R.id.time);

			DownCity city = mDownProvince.mUpdateAllCity.get(position);
			String str = city.getCity();
			str.substring(str.length() - 1, str.length());
			// Reads the first and last groups of mAllCity, which the province-format parser places
			// there, so that their first rows are not relabelled.
			DownProvince zxsDP = (DownProvince) UpdateActivity.mAllCity.get(0);
			DownProvince tbxzqDP = (DownProvince) UpdateActivity.mAllCity.get(UpdateActivity.mAllCity
					.size() - 1);
			String zxs = zxsDP.city;
			String tbxzq = tbxzqDP.city;
			if (position == 0 && !mDownProvince.city.equals(zxs)
					&& !mDownProvince.city.equals(tbxzq)) {
				text.setText("全省地图");

			} else
				text.setText(str);
			System.out.println();
			// Same whole-MiB truncation as the grouped list: 5,500,000 bytes shows " 5.0MB".
			float t = city.size / 1024L / 1024L;
			textsize.setText(" " + t + "MB");

			MapDownloadManager mManager = ((MapStatic) context
					.getApplicationContext()).getMapDownloadManager(true);
			ArrayList<UpdateItem> mUpdateItemList = mManager.mUpdateItemList;

			TextView down_type = (TextView) relative.findViewById(R.id.down_type);
			down_type.setVisibility(View.GONE);
			// Matches the city to a download item by code, falling back to pinyin when the code is
			// empty. A match sets the state text and returns early, so the version date and view1
			// are not updated for items already known to the manager.
			for (int i = 0; i < mUpdateItemList.size(); i++) {
				UpdateItem it = mUpdateItemList.get(i);
				// 当出现没有code情况时针对处理一下
				if (city.getCode() == null || city.getCode().length() <= 0)
					city.setCode(city.getPinyin());
				// Use code as the ID
				if (city.getCode().equals(it.getCode())) {
					down_type.setVisibility(View.VISIBLE);
					if (it.mState == 0) {
						down_type.setText(R.string.up_data_txt_loading);
					} else if (it.mState == 2) {
						down_type.setText(R.string.up_data_txt_waiting);
					} else if (it.mState == 3) {
						down_type.setText(R.string.up_data_txt_pause);
					} else if (it.mState == 1) {
						down_type.setText(R.string.up_data_txt_unzip);
					} else if (it.mState == 4) {
						if (it.IsNewVersion(city.version)) {
							it.newVersion = city.version;
							down_type.setText("可更新");
						} else
							down_type.setText(R.string.up_data_txt_complete); // 更新完成
					}
					city.mState = it.mState;
					return relative;
				}
			}
			// Shown only for cities with no download item; the same 8-character version layout is
			// needed here.
			String t1 = city.version.substring(0, 4);
			String t2 = city.version.substring(4, 6);
			String t3 = city.version.substring(6, 8);
			time.setText(t1 + "-" + t2 + "-" + t3);
			time.setVisibility(View.VISIBLE);
			View view = relative.findViewById(R.id.view1);
			view.setVisibility(View.INVISIBLE);

			return relative;
		}

	}

	/**
	 * Only states -1 and 4 qualify. If an item with the same code is already in mUpdateItemList,
	 * it returns false. Otherwise it shows a one-option "下载" dialog leading to DownCityToDowl and
	 * returns true. Callers treat false as a cue to try UpDateCityToDowl.
	 */
	private boolean AddCityToDowl(final DownCity city) {

		// Use code as the ID
		if (city.getCode() == null || city.getCode().length() == 0) {
			city.setCode(city.getPinyin());
		}

		if (city.mState == -1 || city.mState == 4) {

			MapDownloadManager mManager = ((MapStatic) getApplication())
					.getMapDownloadManager(true);
			ArrayList<UpdateItem> mUpdateItemList = mManager.mUpdateItemList;
			ArrayList<UpdateItem> mUpdateItemQueue = mManager.mUpdateItemQueue;

			for (int i = 0; i < mUpdateItemList.size(); i++) {
				UpdateItem updateItem = mUpdateItemList.get(i);

				// Use code as the ID
				if (updateItem.getCode().equals(city.getCode()))
				{
					return false;
				}
			}

			String[] tmp = { "下载" };
			ListDialog lg = new ListDialog(this);
			android.widget.ListAdapter la = new MyDialogView(this,
					R.layout.v3_up_data_dialog_item, tmp);

			OnItemClickListener click = new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					DownCityToDowl(city);
				}
			};
			lg.setDlgTitle("操作");
			lg.setAdapter(la);
			lg.setOnItemClickListener(click);
			lg.show();

			return true;
		}
		return false;
	}

	/**
	 * Same state gate as AddCityToDowl. Choosing "更新" removes the first list item with a matching
	 * code and then queues the city afresh through DownCityToDowl.
	 */
	private void UpDateCityToDowl(final DownCity city) {

		// Use code as the ID
		if (city.getCode() == null || city.getCode().length() == 0) {
			city.setCode(city.getPinyin());
		}

		if (city.mState == -1 || city.mState == 4) {

			String[] tmp = { "更新" };
			ListDialog lg = new ListDialog(this);
			android.widget.ListAdapter la = new MyDialogView(this,
					R.layout.v3_up_data_dialog_item, tmp);

			OnItemClickListener click = new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					MapDownloadManager mManager = ((MapStatic) getApplication())
							.getMapDownloadManager(true);
					ArrayList<UpdateItem> mUpdateItemList = mManager.mUpdateItemList;
					ArrayList<UpdateItem> mUpdateItemQueue = mManager.mUpdateItemQueue;

					for (int i = 0; i < mUpdateItemList.size(); i++) {
						UpdateItem updateItem = (UpdateItem) mUpdateItemList
								.get(i);

						// Use code as the ID
						if (updateItem.getCode().equals(city.getCode()))
						{
							mUpdateItemList.remove(i);
							break;
						}
					}
					DownCityToDowl(city);
				}
			};

			lg.setDlgTitle("操作");
			lg.setAdapter(la);
			lg.setOnItemClickListener(click);
			lg.show();
		}
	}

	/**
	 * Requires twice the package size in free MiB. For example, 104,857,600 bytes becomes 100,
	 * then 200, and if 200 exceeds the free space a notice is shown and false is returned.
	 * Otherwise it queues the city and closes the screen with RESULT_OK.
	 */
	private boolean DownCityToDowl(final DownCity city) {
		long tempSize = city.size;
		tempSize = tempSize / 1024 / 1024;

		tempSize = tempSize * 2;
		long Block = getAvailaleSizeMB();

		if (tempSize > Block) {
			final CustomDialog cd = new CustomDialog(this);
			cd.setDlgTitle(R.string.sns_prompt_text);
			cd.setMsg(R.string.up_data_txt_save_size_not);

			cd.setPositiveButton(R.string.alert_button_confirm,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							cd.dismiss();
						}
					});
			cd.show();
			return false;
		}

		// Use code as the ID
		if (city.getCode() == null || city.getCode().length() == 0) {
			city.setCode(city.getPinyin());
		}

		MapDownloadManager mManager = ((MapStatic) getApplication())
				.getMapDownloadManager(true);
		ArrayList<UpdateItem> mUpdateItemList = mManager.mUpdateItemList;
		ArrayList<UpdateItem> mUpdateItemQueue = mManager.mUpdateItemQueue;

		// A completed package is dropped from the list first, so the new item replaces it rather
		// than sitting beside it.
		if (city.mState == 4) {
			for (int i = 0; i < mUpdateItemList.size(); i++) {
				UpdateItem updateItem = (UpdateItem) mUpdateItemList.get(i);

				// Use code as the ID
				if (updateItem.getCode().equals(city.getCode()))
				{
					mUpdateItemList.remove(i);
					break;
				}
			}
		}

		UpdateItem updateItem = new UpdateItem(city);
		// The index is the list size before adding, so with 3 items already present the new one
		// gets index 3. State 2 shows as waiting.
		updateItem.setIndex(mUpdateItemList.size());
		updateItem.mState = 2;
		// Deletes any file at the item's file name so the download starts from nothing.
		File f = new File(updateItem.getFileName()); // 删除之前下载的内容
		f.delete();
		addToList(mUpdateItemList, updateItem);
		addToList(mUpdateItemQueue, updateItem);
		updateItem.saveJSONObjectToFile();
		// Sorts after adding. The queue is not sorted, and its head's index picks what starts when
		// the manager is idle.
		Collections.sort(mUpdateItemList, new UpdateComparator());
		if ((mUpdateItemQueue.size() > 0) && (!mManager.getIsRunning())) {
			mManager.startDownload(mUpdateItemQueue.get(0).getIndex());
		}
		this.finish();

		Intent intent = new Intent();
		setResult(Activity.RESULT_OK, intent);
		finish();
		return true;
	}

	/**
	 * Locks the list object during the add so that code synchronizing on the same list does not
	 * see a half-done change.
	 */
	private void addToList(ArrayList<UpdateItem> list, UpdateItem item) {
		synchronized (list) {
			list.add(item);
		}
	}

	/**
	 * Shows each string in the layout's text1 view. The objects passed in must be a String array,
	 * otherwise the cast throws ClassCastException.
	 */
	class MyDialogView extends ArrayAdapter {
		Context mContext;
		int mViewResourceId;
		String[] tmp;

		public MyDialogView(Context context, int textViewResourceId,
				Object[] objects) {
			super(context, textViewResourceId, objects);
			this.mContext = context;
			this.mViewResourceId = textViewResourceId;
			this.tmp = (String[]) objects;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LinearLayout.inflate(mContext, mViewResourceId,
						null);
			}

			TextView txt = (TextView) convertView.findViewById(R.id.text1);
			txt.setText(tmp[position]);
			return convertView;
		}
	}

	/**
	 * Created lazily on the first province tap and reused afterwards.
	 */
	private UpDateListDialog cityDialog;

	/**
	 * Dialog listing one province's cities. Taps go to ListClickListener, which offers a download
	 * and falls back to an update when AddCityToDowl returns false.
	 */
	class UpDateListDialog extends Dialog {
		private AdapterView.OnItemClickListener onItemClickListener;
		private AdapterView.OnItemLongClickListener onItemLongClickListener;
		private Context context;
		private String dlgTitle;
		private ListView listView;
		private TextView tvTitle;

		UpDatMapCityAdapter adapter;
			AdapterView.OnItemClickListener ListClickListener = new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads through the adapter field, so after setAdapter the taps map to the newly
				// shown province.
				DownCity city = (DownCity) adapter.getItem(position);
				boolean isD = AddCityToDowl(city);
				if (!isD) {
					UpDateCityToDowl(city);
				}
			}
		};

		public UpDateListDialog(Context context, DownProvince aList) {
			super(context, R.style.custom_dlg);
			setContentView(R.layout.v3_list_dlg);
			this.context = context;
			listView = (ListView) findViewById(R.id.list);
			tvTitle = (TextView) findViewById(R.id.title);
			adapter = new UpDatMapCityAdapter(aList, context);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(ListClickListener);
		}

		public Adapter getAdapter() {
			return adapter;
		}

		/**
		 * Replaces both the adapter field and the list's adapter; ListClickListener reads the
		 * field, so the two stay in step.
		 */
		public void setAdapter(DownProvince aList) {
			adapter = new UpDatMapCityAdapter(aList, context);
			listView.setAdapter(adapter);
		}

		public String getDlgTitle() {
			return dlgTitle;
		}

		public void setDlgTitle(String strTitle) {
			this.dlgTitle = strTitle;
			tvTitle.setText(dlgTitle);
		}

		public AdapterView.OnItemClickListener getOnClickListener() {
			return onItemClickListener;
		}

		/**
		 * Only stores the listener; the list view keeps ListClickListener. The long-click setter,
		 * by contrast, installs its listener on the list view.
		 */
		public void setOnItemClickListener(
				AdapterView.OnItemClickListener onItemClickListener) {
			this.onItemClickListener = onItemClickListener;
		}

		public AdapterView.OnItemLongClickListener getOnItemLongClickListener() {
			return onItemLongClickListener;
		}

		public void setOnItemLongClickListener(
				AdapterView.OnItemLongClickListener onItemLongClickListener) {
			this.onItemLongClickListener = onItemLongClickListener;
			listView.setOnItemLongClickListener(onItemLongClickListener);
		}

		/**
		 * Sets the window animation before showing so it applies to this appearance.
		 */
		@Override
		public void show() {
			getWindow().setWindowAnimations(R.style.custom_dlg_animation);
			super.show();
		}

	}
}
