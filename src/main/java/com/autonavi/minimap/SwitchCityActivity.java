/*
 * Lets the user pick a city and hands it back to the calling screen through setResult, then
 * finishes. Three views share one spot and dealShow keeps exactly one visible: an expandable list
 * of hot cities and provinces, the full city list filtered by the search text, and a no-match
 * message. The search field drives the switch: typing filters cityAdapter, while an empty field
 * with focus shows the saved history as a dropdown. Every selection path builds the same result:
 * when the intent's isFromWeather flag is set it returns name, code and coordinates, otherwise a
 * six-element info array plus a saved history entry. A reverse-geocoding callback can replace the
 * hot-city group with the city found for the current location.
 */
package com.autonavi.minimap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.autonavi.amap.MapStatic;
import com.autonavi.amap.R;
import com.autonavi.minimap.base.CityHistoryCookie;
import com.autonavi.minimap.base.LocationActivity;
import com.autonavi.minimap.layout.City;
import com.autonavi.minimap.layout.CityList;
import com.autonavi.minimap.layout.CityObjList;
import com.autonavi.minimap.log.log.LogBody;
import com.autonavi.minimap.log.log.LogRecorder;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.module.ReverseGeocodeModule;
import com.autonavi.minimap.stackmanager.BaseActivity;
import com.autonavi.minimap.update.MapCityAdapter;
import com.autonavi.minimap.widget.AutoCompleteEdit;
import com.autonavi.minimap.widget.ListDialog;
import com.autonavi.minimap.widget.SuggestHistoryAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 城市选择
 */
public class SwitchCityActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        SuggestHistoryAdapter.OnDropDownItemClickListener {

    // 关键字编辑框
    private AutoCompleteEdit keyWordEdit;
    Context mContent;

    /**
     * Fetched lazily by hideInputMethod and showInputMethod on first use and reused after that.
     */
    public InputMethodManager mImm;
    public static final int MESSGAE_ALERT = 1001;
    public static final int MESSGAE_NETGETLAYERS = 1002;
    /**
     * 热选城市列表
     */

    private ExpandableListView exListView; // expandable listview
    private ExpandableListAdapter exListAdapter; // 适配器
    public CityObjList cityObjList;

    /**
     * 全国城市列表
     */
    private ListView gView; // 自动信息展示区
    /**
     * Backs gView and does the keyword filtering; its filtered positions are what onItemClick
     * indexes into.
     */
    public MapCityAdapter cityAdapter;

    private String[] mCityList = null;

    /**
     * Last picked city as {province, city, code, cx, cy, level}; each pick fills it just before it
     * is sent as the "selectcity" extra.
     */
    private String[] mCityInfo = null;

    /**
     * Picks the area that getCitys reads, and is also the initial selection of gView; nothing here
     * changes it from 0.
     */
    private int mCurAreaIndex = 0;

    private int mCurCityIndex = 0;

    /**
     * Holds the history list read by the latest showHistory call.
     */
    private String[] history = null;

    public String curCity;

    /**
     * Context used to save picked cities into history; the no-argument constructor sets it to this
     * activity itself.
     */
    BaseActivity mActivity = null;
    
    private int mHisIndex = 0;
    /**
     * Page number attached to every behaviour log written from this screen.
     */
    private final int PAGE_ID = 15;
    
    public ReverseGeocodeModule mReverseGeocodeModule;

    /**
     * Chooses the result shape for every selection path; set from the launching intent in
     * handleIntent.
     */
    private boolean isFromWeather = false;
    private TextView tvNoCity;
    private View btnBack;
    private ImageView searchIconView;

    private final int SHOW_GROUP_CITY = 0;// 显示热门城市
    private final int SHOW_ALL_CITY = 1;// 显示完整城市列表
    private final int SHOW_ERR = 2;// 没有找到城市

    private ListDialog cityDialog;

