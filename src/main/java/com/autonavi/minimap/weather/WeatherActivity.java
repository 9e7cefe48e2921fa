/*
 * Shows a weather forecast in an expandable list of today plus the following days. onCreate reads
 * stored X/Y coordinates and asks the base class to resolve them to a city and fetch up to
 * MAX_COUNT entries. The handler reacts to base-class messages: 21 shows the city name and
 * requests weather by code, 1003 builds the list, 4 shows the no-info view, and 5, 9999 or any
 * other code restore the previous city name and show a toast. The city button opens
 * SwitchCityActivity with request code 100, and an OK result fetches weather for the chosen code.
 */
package com.autonavi.minimap.weather;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.autonavi.amap.R;
import com.autonavi.minimap.SwitchCityActivity;
import com.autonavi.minimap.layout.CityObjList;
import com.autonavi.minimap.util.ToastUtil;
import com.autonavi.minimap.widget.WebImageView;

import java.util.List;

/**
 * 天气预报
 * 
 */
public class WeatherActivity extends BaseWeatherActivity implements View.OnClickListener {
    /**
     * With five entries returned, the adapter shows one today item and four items under 未来4天.
     */
    private final String MAX_COUNT = "5";

    private TextView btnCity;
    private ExpandableListView list;
    private View btnBack;
    private View noinfo;

    private String mCityEncode;
    /**
     * Coordinates are kept as decimal strings of the stored ints, because the base class parses
     * them back with Integer.valueOf.
     */
    private String mLangitude;
    private String mLatitude;
    
    /**上次选择的城市*/
    private String mLastCityName;
    
    /**
     * Splits the forecast into two groups: group 0 holds list[0] and group 1 holds the rest. For a
     * five-entry list the titles are 今日天气 and 未来4天, with child counts of 1 and 4. The list must be
     * non-empty because list.get(0) is read; with one entry, group 1 is empty and titled 未来0天.
     */
    class ExpandableListAdapter extends BaseExpandableListAdapter {
        // children[i] contains the children for groups[i].
        private String[] groups;
        /**
         * children[0] always has length 1, while children[1] has list.size() - 1 entries.
         */
        private WeatherInfo[][] children;

        private int[] icons;
        private Context context;

        public ExpandableListAdapter(Context context, List<WeatherInfo> list) {

            String str = "未来" + (list.size() - 1) + "天";

            groups = new String[] {"今日天气", str };

            this.context = context;

            children = new WeatherInfo[2][];
            children[0] = new WeatherInfo[] {list.get(0) };
            children[1] = new WeatherInfo[list.size() - 1];
            for (int i = 1; i < list.size(); i++) {
                children[1][i - 1] = list.get(i);
            }

        }

        public Object getChild(int groupPosition, int childPosition) {
            return children[groupPosition][childPosition];
        }

        public long getChildId(int groupPosition, int childPosition) {
            // Child ids restart at 0 in each group, so they are unique only within a group.
            return childPosition;
        }

        public int getChildrenCount(int groupPosition) {
            return children[groupPosition].length;
        }

        public Object getGroup(int groupPosition) {
            return groups[groupPosition];
        }

        public int getGroupCount() {
            return groups.length;
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.weather_item, null);
            }

            WeatherInfo wi = children[groupPosition][childPosition];

            TextView day = (TextView) convertView.findViewById(R.id.day);
            // The last two characters of day are shown as the day of month, so day must hold at
            // least two characters; a value ending in 07 with week set displays as 07日 followed by
            // the week.
            String str = wi.day.substring(wi.day.length() - 2, wi.day.length());
            str = str + "日 " + wi.week;
            day.setText(str);

            TextView weather = (TextView) convertView.findViewById(R.id.weather);
            weather.setText(wi.qttq);

            WebImageView weatherIcon1 = (WebImageView) convertView.findViewById(R.id.weather_icon1);
            weatherIcon1.showProgressBar = false;
            WebImageView weatherIcon2 = (WebImageView) convertView.findViewById(R.id.weather_icon2);
            weatherIcon2.showProgressBar = false;
            // A non-null whole-day icon gets a single image; otherwise separate day and night
            // icons are used, and the second one is made visible again because recycled views may
            // have hidden it.
            if (wi.allday_image_small != null) {
                weatherIcon1.setWebImageURL(wi.allday_image_small);
                weatherIcon2.setVisibility(View.GONE);
            } else {
                weatherIcon1.setWebImageURL(wi.allday_image_small_day);
                weatherIcon2.setWebImageURL(wi.allday_image_small_night);
                weatherIcon2.setVisibility(View.VISIBLE);
            }

            TextView weatherTemp = (TextView) convertView.findViewById(R.id.weather_temp);
            String strTemp;
            // When yjwd is non-empty the range is shown as yjwd then btwd, so 18 and 25 give
            // 18°C~25°C; otherwise only btwd is shown.
            if (wi.yjwd != null && !"".equals(wi.yjwd)) {
                strTemp = wi.yjwd + "°C~" + wi.btwd + "°C";
            } else {
                strTemp = wi.btwd + "°C";
            }
            weatherTemp.setText(strTemp);

