/*
 * Runs the nearby-search dialog. It shows the address of the current map center, a keyword box and
 * a grid of POI category groups. show(Intent) registers the dialog with
 * search_manager.search_provider and may replace MapStatic.mCenterPoi before super.show starts the
 * dialog, so onStart → setData reads the new center. setData turns that center into the address
 * label; with no center POI, getMyPlace builds one from the saved map center and waits for
 * mGeoHandler to receive the description result. Keyword submits, the Enter key and category
 * choices all start searches through search_provider, and every category choice also records a
 * LogBody.
 */
package com.autonavi.minimap.search.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.autonavi.amap.MapStatic;
import com.autonavi.amap.R;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.data.PoiCategories;
import com.autonavi.minimap.location.wifilocation.WifiProvider;
import com.autonavi.minimap.log.log.LogBody;
import com.autonavi.minimap.log.log.LogRecorder;
import com.autonavi.minimap.map.CDPoint;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.map.vmap.VirtualEarthProjection;
import com.autonavi.minimap.stackmanager.BaseActivity;
import com.autonavi.minimap.util.ProjectionUtil;
import com.autonavi.minimap.widget.AutoCompleteEdit;
import com.autonavi.minimap.widget.GeoDescriptionView;
import com.autonavi.minimap.widget.ListDialog;
import com.autonavi.minimap.widget.PosSearchView;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchDialog extends SearchBaseDialog {
  /** 页面ID */
  private final int PAGE_ID = 2;
  /**
   * Text currently shown in mGeoDesView; onConnectError tests it for null to tell whether any
   * address has been set yet.
   */
  private String address;
  private String mKeyword;
  private String mCityCode;

  PosSearchView searchLayout;

  public AutoCompleteEdit keyWordEdit;
  private View btn_back;// 返回按钮
  private GridView hisListView;
  /** 分类列表 */
  GridView categoryView;
  Intent intent_;

  public GeoDescriptionView mGeoDesView;
  /**
   * Set true only on the getMyPlace path that builds the center POI from saved coordinates.
   */
  public boolean mHaveCordinate = false;

  /**
   * Created lazily on the first grid tap and then reused; its title, adapter and item listener are
   * replaced on every tap.
   */
  protected ListDialog categoryDialog;// 分类名称对话框

  public SearchDialog(SearchManager searchManager) {
    super(searchManager);
    view_type = "SHOW_SEARCH_VIEW";
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setView();
  }

  @Override
  protected void onStart() {
    // setData runs on every start, not only on creation, so a POI passed to show(Intent) reaches
    // the label each time the dialog opens.
    setData();
    super.onStart();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
  }

  @Override
  protected void setData() {
    // The global center POI is copied into the provider's static field, which getMyPlace and the
    // geo callbacks later read and replace.
    SearchViewDataProvider.mCenterPoi = MapStatic.mCenterPoi;
    mCityCode = MapStatic.cityCode;

    if (SearchViewDataProvider.mCenterPoi != null) {
      // For the user's own location (name equal to the LocationMe string), the address is shown
      // instead of that fixed name; a null or empty address falls back to the name. Example: name
      // LocationMe with address "X Road" shows "X Road".
      if (SearchViewDataProvider.mCenterPoi.getmName().equals(
          map_activity.getResources().getString(R.string.LocationMe))) {
        if (SearchViewDataProvider.mCenterPoi.getmAddr() != null
            && !SearchViewDataProvider.mCenterPoi.getmAddr().equals("")) {
          address = SearchViewDataProvider.mCenterPoi.getmAddr();
        } else {
          address = SearchViewDataProvider.mCenterPoi.getmName();
        }
      } else {
        address = SearchViewDataProvider.mCenterPoi.getmName();
      }
      // The label text is also stored in MapStatic.centerAddr, so both hold the same value.
      MapStatic.centerAddr = address;
      mGeoDesView.setGeoDescription(address);
    } else {
      getMyPlace();
    }
  }

  @Override
  protected void setView() {

    setContentView(R.layout.arround_search);
    btn_back = (View) findViewById(R.id.view_back_btn);
    btn_back.setOnClickListener(mClickListener);

    searchLayout = (PosSearchView) findViewById(R.id.search_layout);

    // The edit box is looked up inside the PosSearchView rather than the root layout; its key
    // listener starts a search when Enter is released.
    keyWordEdit = (AutoCompleteEdit) searchLayout.findViewById(R.id.search_text);
    keyWordEdit.setOnKeyListener(editOnKeyListener);
    keyWordEdit.setDropDownBackgroundResourceId(R.drawable.v3_menu_bg);
    keyWordEdit.setDropDownDividerResourceId(R.drawable.v3_menu_divider);
    keyWordEdit.setDropDownVerticalOffset(3);

    // 设置PosSearchView的回调方法
    searchLayout.setPosSearchViewEventListener(new PosSearchView.PosSearchViewEventListener() {

      @Override
      public void onSubmitClicked() {
        search_manager.search_provider.startKeyWordSearch(keyWordEdit
            .getText().toString(), searchLayout.isVoiceSearch());
        // The voice flag is passed with this search and then cleared, so the next submit counts as
        // typed unless PosSearchView sets the flag again.
        searchLayout.setVoiceSearch(false);
      }
    });

    mGeoDesView = (GeoDescriptionView) findViewById(R.id.geoDesView);

    categoryView = (GridView) findViewById(R.id.category);
    // One grid cell per entry in PoiCategories.KeywordTypes_cn.
    categoryView.setAdapter(new GridViewAdapter(map_activity));

    categoryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final int grid_id = position;
        // Position is copied into final locals so the nested subcategory listener, which gets its
        // own position, can still index the tapped group.
        final int groupPosition = position;
        // 添加日志
        String value = PoiCategories.KeywordTypes_cn[grid_id];
        LogBody lb = new LogBody();
        lb.setPage(PAGE_ID);
        lb.setAction((byte) 1);
        lb.setX(MapStatic.centerPt.x);
        lb.setY(MapStatic.centerPt.y);

        // If building the JSON fails, param stays "" and the log entry is still recorded, with an
        // empty parameter.
        String param = "";
        JSONObject jb = new JSONObject();
        try {
          jb.put("ItemId", grid_id);
          jb.put("KeyWord", value);
          param = jb.toString();
        } catch (JSONException e) {
          e.printStackTrace();
        }

        lb.setParam(param);
        lb.setBtn(2);
        LogRecorder.getInstance().addLog(lb);
        String title = PoiCategories.KeywordTypes_cn[position];
        String[] names;

        // Row `position` of KeywordTypeList_cn gives the subcategory names listed under the tapped
        // group.
        names = PoiCategories.KeywordTypeList_cn[position];
        ListAdapter adapter = new ArrayAdapter<String>(map_activity,
            R.layout.list_dialog_item_1, names);

        // On later taps only the title, adapter and listener change; rebinding the listener makes
        // it capture the current groupPosition.
        if (categoryDialog == null)
          categoryDialog = new ListDialog(map_activity);

        categoryDialog.setDlgTitle(title);// 设置对话框标题
        categoryDialog.setAdapter(adapter);

        categoryDialog
            .setOnItemClickListener(new AdapterView.OnItemClickListener() {
              @Override
              public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Indexed by both the outer group and the row tapped here. The 全部 ("all") row is
                // replaced by the group's own title, so the search keyword is the group name.
                MapStatic.cateName = PoiCategories.KeywordTypeList_cn[groupPosition][position];
                if (MapStatic.cateName.equals("全部")) {
                  MapStatic.cateName = PoiCategories.KeywordTypes_cn[groupPosition];
                }

                MapStatic.keyword = MapStatic.cateName;
                // Same two indices into the code table, so KeywordCodeList_cn must have the same
                // shape as KeywordTypeList_cn.
                MapStatic.keywordCode = PoiCategories.KeywordCodeList_cn[groupPosition][position];

                LogBody lb = new LogBody();
                lb.setPage(PAGE_ID);
                lb.setAction((byte) 1);
                lb.setX(MapStatic.centerPt.x);
                lb.setY(MapStatic.centerPt.y);

                String param = "";
                JSONObject jb = new JSONObject();
                try {
                  jb.put("ItemId", position);
                  jb.put("KeyWord", MapStatic.cateName);
                  param = jb.toString();
                } catch (JSONException e) {
                  e.printStackTrace();
                }

                lb.setParam(param);
                lb.setBtn(2);
                LogRecorder.getInstance().addLog(lb);

                // Dialogs stacked in front of this one are cleared before the category search
                // starts, and the list dialog is dismissed afterwards.
                map_activity.search_manager.clearCurDlgFrontDlgs();
                search_manager.search_provider.startCategoryNetWork();
                categoryDialog.dismiss();
              }
            });

        categoryDialog.show();
      }
    });
  }

  @Override
  public void show(Intent intent) {
    // The provider gets this dialog first, then the intent's POI is stored, and only then does
    // super.show trigger onStart and setData.
    search_manager.search_provider.setBaseDialog(this);
    wifi_provider = WifiProvider.getInstance(map_activity);
    handleIntent(intent);
    setRightFocus();
    super.show();
  }

  private void setRightFocus() {
  }

  private void handleIntent(Intent intent) {
    if (intent != null) {
      // The "POI" extra replaces the center only when it is present; a null intent or a missing
      // extra keeps the previous center.
      POI centerPoi = (POI) intent.getSerializableExtra("POI");
      if (centerPoi != null) {
        MapStatic.mCenterPoi = centerPoi;
      }
    }
  }

  /**
   * Child 0 is treated as the whole group, so cateName becomes the group title. Other children use
   * their own names. Unlike the list dialog path, this sets no MapStatic.keyword and clears no
   * front dialogs.
   */
  public void searchPIO(int groupPosition, int childPosition, long id) {

    if (childPosition == 0) {
      MapStatic.cateName = PoiCategories.KeywordTypes_cn[groupPosition];
    } else {
      MapStatic.cateName = PoiCategories.KeywordTypeList_cn[groupPosition][childPosition];
    }

    MapStatic.keywordCode = PoiCategories.KeywordCodeList_cn[groupPosition][childPosition];

    LogBody lb = new LogBody();
    lb.setPage(PAGE_ID);
    lb.setAction((byte) 1);
    lb.setX(MapStatic.centerPt.x);
    lb.setY(MapStatic.centerPt.y);

    String param = "";
    JSONObject jb = new JSONObject();
    try {
      jb.put("ItemId", childPosition);
      jb.put("KeyWord", MapStatic.cateName);
      param = jb.toString();
    } catch (JSONException e) {
      e.printStackTrace();
    }

    lb.setParam(param);
    lb.setBtn(2);
    LogRecorder.getInstance().addLog(lb);
    search_manager.search_provider.startCategoryNetWork();
  }

  private void getMyPlace() {
    // self_call is held true only while setText clears the box, as GridViewAdapter.getView also
    // does around its setText. The address is then chosen by the same rules as in setData.
    if (BaseActivity.clickItem) {
      searchLayout.self_call = true;
      keyWordEdit.setText("");
      searchLayout.self_call = false;
      mKeyword = "";
      if (SearchViewDataProvider.mCenterPoi != null) {
        if (SearchViewDataProvider.mCenterPoi.getmName().equals(
            map_activity.getResources().getString(R.string.LocationMe))) {
          if (SearchViewDataProvider.mCenterPoi.getmAddr() != null
              && !SearchViewDataProvider.mCenterPoi.getmAddr().equals("")) {
            address = SearchViewDataProvider.mCenterPoi.getmAddr();
          } else {
            address = SearchViewDataProvider.mCenterPoi.getmName();
          }
        } else {
          address = SearchViewDataProvider.mCenterPoi.getmName();
        }
        MapStatic.centerAddr = address;
        mGeoDesView.setGeoDescription(address);

        // AR and geoFromGps start false. They become true only when a GPS fix exists and its
        // computed distance from the center is at most 3000.
        MapActivity.isShowAr = false;
        MapStatic.geoFromGps = false;

        // 中心点与当前GPS位置距离不超过3000时开启AR显示
        if (MapActivity.mGpsController != null
            && MapActivity.mGpsController.mLocation != null) {
          GeoPoint mGpsPoint = MapActivity.mGpsController.getLatestLocation();
          if (mGpsPoint != null) {
            ProjectionUtil pUtil = new ProjectionUtil();
            // Both points are pixel coordinates converted by PixelsToLatLong with level 20;
            // ComputeFormCD takes each point's y before its x. Example: a distance of 2500 sets
            // both flags true, and 3500 leaves them false.
            CDPoint dPnt1 = VirtualEarthProjection.PixelsToLatLong(
                SearchViewDataProvider.mCenterPoi.mPoint.x, SearchViewDataProvider.mCenterPoi.mPoint.y, 20);
            CDPoint dPnt2 = VirtualEarthProjection.PixelsToLatLong(
                mGpsPoint.x, mGpsPoint.y, 20);
            int distance = pUtil.ComputeFormCD(dPnt1.y, dPnt1.x, dPnt2.y,
                dPnt2.x);
            if (distance <= 3000) {
              MapActivity.isShowAr = true;
              MapStatic.geoFromGps = true;
            }
          }
        }
      }
    }
    else {
      try {
        SearchViewDataProvider.mCenterPoi = new POI();
        mHaveCordinate = true;
        // mGeoHandler is attached before setGeoDescription(x, y, false), so the geo view has a
        // handler for the result messages.
        mGeoDesView.setHandler(mGeoHandler);
        // The new POI gets only a point from loadMapCenter; its name is filled later by
        // onConnectionOk or onConnectError.
        SearchViewDataProvider.mCenterPoi.mPoint = loadMapCenter();
        mGeoDesView.setGeoDescription(
            SearchViewDataProvider.mCenterPoi.mPoint.x,
            SearchViewDataProvider.mCenterPoi.mPoint.y,
            false);
        MapStatic.geoFromGps = false;
        MapActivity.isShowAr = false;
        // 中心点与当前GPS位置距离不超过3000时开启AR显示
        if (MapActivity.mGpsController != null
            && MapActivity.mGpsController.mLocation != null) {
          GeoPoint mGpsPoint = MapActivity.mGpsController.getLatestLocation();
          if (mGpsPoint != null) {
            ProjectionUtil pUtil = new ProjectionUtil();
            CDPoint dPnt1 = VirtualEarthProjection.PixelsToLatLong(
                SearchViewDataProvider.mCenterPoi.mPoint.x, SearchViewDataProvider.mCenterPoi.mPoint.y, 20);
            CDPoint dPnt2 = VirtualEarthProjection.PixelsToLatLong(
                mGpsPoint.x, mGpsPoint.y, 20);
            int distance = pUtil.ComputeFormCD(dPnt1.y, dPnt1.x, dPnt2.y,
                dPnt2.x);
            if (distance <= 3000) {
              MapActivity.isShowAr = true;
              MapStatic.geoFromGps = true;
            }
          }
        }

      } catch (Exception e) {

      }
    }

    // centerPt follows the POI's point only when that point is non-null. A null center POI on the
    // clickItem path throws here, the exception is caught, and centerPt is left unchanged.
    try {
      if (SearchViewDataProvider.mCenterPoi.mPoint != null) {
        MapStatic.centerPt = SearchViewDataProvider.mCenterPoi.mPoint;
      }

    } catch (Exception e) {

    }
  }

  private GeoPoint loadMapCenter() {
    // Mode 0 is Context.MODE_PRIVATE. A missing key or a stored 0 falls back to a fixed default,
    // so neither returned coordinate is ever 0.
    SharedPreferences p = map_activity.getSharedPreferences(
        "SharedPreferences", 0);
    int X = p.getInt("X", 221010326);
    if (X == 0) {
      X = 221010326;
    }
    int Y = p.getInt("Y", 101713397);
    if (Y == 0) {
      Y = 101713397;
    }

    GeoPoint geoPoint = new GeoPoint(X, Y);
    return geoPoint;
  }

  /**
   * Every message first calls setInVisible on the geo view. A 1005 message with arg1 1 or 0 goes
   * to onConnectionOk with true or false; any other arg1 does nothing more. A 1006 message goes to
   * onConnectError.
   */
  private Handler mGeoHandler = new Handler() {

    @Override
    public void handleMessage(Message msg) {

      mGeoDesView.setInVisible();

      switch (msg.what) {
      case 1005:
        if (msg.arg1 == 1) {
          onConnectionOk(true, (String) msg.obj);
        } else if (msg.arg1 == 0) {
          onConnectionOk(false, (String) msg.obj);
        }
        break;
      case 1006:
        onConnectError((String) msg.obj);
        break;
      default:
        break;
      }
    }

  };

  /**
   * With the flag true, the center POI is created if missing, named from the geo view's current
   * description, and the address goes into MapStatic.address. Both cases store the address and
   * show it.
   */
  private void onConnectionOk(boolean isHistoryResultTag, String address) {

    if (isHistoryResultTag) {
      if (SearchViewDataProvider.mCenterPoi == null)
        SearchViewDataProvider.mCenterPoi = new POI();
      SearchViewDataProvider.mCenterPoi.setmName(mGeoDesView.getDesc(), true);
      MapStatic.address = address;
    }

    this.address = address;
    mGeoDesView.setGeoDescription(address);
  }

  /**
   * The POI name is cleared to "" only when no address has been set yet. The error text then
   * becomes the address, so a later error leaves the POI name alone.
   */
  private void onConnectError(String errorInfo) {

    if (address == null) {
      if (SearchViewDataProvider.mCenterPoi == null)
        SearchViewDataProvider.mCenterPoi = new POI();
      SearchViewDataProvider.mCenterPoi.setmName("", false);
    }

    address = errorInfo;
    mGeoDesView.setGeoDescription(errorInfo);
  }

  /**
   * count is fixed when the adapter is built; getItem and getItemId both return the position
   * itself.
   */
  private class GridViewAdapter extends BaseAdapter {
    int count;
    private Context context;

    public GridViewAdapter(Context context) {
      super();
      this.context = context;
      count = PoiCategories.KeywordTypes_cn.length;

    }

    @Override
    public int getCount() {
      return count;
    }

    @Override
    public Object getItem(int position) {
      return position;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      View view;
      TextView textView;
      
      LayoutInflater inflater = LayoutInflater.from(map_activity);
      // Each call inflates a new cell; convertView is not reused.
      view = inflater.inflate(R.layout.search_category_group_item, null);

      textView = (TextView) view.findViewById(R.id.category_group_item);

      searchLayout.self_call = true;
      textView.setText(PoiCategories.KeywordTypes_cn[position]);
      searchLayout.self_call = false;
      View rightLine = view.findViewById(R.id.rightLine);
      // Odd positions hide the right divider, and only the last position hides its bottom view.
      // Example: with 8 groups, cells 1, 3, 5 and 7 lose the right line, and cell 7 also loses the
      // bottom.
      if (position % 2 == 1) {
        rightLine.setVisibility(View.INVISIBLE);
      }
      View bottomLine = view.findViewById(R.id.bottomView);
      if(position == count - 1) {
        bottomLine.setVisibility(View.GONE);
      }

      return view;
    }

  }
  
  View.OnClickListener mClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
        // Only the back button is handled; it hands control to search_manager.onKeyBackPress.
        if (v.equals(btn_back)) {
          search_manager.onKeyBackPress();
        }
    }
  };
  
  View.OnKeyListener editOnKeyListener = new View.OnKeyListener() {

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
      // Enter acts only on ACTION_UP, so one press starts one search, and onKey returns false so
      // the event is not consumed. Front dialogs are cleared first. No voice flag is passed,
      // unlike the submit button.
      if (event.getAction() == KeyEvent.ACTION_UP) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_ENTER:
          map_activity.search_manager.clearCurDlgFrontDlgs();
          search_manager.search_provider.startKeyWordSearch(keyWordEdit
              .getText().toString());
          break;
        }
      }
      return false;
    }
  };
}