    /**
     * Hides all three views first, then shows only the requested one; any value other than the
     * three SHOW_ constants leaves all of them hidden.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContent = this;
        curCity = MapStatic.cityName;
        setContentView(R.layout.v3_switch_city);

        tvNoCity = (TextView) findViewById(R.id.no_city_text);

        keyWordEdit = (AutoCompleteEdit) findViewById(R.id.search_text);
        keyWordEdit.setDropDownBackgroundResourceId(R.drawable.v3_menu_bg);
        keyWordEdit.setDropDownDividerResourceId(R.drawable.v3_menu_divider);
        keyWordEdit.setDropDownVerticalOffset(3);

        searchIconView = (ImageView) findViewById(R.id.search_icon);

        // 全国城市列表
        gView = (ListView) findViewById(R.id.city_all);
        // Built before the adapter because the adapter is given this object's city list, and child
        // clicks later look cities up by name in the same object.
        cityObjList = new CityObjList();
        cityAdapter = new MapCityAdapter(this, cityObjList.getCityObjList());
        gView.setAdapter(cityAdapter);

        // Starts hidden; dealShow later switches it with VISIBLE and INVISIBLE only.
        gView.setVisibility(View.GONE);
        gView.setSelection(mCurAreaIndex);
        gView.setFadingEdgeLength(20);
        gView.setOnItemClickListener(this);

        // 城市索引
        gView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Reads the City at the first visible row of the (possibly filtered) adapter and
                // stops early when there is none.
                City city= (City) cityAdapter.getItem(firstVisibleItem);
                if (city == null) {
                    return;
                }
                String catalog = city.getInitial().substring(0, 1);
            }
        });


        // Builds the hot-city and province list, which is the view shown while the search field is
        // unfocused.
        initExListView();
        btnBack = (View) findViewById(R.id.view_back_btn);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 行为记录
                final LogBody lb = new LogBody();
                lb.setPage(PAGE_ID);
                // Button 91 marks the on-screen back button, unlike 90 logged for the hardware
                // back key in onKeyDown.
                lb.setBtn(91);
                lb.setAction((byte) 1);
                lb.setX(MapStatic.centerPt.x);
                lb.setY(MapStatic.centerPt.y);
                lb.setParam("");
                LogRecorder.getInstance().addLog(lb);

                finish();
            }
        });

        /**
         * 关键字搜索输入监听器
         */
        keyWordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean isFocus) {
                // Losing focus returns to the hot-city list and closes any dropdown; gaining focus
                // opens the history dropdown for the current text.
                if (!isFocus) {
                    dealShow(SHOW_GROUP_CITY);
                    searchIconView.setVisibility(View.VISIBLE);
                    keyWordEdit.dismissDropDown();
                } else {
                    // 显示历史记录
                    showHistory();
                }
            }
        });

        keyWordEdit.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v,
            int keyCode, KeyEvent event) {
                // Consumes back while the field has key focus, so the first press leaves the
                // search instead of reaching onKeyDown. setText runs before clearFocus: the empty
                // text is handled while still focused (full list shown), then the focus listener
                // switches to the hot-city list.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    keyWordEdit.setText("");
                    v.clearFocus();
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

            public void afterTextChanged(Editable keyWord) {
                final String key = keyWord.toString();
                // Empty text brings back the history dropdown; the view chosen afterwards depends
                // on focus, so clearing the field by hand keeps the full list, while clearing it
                // after focus was lost shows the hot cities.
                if (key.equals("")) {
                    searchIconView.setVisibility(View.VISIBLE);
                    // 显示历史记录
                    showHistory();
                    if (keyWordEdit.isFocused()) {
                        dealShow(SHOW_ALL_CITY);
                    } else {
                        dealShow(SHOW_GROUP_CITY);
                    }
                } else {
                    // A non-empty keyword drops the history dropdown and its provider so only the
                    // filtered list is used.
                    keyWordEdit.setProvider(null);
                    if (keyWordEdit.isShown()) {
                        keyWordEdit.dismissDropDown();
                    }
                    searchIconView.setVisibility(View.INVISIBLE);
                    // Filtering runs asynchronously; the listener decides afterwards between the
                    // filtered list and the no-match message using the match count.
                    cityAdapter.getFilter().filter(keyWord.toString(), new Filter.FilterListener() {
                        public void onFilterComplete(int count) {
                            if (count == 0) {
                                String str1 = "对不起,没有找到\"";
                                String str2 = "\"相关的城市";
                                SpannableString str = new SpannableString(str1 + key + str2);
                                // Colours only the keyword red: with str1 nine characters long and
                                // key "北京", the span covers positions 9 to 11 of the combined
                                // text.
                                str.setSpan(new ForegroundColorSpan(0xffff0000), str1.length(), str1.length()
                                        + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                tvNoCity.setText(str);
                                tvNoCity.setVisibility(View.VISIBLE);
                                dealShow(SHOW_ERR);
                            } else {
                                dealShow(SHOW_ALL_CITY);
                                key.equals("");
                            }
                        }
                    });
                }
            }
        });

        keyWordEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Takes the chosen dropdown entry as a city name and resolves it through
                // cityAdapter; nothing happens when no City has that name.
                String keyWord = (String) keyWordEdit.getAdapter().getItem(position);
                City city = (City) cityAdapter.getItemByName(keyWord);
                if (city != null){
                    mCityInfo =new String[] { city.getProvince(), city.getCity(), city.getCode(), city.getCx(), city.getCy(),
                            city.getLevel() };
                    // 行为记录
                    final LogBody lb = new LogBody();
                    lb.setPage(PAGE_ID);
                    // Button 3 with a JSON param {ItemId: position, ItemName: city} is the same
                    // log record that list clicks write.
                    lb.setBtn(3);
                    lb.setAction((byte) 1);
                    lb.setX(MapStatic.centerPt.x);
                    lb.setY(MapStatic.centerPt.y);
                    try {
                        JSONObject jb = new JSONObject();
                        jb.put("ItemId", position);
                        jb.put("ItemName", city.getCity());
                        lb.setParam(jb.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LogRecorder.getInstance().addLog(lb);
                    
                    // Weather callers get four separate extras and no history entry; other callers
                    // get the six-element array and the name is stored in history before
                    // finishing.
                    if (isFromWeather) { //跳转至还气模块
                        Intent i = new Intent();
                        i.putExtra("cityName", city.getCity());
                        i.putExtra("cityCode", city.getCode());
                        i.putExtra("x", city.getCx());
                        i.putExtra("y", city.getCy());
                        setResult(Activity.RESULT_OK, i);
                        finish();
                    } else { // 选择城市：返回至城市列表界面
                        Intent intent = new Intent();
                        intent.putExtra("selectcity", mCityInfo); // 城市信息
                        setResult(Activity.RESULT_OK, intent);
                        new CityHistoryCookie(mActivity).saveHistory(city.getCity());
                        finish();
                    }
                }
            }
        });
        // Runs after all listeners are set up, so isFromWeather is known before any selection can
        // happen.
        handleIntent(getIntent());
    }

    /**
     * Handles taps on the full city list; the position refers to the adapter's current, possibly
     * filtered, contents.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        City city = (City) gView.getAdapter().getItem(position);
        // Order is fixed: province, city, code, cx, cy, level; receivers of "selectcity" read the
        // array by these positions.
        mCityInfo =new String[] { city.getProvince(), city.getCity(), city.getCode(), city.getCx(), city.getCy(), city.getLevel() };
        // 行为记录
        final LogBody lb = new LogBody();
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
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogRecorder.getInstance().addLog(lb);

        // The early return keeps weather callers from also getting the "selectcity" result and a
        // history entry.
        if (isFromWeather){ //跳转至还气模块
            Intent i = new Intent();
            i.putExtra("cityName", city.getCity());
            i.putExtra("cityCode", city.getCode());
            i.putExtra("x", city.getCx());
            i.putExtra("y", city.getCy());
            setResult(Activity.RESULT_OK, i);
            finish();
            return;
        }
 // 选择城市：返回至城市列表界面
            Intent intent = new Intent();
            intent.putExtra("selectcity", mCityInfo); // 城市信息
            setResult(Activity.RESULT_OK, intent);
            new CityHistoryCookie(mActivity).saveHistory(city.getCity());
            finish();
    }
    /**
     * Default construction used by the platform; history saves then go through this activity's own
     * context.
     */
    public SwitchCityActivity(){
        super();
        mActivity = this;
    }

    /**
     * Lets another activity be used as the context for history saves instead of this one.
     */
    public SwitchCityActivity(BaseActivity activity) {
        super();
        mActivity = activity;
    }

    /**
     * Maps each stored history entry to element 1 of CityList.getCityDesc for it, so the result
     * has the same length and order as the history list.
     */
    public String[] getHisCityNameList(Context mContent) {
        String[] mHist = new CityHistoryCookie(mContent).getHistoryList();
        int length = mHist.length;
        String[] hisCity = new String[length];
        for (int i = 0; i < mHist.length; i++) {
            hisCity[i] = CityList.getCityDesc(mContent, mHist[i])[1];
        }
        return hisCity;
    }

    /**
     * Takes the area at mCurAreaIndex from CityList's area table and keeps column 1 of each row;
     * the array is also cached in mCityList.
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
     * 处理Intent
     * 
     * @param intent
     */
    @Override
    protected void handleIntent(Intent intent) {
        // Missing extra means false, so the normal "selectcity" result is used.
        isFromWeather = intent.getBooleanExtra("isFromWeather", false);
    }

    /**
     * Merges the saved history with the trimmed text in the field and shows it as the field's
     * dropdown; a null merge result leaves the current dropdown untouched.
     */
    private void showHistory() {
        history = new CityHistoryCookie(this)
                .getHistoryList();
        ArrayList<SuggestHistoryAdapter.SuggestHistoryItem> tmp =SuggestHistoryAdapter.getMergeTipsItems(null, history, keyWordEdit.getText()
                .toString().trim());
        if (tmp == null) {
            return;
        }
        final SuggestHistoryAdapter adapter = new SuggestHistoryAdapter(this, tmp, false);
        adapter.setItemTextColor(getResources().getColor(R.color.v3_font_white));
        // Routes dropdown taps to onTextClick and onSelectionClicked of this activity.
        adapter.setDropDownItemClickListener(this);
        keyWordEdit.setAdapter(adapter);
        keyWordEdit.showDropDown();
    }

    /**
     * 处理返回按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // Logs button 90 for the hardware back key and still lets the base class handle the key.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // 行为记录
            final LogBody lb = new LogBody();
            lb.setPage(PAGE_ID);
            lb.setBtn(90);
            lb.setAction((byte) 1);
            lb.setX(MapStatic.centerPt.x);
            lb.setY(MapStatic.centerPt.y);
            lb.setParam("");
            LogRecorder.getInstance().addLog(lb);
        }
        return super.onKeyDown(keyCode, msg);
    }

    /**
     * Both keyboard helpers use the search field's window token, so they act on the window that
     * holds the field.
     */
    void hideInputMethod() {
        if (mImm == null) {
            mImm = (InputMethodManager) this.getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        mImm.hideSoftInputFromWindow(keyWordEdit.getWindowToken(), 0);
    }

    void showInputMethod() {
        if (mImm == null) {
            mImm = (InputMethodManager) this.getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        mImm.showSoftInputFromInputMethod(keyWordEdit.getWindowToken(), InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 初始化ExpandableListView，存放热门城市和全国列表
     */
    public void initExListView() {
        // The adapter reads hot cities and provinces when it is constructed, so both groups are
        // filled before the list is attached.
        exListAdapter = new ExpandableListAdapter(getLayoutInflater());
        exListView = (ExpandableListView) findViewById(R.id.ex_city_list);
        exListView.setAdapter(exListAdapter);

        int group = exListAdapter.getGroupCount();
        // Expands every group up front; with the group-click handler below they then stay open.
        for (int i = 0; i < group; i++) {
            exListView.expandGroup(i);
        }

        exListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            // Returning true consumes group taps, so the default expand or collapse never runs and
            // groups cannot be closed.
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }

        });

        exListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition,
                    final int childPosition, long id) {

                // Group 0 children are city names and are picked directly; group 1 children are
                // provinces and open a dialog of that province's cities.
                switch (groupPosition) {
                case 0: {// 热门城市
                    String cityName = (String) exListAdapter.getChild(groupPosition, childPosition);
                    gotoCity(cityName);
                }
                    break;
                case 1: {// 省份列表
                    String province = (String) exListAdapter.getChild(groupPosition, childPosition);
                    final String[] cityNames = cityObjList.getCityNamesByProvince(province);

                    ArrayAdapter<String> la = new ArrayAdapter<String>(SwitchCityActivity.this, R.layout.list_dialog_item_1,
                            cityNames);
                    // The dialog is created once and reused, with title, adapter and click
                    // listener replaced on each province tap.
                    if (cityDialog == null) {
                        cityDialog = new ListDialog(SwitchCityActivity.this);
                    }
                    cityDialog.setDlgTitle(province);
                    cityDialog.setAdapter(la);
                    cityDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // cityNames is captured final so the dialog's positions map back to
                            // the array it was built from.
                            String cityName = cityNames[position];
                            gotoCity(cityName);
                        }
                    });
                    cityDialog.show();
                }
                    break;
                }
                return true;
            }

            // Resolves the name through cityObjList and returns the same result shapes as the
            // other paths, without writing a behaviour log.
            public void gotoCity(String cityName) {
                City city = cityObjList.getCityByName(cityName);
                mCityInfo = new String[] { city.getProvince(), city.getCity(), city.getCode(), city.getCx(),
                        city.getCy(), city.getLevel() };
                if (isFromWeather) {
                    Intent i = new Intent();
                    i.putExtra("cityName", city.getCity());
                    i.putExtra("cityCode", city.getCode());
                    i.putExtra("x", city.getCx());
                    i.putExtra("y", city.getCy());
                    setResult(Activity.RESULT_OK, i);
                    finish();
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("selectcity", mCityInfo); // 城市信息
                setResult(Activity.RESULT_OK, intent);
                new CityHistoryCookie(mActivity).saveHistory(city.getCity());
                finish();
            }

        });
    }

    /**
     * 可展开的热门城市
     * 
     * 
     */
    class ExpandableListAdapter extends BaseExpandableListAdapter {
        /**
         * Two groups, indexed 0 for hot cities and 1 for the nationwide province list; children_
         * holds one name array per group in the same order.
         */
        LayoutInflater layoutInflater_;
        private int[] icons;

        private String[] groups_ = { "热门城市", "全国" };
        private String[][] children_ = new String[groups_.length][];

        public ExpandableListAdapter(LayoutInflater initLayoutInflater) {
            super();
            children_[0] = CityObjList.getHotCitys();

            children_[1] = CityObjList.getProvinces();

            layoutInflater_ = initLayoutInflater;
        }
        
        /**
         * Replaces the hot-city group with a single entry, the current city.
         */
        public void setCurCity(String curCity){
            children_[0] = new String[] { curCity };
        }

        public Object getChild(int groupPosition, int childPosition) {
            return children_[groupPosition][childPosition];
        }

        /**
         * Ids are plain positions; together with hasStableIds returning true they stay stable only
         * while the arrays do not change.
         */
        public long getChildId(int groupPosition, int childPosition) {
            return (long) childPosition;
        }

        public int getChildrenCount(int groupPosition) {
            return children_[groupPosition].length;
        }

        public Object getGroup(int groupPosition) {
            return groups_[groupPosition];
        }

        public int getGroupCount() {
            return groups_.length;
        }

        public long getGroupId(int groupPosition) {
            return (long) groupPosition;
        }

        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            View v = null;
            // Reuses a recycled row when given one and inflates a new child row only otherwise.
            if (convertView == null) {
                v = layoutInflater_.inflate(R.layout.v3_switch_city_child_item, null);
            } else {
                v = convertView;
            }
            TextView textView = (TextView) v.findViewById(R.id.name);
            textView.setText(children_[groupPosition][childPosition]);
            return v;
        }

        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View v = null;
            if (convertView == null) {
                v = layoutInflater_.inflate(R.layout.v3_switch_city_group_item, null);
            } else {
                v = convertView;
            }
            TextView textView = (TextView) v.findViewById(R.id.name);
            textView.setText(groups_[groupPosition]);
            return v;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        public boolean hasStableIds() {
            return true;
        }
    }

    /**
     * 搜索到的历史城市
     * 
     * 
     */
    class HistAdapter extends BaseAdapter implements Filterable {

        /**
         * Created on first getFilter call and reused afterwards.
         */
        HisCityFilter filter;

        /**
         * History names read once at construction; the filter may replace this array with its
         * result.
         */
        String[] mHist;

        Context mContext;

        public HistAdapter(Context context) {
            mContext = context;
            mHist = new CityHistoryCookie(mContext).getHistoryList();
        }

        public int getCount() {
            return mHist == null ? 0 : mHist.length;
        }

        public Object getItem(int position) {
            // Positions outside the array give null instead of throwing.
            return (position < 0 || position >= mHist.length) ? null : mHist[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates a fresh row on every call; convertView is not reused.
            View v = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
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
             * Returns the whole history array and its length, whatever the constraint is.
             */
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                results.values = mHist;
                results.count = mHist.length;
                return results;
            }

            protected void publishResults(CharSequence constraint, FilterResults results) {
                mHist = (String[]) results.values;
                // A positive count refreshes the list; zero marks the data invalid.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

        }
    }

    /**
     * Runs when a dropdown entry's text is tapped; it fills the field, closes the dropdown and, if
     * the name matches a City, returns it just like a list tap, without a behaviour log.
     */
    @Override
    public void onTextClick(String str) {
        // self_call is true only while this setText runs, and the text change still reaches
        // afterTextChanged.
        self_call =true;
        keyWordEdit.setText(str);
        self_call = false;
        keyWordEdit.dismissDropDown();
        
        City city = (City) cityAdapter.getItemByName(str);
        if (city != null){
            mCityInfo =new String[] { city.getProvince(), city.getCity(), city.getCode(), city.getCx(), city.getCy(),
                    city.getLevel() };
        if (isFromWeather) { // 跳转至还气模块
            Intent i = new Intent();
            i.putExtra("cityName", city.getCity());
            i.putExtra("cityCode", city.getCode());
            i.putExtra("x", city.getCx());
            i.putExtra("y", city.getCy());
            setResult(Activity.RESULT_OK, i);
            finish();
        } else { // 选择城市：返回至城市列表界面
            Intent intent = new Intent();
            intent.putExtra("selectcity", mCityInfo); // 城市信息
            setResult(Activity.RESULT_OK, intent);
            new CityHistoryCookie(mActivity).saveHistory(city.getCity());
            finish();
        }
    }  
        
    }
    /**
     * Raised only around setText calls made from the dropdown handlers.
     */
    private boolean self_call;
    @Override
    public void onSelectionClicked(String str) {
        self_call =true;
        keyWordEdit.setText(str);
        self_call = false;
        keyWordEdit.dismissDropDown();
    }
    /**
     * Starts reverse geocoding only when a GPS controller with a location exists, using its latest
     * point; the result arrives asynchronously in mGeoHandler.
     */
    public void getCurCity() {
        if (mGpsController != null && mGpsController.mLocation != null) {
            // Created lazily once and reused for later calls.
            if (mReverseGeocodeModule == null) {
                mReverseGeocodeModule = new ReverseGeocodeModule(this);
            }
            mReverseGeocodeModule.setHandler(mGeoHandler);
            mReverseGeocodeModule.setShowProgress(false);
            GeoPoint p = LocationActivity.mGpsController.getLatestLocation();
            mReverseGeocodeModule.startReverseGeocode(p.x, p.y);
        }
    }
    /**
     * Maps the city code from the reverse-geocoding module to a City; when found it updates the
     * global city name and the hot-city group, and any other message is ignored.
     */
    private Handler mGeoHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1005: // 逆地理编码完成
                    String code = mReverseGeocodeModule.getCityCode();
                    // Uses a fresh CityObjList for the lookup rather than the activity's field.
                    CityObjList cityObjList = new CityObjList();
                    City city = cityObjList.getCityByCityCode(code);
                    if (city != null) {
                        MapStatic.cityName = city.getCity();
                        if (exListAdapter != null)
                            exListAdapter.setCurCity(MapStatic.cityName);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