            // Hides the divider under the last child of each group.
            if (childPosition == children[groupPosition].length - 1) {
                convertView.findViewById(R.id.divider).setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.v3_switch_city_group_item, null);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.name);
            textView.setText(groups[groupPosition]);

            return convertView;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        public boolean hasStableIds() {
            return true;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);
        mActivity = this;
        // The cache lives on external storage; the base class creates the last directory level on
        // the first lookup.
        LOCAL_DATA_DIR = Environment.getExternalStorageDirectory() + "/autonavi/weather/";

        // Android requires requestWindowFeature to run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.weather);

        // 顶部标题
        TextView tv = (TextView) findViewById(R.id.title_tv);
        tv.setText("天气预报");

        btnCity = (TextView) findViewById(R.id.btn_city);
        btnCity.setOnClickListener(this);

        btnBack = findViewById(R.id.view_back_btn);
        btnBack.setOnClickListener(this);

        noinfo = findViewById(R.id.noinfo);
        noinfo.setVisibility(View.GONE);
        
        list = (ExpandableListView) findViewById(R.id.list);
        // The intent is not read here; coordinates come only from preferences.
        this.handleIntent(this.getIntent());
        // The handler must exist before the first request at the end of onCreate, because every
        // callback posts to it.
        mWeatherHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 21 and 1003 come from the base class callbacks, while every other code is a
                // server error code forwarded by onNetDataError.
                switch(msg.what) {
                case 4:
                    closeProgressBar();
                    noinfo.setVisibility(View.VISIBLE);
                    break;
                case 21:
                    // 城市编码获取完成
                    closeProgressBar();
                    setCityName(mCityCode);
                    // mMaxCount was saved by the coordinate request, so the follow-up uses the
                    // same count.
                    getWeatherInfo(mCityCode, mMaxCount);
                    break;
                case 1003: {
                    // Reads the static responsor rather than msg.obj; both refer to the same
                    // object.
                    if (assWeatherResponsor.list != null && assWeatherResponsor.list.size() > 0) {
                        noinfo.setVisibility(View.GONE);
                        init();
                        closeProgressBar();
                    } else {
                        // An empty result only closes the dialog and leaves the current list and
                        // no-info view as they are.
                        closeProgressBar();
                    }
                }
                    break;
                case 9999:
                    //请检查网络连接
                    resetCityName();
                    closeProgressBar();
                    ToastUtil.makeToast(mActivity, "请检查网络连接", 0).show();
                    break;
                case 5:
                    //不支持该地天气信息查询
                    resetCityName();
                    closeProgressBar();
                    ToastUtil.makeToast(mActivity, "不支持该地天气信息查询", 0).show();
                    break;
                    default:
                        //服务器错误
                    resetCityName();
                    closeProgressBar();
                    ToastUtil.makeToast(mActivity, "服务器错误", 0).show();
                    break;   
                }
            }
        };
        // Starts the two-stage lookup: coordinates to city code, then city code to weather.
        getWeatherInfo(mLangitude,mLatitude,MAX_COUNT);
        
    }

    @Override
    protected void handleIntent(Intent intent) {
        Context myContext = this.getApplicationContext();
        SharedPreferences preferences = myContext.getSharedPreferences("SharedPreferences",
                MODE_PRIVATE);
        // These defaults are used when the preferences hold no X or Y; the ints are passed on as
        // GeoPoint coordinates.
        int x = preferences.getInt("X", 221010326);
        int y = preferences.getInt("Y", 101713397);

        mLangitude = String.valueOf(x);
        mLatitude = String.valueOf(y);
    }

    public void init() {

        // Builds the adapter from the shared responsor list and expands every group.
        setCityName(mCityCode);

        list.setVisibility(View.VISIBLE);
        ExpandableListAdapter adapter = new ExpandableListAdapter(WeatherActivity.this,
                assWeatherResponsor.list);
        list.setAdapter(adapter);

        int count = adapter.getGroupCount();
        for (int i = 0; i < count; i++)
            list.expandGroup(i);

        list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                    long id) {
                // Returning true consumes group clicks, so the groups stay expanded.
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int reqcode, int rescode, Intent intent) {
        super.onActivityResult(reqcode, rescode, intent);
        // -1 is Activity.RESULT_OK, and 100 matches the request code used in onClick.
        if (reqcode == 100 && rescode == -1) {
            // Assigned before setCityName, which reads mCityCode rather than its parameter.
            mCityCode = intent.getStringExtra("cityCode");
            setCityName(mCityCode);
            getWeatherInfo(mCityCode, MAX_COUNT);
            return;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnCity) {
            Intent intent = new Intent(WeatherActivity.this, SwitchCityActivity.class);
            intent.putExtra("isFromWeather", true);
            startActivityForResult(intent, 100);
        } else if (v == btnBack) {
            finish();
        }
    }
    
    /**
     * 设置城市名称
     * 
     * @param cityCode
     */
    public void setCityName(String cityCode) {
        // A null or empty code falls back to 010 in mCityCode; the lookup below always uses the
        // field, and every caller passes that same field.
        if (cityCode == null || cityCode.equals("")) {
            mCityCode = "010";
        }
        CityObjList cl = new CityObjList();
        String cityName;

        cityName = cl.getCityByCityCode(mCityCode).getCity();

        if (btnCity != null) {
            // Saves the current text before overwriting it, so resetCityName can restore it after
            // a failed request.
            mLastCityName = btnCity.getText().toString();
            btnCity.setText(cityName);
        }
    }

    /**
     * 重置城市名称
     */
    public void resetCityName() {
    		// Nothing is restored until setCityName has saved a name at least once.
    		if(mLastCityName != null)
    		{
    			btnCity.setText(mLastCityName);
    		}
    }

}
