/*
 * Collects a route's start, end and optional via point and launches a bus or car route search for
 * them. Each of the three AutoCompleteEdit fields has its own TextWatcher, which copies typed text
 * into the FromToDlgDataProvider, clears that point's coordinate flag and calls afterChangeEdit.
 * That method either shows saved keyword history or starts an input-suggestion request, whose
 * reply comes back through SuggestCallBack and mSuggestHandler and fills the current field's
 * drop-down. Buttons go through onBtnClick, which copies the field texts into the provider and
 * then opens a point picker or sets fromto_type and calls commit; route results arrive on
 * mHandlerBusRoute or mHandlerCarRoute. The self_call flag mutes the watchers while setData writes
 * text, and is_activited stops delayed keyboard and history popups from firing once the dialog has
 * been left.
 */
package com.autonavi.minimap.fromtodialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.autonavi.amap.MapStatic;
import com.autonavi.amap.R;
import com.autonavi.amap.mapdata.BusPathSearchResult;
import com.autonavi.amap.mapdata.CarPathSearchResult;
import com.autonavi.minimap.base.HistoryCookie;
import com.autonavi.minimap.data.BusPaths;
import com.autonavi.minimap.data.NavigationResult;
import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.location.wifilocation.WifiProvider;
import com.autonavi.minimap.protocol.MNAssDataProvider;
import com.autonavi.minimap.protocol.MNNetDataCallBack;
import com.autonavi.minimap.protocol.Requestor;
import com.autonavi.minimap.protocol.Responsor;
import com.autonavi.minimap.protocol.ass.AssInputSuggestionRequestor;
import com.autonavi.minimap.protocol.ass.AssInputSuggestionResponsor;
import com.autonavi.minimap.util.IllegalStringUtil;
import com.autonavi.minimap.util.Log;
import com.autonavi.minimap.util.ToastUtil;
import com.autonavi.minimap.widget.AutoCompleteEdit;
import com.autonavi.minimap.widget.CustomDialog;
import com.autonavi.minimap.widget.SuggestHistoryAdapter;

import java.util.ArrayList;

/**
 * Expected call order is show(intent), which builds the data provider through handleIntent, then
 * onCreate, which builds the views, then onStart, which fills the fields from the provider.
 * onStart reads from_to_data_provider, so it fails if show has never built one.
 */
public class FromToDialog extends FromToBaseDlg {
    ProgressBar cur_progressbar;
    /**
     * Value of the intent's "dirflg" extra. onStart reads it once and then clears it, so it can
     * trigger at most one automatic search per intent.
     */
    String dirflg;
    ProgressBar from_progressbar;
    FromToDlgDataProvider from_to_data_provider;                                // 数据源
    private FromToPosSet from_to_start_end_poi_set_;
    Intent intent_;                                                             // 启动Intent
    private View menu_more_btn;
    private Button menu_show_mid_pos;
    private Button menu_switch_se;
    /**
     * Row holding the via-point field. Its visibility decides whether the via point is in use:
     * dismiss hides the mid keyboard only while the row is VISIBLE, and the menu toggle flips it.
     */
    public View mid_pos_layout;
    ProgressBar mid_progressbar;
    private MNAssDataProvider net_data_provider;
    private TextView title_tv;
    ProgressBar to_progressbar;
    WifiProvider wifi_provider;
    public View bus_btn = null;
    public View car_btn = null;
    private View from_pull_btn = null;
    private View to_pull_btn = null;
    private View mid_pull_btn = null;
    public AutoCompleteEdit from_keyword_et = null;
    public AutoCompleteEdit to_keyword_et = null;
    public AutoCompleteEdit mid_keyword_et = null;
    /**
     * Keyword history read by the latest showHistory call. showInputSuggest merges it with the
     * server suggestions, so it stays null until showHistory has run at least once.
     */
    private String[] history_array = null;
    /**
     * Results of the latest non-empty suggestion reply. It is set back to null when a reply comes
     * back empty.
     */
    private String[] input_suggest_array = null;
    /**
     * Text of the field last changed by the user, set by each watcher's afterTextChanged.
     * afterChangeEdit tests it, and startSuggestNetWork sends it as the query name.
     */
    String mKeyword = "";
    /**
     * Field that currently owns the drop-down and progress bar. It is set by setCurEdit and by
     * setRightFocus's empty-field branch, and suggestion replies are shown on it.
     */
    private AutoCompleteEdit cur_pos_edit = null;
    /**
     * Tells the point picker which point it sets: 0 for the start, 1 for the end, 2 for the via
     * point. It is assigned in onBtnClick just before showSEPosSet.
     */
    public int which_poi_to_set = 0;
    /**
     * True while the dialog is in front and accepting input. It is cleared on dismiss, on picker,
     * back or route commit, and set again by onStart and by tapping a field. Delayed runnables
     * check it when they run, so a pending popup is dropped once it goes false.
     */
    boolean is_activited = true;
    public boolean is_back_show = false;
    public boolean self_call = false;
    /**
     * Set by onActivityResult so that the show(null) call right after it skips handleIntent and
     * keeps the provider that has just received the picked point. show clears it again.
     */
    boolean is_from_fetch_point = false;

    /**
     * Handles the bus route reply. For what 1001, msg.obj is a BusPathSearchResult, which is
     * stored on the manager; if it holds at least one path, this dialog closes and the bus list
     * view opens, otherwise a toast says there is no bus route. For what 1002, msg.obj is an error
     * message, which is shown before the pending bus request is cancelled.
     */
    public Handler mHandlerBusRoute = new Handler() { // asyn variables
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001: {
                    map_activity.clearDialogs(6);
                    from_to_manager.clearCurDlgFrontDlgs();
                    // Stored on the manager rather than on this dialog. handleIntent later passes
                    // the manager's results into each new data provider.
                    from_to_manager.bus_path_search_result = (BusPathSearchResult) msg.obj;
                    BusPaths busPathsResults = from_to_manager.bus_path_search_result.getBusPathsResult();
                    if (busPathsResults != null
                            && busPathsResults.mPathNum > 0) {
                        dismissViewDlg();
                        from_to_manager.showView("FROM_TO_BUS_LIST_VIEW", null,
                                true);
                    } else {
                        alert(R.string.act_fromto_error_nonebus);
                    }
                    break;
                }
                case 1002:
                    alert(msg.obj.toString());
                    from_to_data_provider.cancelBusRouteNetwork();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Car counterpart of mHandlerBusRoute. On 1001 it clears the manager's previous results with
     * resetResult before storing the new CarPathSearchResult, and opens the car map view only when
     * mPathNum is above zero; on 1002 it shows the message and cancels the car request.
     */
    public Handler mHandlerCarRoute = new Handler() { // asyn variables
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001: {
                    map_activity.clearDialogs(7);
                    from_to_manager.clearCurDlgFrontDlgs();
                    from_to_manager.resetResult();
                    from_to_manager.car_path_search_result = (CarPathSearchResult) msg.obj;
                    NavigationResult mNaviResults = from_to_manager.car_path_search_result.getCarPathResult();
                    if (mNaviResults != null
                            && mNaviResults.mPathNum > 0) {
                        dismissViewDlg();
                        from_to_manager.car_path_search_result.setFocusStationIndex(-1);
                        from_to_manager.showView("FROM_TO_CAR_MAP_VIEW", null,
                                true);
                    } else {
                        alert(R.string.ic_net_error_noresult);
                    }
                    break;
                }
                case 1002:
                    alert(msg.obj.toString());
                    from_to_data_provider.cancelCarRouteNetwork();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Marks this dialog's view type as "FROM_TO_VIEW" and passes the manager's activity to the
     * base dialog.
     */
    public FromToDialog(FromToManager fromToViewManager) {
        super(fromToViewManager.map_activity, fromToViewManager);
        view_dlg_type = "FROM_TO_VIEW";
    }

    /**
     * Replaces the data provider on every call, seeding it with the manager's current position,
     * car and bus results, so any field state from earlier shows is discarded. The provider still
     * receives the intent when it is null; only the dirflg read is skipped in that case.
     */
    protected void handleIntent(Intent intent) {
        from_to_data_provider = new FromToDlgDataProvider(this,
                from_to_manager.position_search_result, from_to_manager.car_path_search_result, from_to_manager.bus_path_search_result);
        from_to_data_provider.handleIntent(intent);
        if (intent != null) {
            dirflg = intent.getStringExtra("dirflg");
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView();
    }

    /**
     * When the dialog is being shown fresh, not on return, poi_type 3, 4 or 5 opens the via-point
     * row and any other value closes it. On return the row keeps its state. setData then refreshes
     * the fields on every start.
     */
    protected void onStart() {
        is_activited = true;
        if (!from_to_manager.is_back_to_show) {
            if (from_to_data_provider.poi_type == 3
                    || from_to_data_provider.poi_type == 4
                    || from_to_data_provider.poi_type == 5) {
                showMidLayout(true);
            } else {
                showMidLayout(false);
            }
        }
        setData();

        // "r" starts a bus search and "d" starts a car search on the first start after the intent
        // set it. Any other value does nothing.
        if (dirflg != null) {
            // The flag is cleared before the click runs, so a later onStart, for example after
            // returning from the route view, does not repeat the search.
            String flg = dirflg;
            dirflg = null;
            if (flg.equals("r")) {
                onBtnClick(bus_btn);
            } else if (flg.equals("d")) {
                onBtnClick(car_btn);
            }
        }
        super.onStart();
    }

    /**
     * is_activited is cleared before the keyboards are hidden, so the delayed keyboard and history
     * runnables that are still queued do nothing when they run.
     */
    public void dismiss() {
        is_activited = false;
        hideInputMethod(from_keyword_et);
        hideInputMethod(to_keyword_et);

        if (mid_pos_layout.getVisibility() == View.VISIBLE) {
            hideInputMethod(mid_keyword_et);
        }

        super.dismiss();
    }

    /**
     * Stops any route request and any suggestion request that are still pending when the dialog
     * stops, so a later reply does not act on a dialog that is no longer shown.
     */
    protected void onStop() {
        from_to_data_provider.cancelRouteNetWork();
        cancelSuggestNetWork();
        super.onStop();
    }

    /**
     * On return to this dialog, or right after a point was picked, the existing provider and
     * intent_ are kept. Only a fresh show runs handleIntent, which resets the fields from the new
     * intent.
     */
    public void show(Intent intent) {
        if (from_to_manager.is_back_to_show || is_from_fetch_point) {
            is_from_fetch_point = false;
        } else {
            intent_ = intent;
            handleIntent(intent_);
        }

        super.show();
    }

    /**
     * Returns early until setView has assigned the footer and the menu content. The PopupWindow is
     * created once and reused; it is given a background because Android only dismisses a
     * PopupWindow on an outside touch when it has one.
     */
    protected void showMenu() {
        if (menu_footer == null || menu_content == null) {
            return;
        }

        if (menu_window == null) {
            menu_window = new PopupWindow(this.getContext());
            menu_window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            menu_window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            menu_window.setContentView(menu_content);
            menu_window.setOutsideTouchable(true);
            menu_window.setBackgroundDrawable(new BitmapDrawable());

        }

        // The y offset is measured from the top of the window. For example, a 48 px footer gives
        // 48 * 4 / 3 + 12 = 76 px.
        menu_window.showAtLocation(menu_footer, Gravity.TOP | Gravity.RIGHT,
                0, (menu_footer.getHeight() * 4 / 3 + 12));

    }

    /**
     * Called from onCreate. It inflates the layout and wires every button to the shared
     * onClickListener, which sends each click to onBtnClick, where the buttons are told apart by
     * identity. Each field gets its own TextWatcher but shares the click, item-click and drop-down
     * styling settings; the from field alone uses drop-down animation 0.
     */
    protected void setView() {
        from_to_manager.resetResult();

        wifi_provider = WifiProvider.getInstance(map_activity);

        setContentView(R.layout.from_to_view);
        title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText(map_activity.getResources().getString(
                R.string.Title_SearchFromTo));

        from_keyword_et = (AutoCompleteEdit) findViewById(R.id.from_keyword);
        to_keyword_et = (AutoCompleteEdit) findViewById(R.id.to_keyword);
        mid_keyword_et = (AutoCompleteEdit) findViewById(R.id.mid_keyword);

        mid_pos_layout = findViewById(R.id.mid_pos_layout);

        view_back_btn = (View) findViewById(R.id.view_back_btn);
        view_back_btn.setOnClickListener(onClickListener);

        menu_more_btn = (View) findViewById(R.id.menu_more_btn);
        menu_more_btn.setOnClickListener(onClickListener);
        menu_footer = (View) findViewById(R.id.menu_footer);

        // The menu buttons belong to this separately inflated view, not to the dialog layout, so
        // they are looked up through menu_content.
        menu_content = (View) map_activity.getLayoutInflater().inflate(
                R.layout.from_to_view_menu, null);

        menu_switch_se = (Button) menu_content
                .findViewById(R.id.menu_switch_se);
        menu_switch_se.setOnClickListener(onClickListener);

        menu_show_mid_pos = (Button) menu_content
                .findViewById(R.id.menu_show_mid_pos);
        menu_show_mid_pos.setOnClickListener(onClickListener);

        from_pull_btn = (View) findViewById(R.id.from_pull_btn);
        from_pull_btn.setOnClickListener(onClickListener);

        to_pull_btn = (View) findViewById(R.id.to_pull_btn);
        to_pull_btn.setOnClickListener(onClickListener);

        mid_pull_btn = (View) findViewById(R.id.mid_pull_btn);
        mid_pull_btn.setOnClickListener(onClickListener);

        bus_btn = (View) findViewById(R.id.bus_search);
        bus_btn.setOnClickListener(onClickListener);
        car_btn = (View) findViewById(R.id.car_search);
        car_btn.setOnClickListener(onClickListener);

        from_keyword_et.addTextChangedListener(watcher0);
        from_keyword_et.setOnClickListener(editOnClickListener);
        from_keyword_et
                .setDropDownBackgroundResourceId(R.drawable.v3_menu_light);
        from_keyword_et
                .setDropDownDividerResourceId(R.drawable.v3_menu_light_divider);
        from_keyword_et.setDropDownVerticalOffset(3);
        from_keyword_et.setOnItemClickListener(editItemOnClick);
        from_keyword_et.setDropDownAnimationStyle(0);
        from_keyword_et
                .setDropDownDividerResourceId(R.drawable.v3_menu_light_divider);

        to_keyword_et.addTextChangedListener(watcher1);
        to_keyword_et.setOnClickListener(editOnClickListener);
        to_keyword_et
                .setDropDownBackgroundResourceId(R.drawable.v3_menu_light);
        to_keyword_et
                .setDropDownDividerResourceId(R.drawable.v3_menu_light_divider);
        to_keyword_et.setDropDownVerticalOffset(3);
        to_keyword_et.setOnItemClickListener(editItemOnClick);
        to_keyword_et.setDropDownAnimationStyle(R.anim.v3_view_in);
        to_keyword_et
                .setDropDownDividerResourceId(R.drawable.v3_menu_light_divider);

        mid_keyword_et.addTextChangedListener(watcher2);
        mid_keyword_et.setOnClickListener(editOnClickListener);
        mid_keyword_et
                .setDropDownBackgroundResourceId(R.drawable.v3_menu_light);
        mid_keyword_et
                .setDropDownDividerResourceId(R.drawable.v3_menu_light_divider);
        mid_keyword_et.setDropDownVerticalOffset(3);
        mid_keyword_et.setOnItemClickListener(editItemOnClick);
        mid_keyword_et.setDropDownAnimationStyle(R.anim.v3_view_in);
        mid_keyword_et
                .setDropDownDividerResourceId(R.drawable.v3_menu_light_divider);

        to_progressbar = (ProgressBar) findViewById(R.id.to_progressbar);
        from_progressbar = (ProgressBar) findViewById(R.id.from_progressbar);
        mid_progressbar = (ProgressBar) findViewById(R.id.mid_progressbar);


        from_keyword_et.setSelectAllOnFocus(true);
        to_keyword_et.setSelectAllOnFocus(true);
        mid_keyword_et.setSelectAllOnFocus(true);
        // The via-point row starts hidden. onStart and the menu toggle decide whether to show it.
        mid_pos_layout.setVisibility(View.GONE);

    }


    public void refreshData() {
        setData();
    }

    /**
     * Writing the three texts with self_call set keeps the watchers from treating them as typing,
     * which would otherwise replace the provider's POIs, clear the coordinate flags and start
     * suggestion requests. A field turns blue only when its provider string is non-empty and
     * equals MapStatic.myPlace, and otherwise black. setRightFocus then picks the field to focus.
     */
    protected void setData() {
        self_call = true; // 避免调用onTextChanged()
        from_keyword_et.setText(from_to_data_provider.from_string);
        to_keyword_et.setText(from_to_data_provider.to_string);
        mid_keyword_et.setText(from_to_data_provider.mid_string);
        self_call = false;
        mid_keyword_et.setTextColor(Color.BLACK);
        if (from_to_data_provider.from_string.length() > 0 && from_to_data_provider.from_string
                .equals(MapStatic.myPlace)) {
            from_keyword_et.setTextColor(map_activity.getResources().getColor(R.color.v3_font_blue));
        } else {
            from_keyword_et.setTextColor(Color.BLACK);
        }

        if (from_to_data_provider.to_string.length() > 0 && from_to_data_provider.to_string
                .equals(MapStatic.myPlace)) {
            to_keyword_et.setTextColor(map_activity.getResources().getColor(R.color.v3_font_blue));
        } else {
            to_keyword_et.setTextColor(Color.BLACK);
        }
        setRightFocus();

    }

    /**
     * The null checks let this run before setView has found the buttons.
     */
    public void setButtonEnable(final boolean value) {
        if (bus_btn != null) {
            bus_btn.setEnabled(value);
        }
        if (car_btn != null) {
            car_btn.setEnabled(value);
        }
    }

    /**
     * Runs only once a provider exists. The picked point is handed to the provider and the fields
     * are refreshed, and is_from_fetch_point makes the show(null) that follows keep that provider
     * instead of rebuilding it from a null intent.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (from_to_data_provider != null) {
            is_from_fetch_point = true;

            from_to_data_provider.handleActivityResult(requestCode, resultCode,
                    data);

            setData();

            show(null);
        }
    }

    /**
     * Focus follows the provider's poi_type: 1 or 5 focuses the start field, 0 or 4 the end field,
     * 3 the via field. Any other value focuses the first empty field, checked in start, end, via
     * order, and makes it current; if none is empty, focus and cur_pos_edit stay as they were.
     * Only that fallback branch updates cur_pos_edit and cur_progressbar. The focus listeners are
     * attached again at the end.
     */
    private void setRightFocus() {

        // 避免提示窗口随光标移动
        from_keyword_et.setOnFocusChangeListener(null);
        to_keyword_et.setOnFocusChangeListener(null);
        mid_keyword_et.setOnFocusChangeListener(null);

        if (from_to_data_provider.poi_type == 1
                || from_to_data_provider.poi_type == 5) {

            from_keyword_et.setSelectAllOnFocus(true);
            from_keyword_et.selectAll();
            from_keyword_et.requestFocus();

        } else if (from_to_data_provider.poi_type == 0
                || from_to_data_provider.poi_type == 4) {

            to_keyword_et.setSelectAllOnFocus(true);
            to_keyword_et.selectAll();
            to_keyword_et.requestFocus();

        } else if (from_to_data_provider.poi_type == 3) {
            mid_keyword_et.setSelectAllOnFocus(true);
            mid_keyword_et.selectAll();
            mid_keyword_et.requestFocus();
        } else {
            // 光标必须加在为空的栏里
            if (from_keyword_et.getText().length() <= 0) {
                from_keyword_et.requestFocus();
                cur_pos_edit = from_keyword_et;
                cur_progressbar = from_progressbar;
            } else if (to_keyword_et.getText().length() <= 0) {
                to_keyword_et.requestFocus();
                cur_pos_edit = to_keyword_et;
                cur_progressbar = to_progressbar;
            } else if (mid_keyword_et.getText().length() <= 0) {
                mid_keyword_et.requestFocus();
                cur_pos_edit = mid_keyword_et;
                cur_progressbar = mid_progressbar;
            }
        }

        // History appears after 1000 ms and the keyboard after 1500 ms, and both are skipped if
        // the dialog has become inactive by then.
        showHistoryDelay(cur_pos_edit);

        showSoftInput(1500);

        from_keyword_et.setOnFocusChangeListener(onFocusChangeListener);
        to_keyword_et.setOnFocusChangeListener(onFocusChangeListener);
        mid_keyword_et.setOnFocusChangeListener(onFocusChangeListener);

    }

    /**
     * Hides the soft keyboard for the window that holds the given field.
     */
    void hideInputMethod(EditText edit) {
        InputMethodManager inputM = (InputMethodManager) map_activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputM.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    /**
     * is_activited is checked both when the task is scheduled and when it runs. The runnable is
     * posted on bus_btn, so setView must have run first; toggleSoftInput is used with SHOW_FORCED.
     */
    private void showSoftInput(int delayed) {
        if (!is_activited) {
            return;
        }

        bus_btn.postDelayed(new Runnable() {
            public void run() {
                if (is_activited) {
                    InputMethodManager imm = (InputMethodManager) map_activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                            InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }
        }, delayed);
    }

    /**
     * Opens history after one second, but only if the given field is still cur_pos_edit by then.
     * Moving to another field during the wait drops the popup, and a null field never matches.
     */
    private void showHistoryDelay(final EditText edit) {
        if (!is_activited) {
            return;
        }

        bus_btn.postDelayed(new Runnable() {
            public void run() {
                if (is_activited) {
                    if (cur_pos_edit != null
                            && cur_pos_edit
                            .equals((AutoCompleteEdit) edit)) {
                        showHistory((AutoCompleteEdit) edit);
                    }
                }
            }
        }, 1000);
    }

    /**
     * Two-id form: a CustomDialog with the given title and message and a confirm button that has
     * no listener.
     */
    public void alert(int title, int message) {
        new CustomDialog(map_activity).setDlgTitle(title).setMsg(message)
                .setPositiveButton(R.string.alert_button_confirm, null).show();
    }

    /**
     * Single id or string forms show a toast that lasts 3000 ms instead of a dialog.
     */
    public void alert(int message) {
        ToastUtil.makeToast(map_activity, message, 3000).show();
    }

    public void alert(String message) {
        ToastUtil.makeToast(map_activity, message, 3000).show();
    }

    /**
     * The provider swaps its start and end data, and setData redraws the fields and colours and
     * moves focus again.
     */
    private void switchStartEndPoi() {
        from_to_data_provider.switchStartEndPoi();
        setData();
    }

    /**
     * Every click first closes the keyboards, drop-downs and menu. It also clears the provider's
     * candidate POI lists and copies the three field texts into the provider, so the picker and
     * the route request see exactly what is on screen. hideHistory also cancels any suggestion
     * request in flight. The view is then matched by identity against each known button.
     */
    private void onBtnClick(View v) {

        hideInputMethod(from_keyword_et);
        hideInputMethod(to_keyword_et);

        hideHistory(from_keyword_et);
        hideHistory(to_keyword_et);
        hideHistory(mid_keyword_et);
        hideHistory(mid_keyword_et);

        if (menu_window != null) {
            menu_window.dismiss();
        }

        from_to_data_provider.from_pois = null;
        from_to_data_provider.to_pois = null;
        from_to_data_provider.mid_pois = null;
        from_to_data_provider.from_string = from_keyword_et.getText()
                .toString();
        from_to_data_provider.to_string = to_keyword_et.getText().toString();
        from_to_data_provider.mid_string = mid_keyword_et.getText().toString();


        // Each pull button records which point to set (0, 1 or 2) and marks the dialog inactive,
        // so queued popups do not appear over the picker, and then opens it.
        if (v.equals(from_pull_btn)) {
            which_poi_to_set = 0;
            is_activited = false;

            showSEPosSet();
        } else if (v.equals(to_pull_btn)) {
            which_poi_to_set = 1;
            is_activited = false;

            showSEPosSet();
        } else if (v.equals(mid_pull_btn)) {
            which_poi_to_set = 2;
            is_activited = false;
            showSEPosSet();
        } else if (v.equals(bus_btn)
                && from_to_data_provider.from_have_cordinate
                && from_to_data_provider.to_have_cordinate) { // 通过经纬度
            from_to_data_provider.refreshMyPlace();

            from_to_data_provider.fromto_type = 1;
            from_to_data_provider.method_ = 0;
            commit();
        } else if (v.equals(bus_btn)) {
            from_to_data_provider.refreshMyPlace();

            from_to_data_provider.fromto_type = 1;
            from_to_data_provider.method_ = 0;

            commit();
        } else if (v.equals(car_btn)
                && from_to_data_provider.from_have_cordinate
                && from_to_data_provider.to_have_cordinate) { // 通过经纬度
            from_to_data_provider.refreshMyPlace();

            from_to_data_provider.fromto_type = 2;
            from_to_data_provider.method_ = 0;
            commit();
        } else if (v.equals(car_btn)) {
            from_to_data_provider.refreshMyPlace();

            from_to_data_provider.fromto_type = 2;
            from_to_data_provider.method_ = 0;
            commit();
        } else if (v.equals(menu_more_btn)) {

            showMenu();
        } else if (v.equals(menu_switch_se)) {

            switchStartEndPoi();
        } else if (v.equals(menu_show_mid_pos)) {

            // Toggles the via-point row: it is shown when currently GONE and hidden otherwise.
            showMidLayout(mid_pos_layout.getVisibility() == View.GONE);
        } else if (v.equals(view_back_btn)) {
            // Marked inactive before the manager handles back, so pending keyboard or history
            // popups do not appear afterward.
            is_activited = false;

            from_to_manager.onKeyBackPress();
        }
    }

    /**
     * Showing the row hides the bus button, so only the car search can be started, and restyles
     * the car button. It then focuses the via field, opens history if the field is empty and
     * raises the keyboard with no delay. Hiding the row restores both buttons and tells the
     * provider to reset its via point.
     */
    private void showMidLayout(boolean flag) {
        if (flag == true) {
            mid_pos_layout.setVisibility(View.VISIBLE);
            menu_show_mid_pos.setText("取消驾车途经点");
            bus_btn.setVisibility(View.GONE);
            car_btn
                    .setBackgroundResource(R.drawable.v3_btn_white_bg);
            mid_keyword_et.requestFocus();

            if (mid_keyword_et.getText().toString().length() == 0) {
                showHistory(mid_keyword_et);
            }
            showSoftInput(0);
        } else {
            menu_show_mid_pos.setText("设置驾车途经点");
            mid_pos_layout.setVisibility(View.GONE);
            bus_btn.setVisibility(View.VISIBLE);
            car_btn.setBackgroundResource(R.drawable.v3_btn_right_bg);
            from_to_data_provider.resetMidPoi();

        }
    }

    /**
     * Does nothing when the provider's checkEditText check fails. Otherwise the dialog is marked
     * inactive before the route request starts.
     */
    public void commit() {
        if (from_to_data_provider.checkEditText()) {
            is_activited = false;
            from_to_data_provider.startNetWork();
        }

    }

    /**
     * Each SpannableString colours the characters from the prefix length to the end of the prompt.
     * For a 3-character prefix and a 6-character prompt, that is range 3 to 9. Each field's hint
     * is the prefix followed by the prompt.
     */
    void setEditKeyColorHint() {
        String start_text = "起点:", string = "请输入关键字";
        SpannableString start_textss = new SpannableString(start_text + string);
        int len = start_text.length();
        start_textss.setSpan(new ForegroundColorSpan(0xff00479d), 0 + len,
                string.length() + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        from_keyword_et.setHint(start_text + string);
        start_text = "终点:";
        SpannableString end_textss = new SpannableString(start_text + string);
        len = start_text.length();
        end_textss.setSpan(new ForegroundColorSpan(0xff00479d), 0 + len,
                string.length() + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        to_keyword_et.setHint(start_text + string);
    }

    /**
     * An empty keyword cancels any suggestion request and shows history for the current field. A
     * keyword that IllegalStringUtil rejects opens an error dialog and sends no request. Otherwise
     * the previous request is cancelled; if edit_item_click is set, the flag is consumed and the
     * drop-down is closed without a query, else a new request starts only when
     * wifi_provider.checkWifiWork() returns true.
     */
    private void afterChangeEdit() {
        if ("".equals(mKeyword)) {
            cancelSuggestNetWork();
            showHistory(cur_pos_edit);
        } else {

            if (IllegalStringUtil.IllegalString(mKeyword)) {
                CustomDialog cd = new CustomDialog(map_activity);
                cd.setDlgTitle(R.string.alert_errortip);
                cd.setMsg(R.string.alert_errortip);
                cd.show();
            } else {
                cancelSuggestNetWork();
                Log.i("------------", "watcher----edit_item_click="
                        + edit_item_click);
                if (edit_item_click == true) {
                    edit_item_click = false;
                    hideHistory(cur_pos_edit);
                } else {
                    if (wifi_provider.checkWifiWork()) {
                        startSuggestNetWork();
                    }
                }
            }
        }
    }

    /**
     * One listener shared by every button and menu item; onBtnClick tells the views apart.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        public void onClick(View v) {

            onBtnClick(v);

        }
    };

    /**
     * For the start field. onTextChanged replaces the provider's from_poi with an empty POI and
     * resets the colour to black, dropping the blue "my place" look on the first edit.
     * afterTextChanged records the text as mKeyword, clears from_have_cordinate and calls
     * afterChangeEdit. Both skip the change while setData writes the field.
     */
    private TextWatcher watcher0 = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            if (!self_call) {
                from_to_data_provider.from_string = mKeyword = from_keyword_et
                        .getText().toString();

                from_to_data_provider.from_have_cordinate = false;

                afterChangeEdit();
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (!self_call) {
                from_to_data_provider.from_string = from_keyword_et
                        .getText().toString();
                from_to_data_provider.from_poi = new POI();

                from_keyword_et.setTextColor(Color.BLACK);
            }
        }

    };

    /**
     * Same steps as watcher0 for the end field, updating to_string, to_poi and to_have_cordinate.
     */
    private TextWatcher watcher1 = new TextWatcher() {
        public void afterTextChanged(Editable s) {

            if (!self_call) {
                from_to_data_provider.to_string = mKeyword = to_keyword_et
                        .getText().toString();

                from_to_data_provider.to_have_cordinate = false;
                afterChangeEdit();

            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (!self_call) {
                from_to_data_provider.to_string = to_keyword_et.getText()
                        .toString();
                from_to_data_provider.to_poi = new POI();

                to_keyword_et.setTextColor(Color.BLACK);

            }
        }

    };

    /**
     * Same steps as watcher0 for the via field, updating mid_string, mid_poi and
     * mid_have_cordinate.
     */
    private TextWatcher watcher2 = new TextWatcher() {
        public void afterTextChanged(Editable s) {

            if (!self_call) {
                from_to_data_provider.mid_string = mKeyword = mid_keyword_et
                        .getText().toString();

                from_to_data_provider.mid_have_cordinate = false;
                afterChangeEdit();

            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (!self_call) {
                from_to_data_provider.mid_string = mid_keyword_et.getText()
                        .toString();
                from_to_data_provider.mid_poi = new POI();

                mid_keyword_et.setTextColor(Color.BLACK);

            }
        }

    };

    /**
     * Runs for both focus gain and focus loss, unless setData is writing the fields. If the
     * field's POI has a point, the text is selected, otherwise the typed text is copied into the
     * provider. setCurEdit then makes the field current and shows its history on gain, or closes
     * its drop-down on loss.
     */
    private android.view.View.OnFocusChangeListener onFocusChangeListener = new android.view.View.OnFocusChangeListener() {

        public void onFocusChange(View v, boolean hasFocus) {
            if (!self_call) {
                if (from_keyword_et.equals(v)) {
                    if (from_to_data_provider.from_poi != null
                            && from_to_data_provider.from_poi.mPoint != null) {
                        from_keyword_et.selectAll(); // 全选之前的关键字
                        from_keyword_et.setSelected(false); // 不自动滚动

                    } else {
                        // 输入地址名称检索过
                        from_to_data_provider.from_string = from_keyword_et
                                .getText().toString();
                    }
                    setCurEdit(from_keyword_et, from_progressbar, hasFocus);
                } else if (to_keyword_et.equals(v)) {
                    if (from_to_data_provider.to_poi != null
                            && from_to_data_provider.to_poi.mPoint != null) {
                        to_keyword_et.selectAll();

                        to_keyword_et.setSelected(false);
                    } else {

                        // 输入地址名称检索过
                        from_to_data_provider.to_string = to_keyword_et
                                .getText().toString();
                    }
                    setCurEdit(to_keyword_et, to_progressbar, hasFocus);
                } else if (mid_keyword_et.equals(v)) {
                    if (from_to_data_provider.mid_poi != null
                            && from_to_data_provider.mid_poi.mPoint != null) {
                        mid_keyword_et.selectAll();

                        mid_keyword_et.setSelected(false);
                    } else {

                        // 输入地址名称检索过
                        from_to_data_provider.mid_string = mid_keyword_et
                                .getText().toString();
                    }
                    setCurEdit(mid_keyword_et, mid_progressbar, hasFocus);
                }
            }
        }
    };

    /**
     * Tapping a field hides all three progress bars, marks the dialog active again and raises the
     * keyboard at once.
     */
    View.OnClickListener editOnClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            Log.d("-------------------------",
                    "from to show history  2");
            from_progressbar.setVisibility(View.GONE);
            to_progressbar.setVisibility(View.GONE);
            mid_progressbar.setVisibility(View.GONE);
            is_activited = true;

            showSoftInput(0);
        }

    };

    /**
     * Set when the user picks a drop-down item. It stays true until afterChangeEdit's non-empty,
     * accepted-keyword branch consumes it, so that text change closes the drop-down instead of
     * starting a suggestion query.
     */
    boolean edit_item_click = false;
    AdapterView.OnItemClickListener editItemOnClick = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            edit_item_click = true;

            Log.i("------------",
                    "OnItemClickListener----edit_item_click=" + edit_item_click);

        }

    };

    /**
     * On focus gain the field and its bar become current and its history is shown; on loss only
     * its drop-down is closed and any suggestion request is cancelled.
     */
    private void setCurEdit(AutoCompleteEdit edit, ProgressBar bar,
                            boolean hasFocus) {
        if (hasFocus) {

            cur_pos_edit = edit;
            cur_progressbar = bar;
            showHistory(edit);
        } else {
            hideHistory(edit);

        }
    }

    /**
     * Creates the point picker on first use and reuses that same instance on later calls.
     */
    void showSEPosSet() {

        if (from_to_start_end_poi_set_ == null) {
            from_to_start_end_poi_set_ = new FromToPosSet(this);
        }
        from_to_start_end_poi_set_.show();
    }

    /**
     * Reads the keyword history again on each call and keeps it in history_array. It merges the
     * history with no server suggestions, using the field's trimmed text, and shows the drop-down
     * only when the merge returns a list. A null field does nothing.
     */
    private void showHistory(AutoCompleteEdit edit) {
        if (edit != null) {
            Log.i("------------", "showHistory----edit_item_click=" + edit_item_click);

            HistoryCookie history_cookie;

            history_cookie = new HistoryCookie(map_activity);

            history_array = history_cookie
                    .getHistoryList(HistoryCookie.KeyWord_HistoryCookieTag);

            ArrayList<SuggestHistoryAdapter.SuggestHistoryItem> tmp = SuggestHistoryAdapter.getMergeTipsItems(null, history_array, edit.getText().toString().trim());

            if (tmp != null) {
                SuggestHistoryAdapter adapter = new SuggestHistoryAdapter(map_activity, tmp, false);
                adapter.setItemTextColor(map_activity.getResources().getColor(R.color.v3_font_black));
                adapter.setDropDownItemClickListener(edit);
                edit.setAdapter(adapter);
                edit.showDropDown();
            }
        }
    }

    /**
     * Cancelling the suggestion request here also hides the current progress bar. The field's
     * provider is cleared before its drop-down closes.
     */
    private void hideHistory(AutoCompleteEdit edit) {
        cancelSuggestNetWork();
        edit.setProvider(null);
        edit.dismissDropDown();
    }

    /**
     * Runs only while some field is current. It merges the latest suggestions with the last loaded
     * history for the field's trimmed text, and any exception during the merge or display is
     * ignored. The progress bar is hidden afterwards, except on the early return when the merge
     * yields null, which leaves the bar as it was.
     */
    private void showInputSuggest(AutoCompleteEdit edit) {

        if (cur_pos_edit != null) {
            try {

                if (input_suggest_array != null) {
                    ArrayList<SuggestHistoryAdapter.SuggestHistoryItem> tmp = SuggestHistoryAdapter.getMergeTipsItems(input_suggest_array, history_array, edit.getText().toString().trim());

                    if (tmp == null) {
                        return;
                    }

                    SuggestHistoryAdapter adapter = new SuggestHistoryAdapter(map_activity, tmp, false);
                    adapter.setItemTextColor(map_activity.getResources().getColor(R.color.v3_font_black));
                    adapter.setDropDownItemClickListener(edit);

                    edit.setAdapter(adapter);
                    edit.showDropDown();
                }
            } catch (Exception e) {

            }
            if (cur_progressbar != null) {
                cur_progressbar.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Network callback for suggestion requests. Replies and errors are not handled here; they are
     * posted to mSuggestHandler so the views are updated on that handler's thread. Progress,
     * finish and cancel events are ignored.
     */
    class SuggestCallBack implements MNNetDataCallBack {

        public void onNetDataFinished(final Requestor requstor) {
        }

        public void onNetDataReceived(final Requestor requstor,
                                      final Responsor responsor) {

            Message m = mSuggestHandler.obtainMessage(1003);
            m.obj = responsor;
            mSuggestHandler.sendMessage(m);
        }

        public void onNetDataError(final Requestor requstor,
                                   final Responsor responsor) {
            // The error message text goes into the message, but mSuggestHandler's 1004 case only
            // hides the progress bar.
            Message m = mSuggestHandler.obtainMessage(1004, map_activity
                    .getResources().getText(R.string.ic_net_error_tipinfo)
                    .toString());
            mSuggestHandler.sendMessage(m);
        }

        public void onNetProcess(final Requestor requstor,
                                 final Responsor responsor, final int dataSize,
                                 final int receivedSize) {
        }

        public void onNetCanceled(final Requestor arg0) {

        }

    }

    /**
     * Only hides the current progress bar; no message is shown to the user.
     */
    public void connectFail() {

        if (cur_progressbar != null) {
            cur_progressbar.setVisibility(View.GONE);
        }
    }

    /**
     * For what 1003, msg.obj is an AssInputSuggestionResponsor. Non-empty results are stored and
     * shown on cur_pos_edit; an empty or null result clears the stored suggestions and hides the
     * bar. For 1004, connectFail hides the bar.
     */
    private Handler mSuggestHandler = new Handler() { // asyn variables
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1003: {
                    AssInputSuggestionResponsor responsor = (AssInputSuggestionResponsor) msg.obj;
                    String[] results = responsor.getResults();
                    if (results != null && results.length > 0) {
                        input_suggest_array = results;
                        showInputSuggest(cur_pos_edit);
                    } else {
                        input_suggest_array = null;

                        if (cur_progressbar != null) {
                            cur_progressbar.setVisibility(View.GONE);
                        }

                    }
                    break;
                }
                case 1004:
                    connectFail();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Always hides the current bar. The request is cancelled and its reference dropped only while
     * it is running and not already cancelled; otherwise the reference is kept.
     */
    public void cancelSuggestNetWork() {
        if (cur_progressbar != null) {
            cur_progressbar.setVisibility(View.GONE);
        }
        if (net_data_provider != null
                && net_data_provider.isRunning()
                && !net_data_provider.isCanceled()
                && net_data_provider != null) {
            net_data_provider.cancel();
            net_data_provider = null;
        }
    }

    /**
     * Shows the current field's progress bar, then builds a request from the visible map rect
     * (MapStatic.mMapRect) and mKeyword and starts a new provider, replacing the previous
     * reference. Callers cancel the old request first, as afterChangeEdit does. If setup throws,
     * the trace is printed and the bar stays visible.
     */
    public void startSuggestNetWork() {
        if (cur_progressbar != null) {
            cur_progressbar.setVisibility(View.VISIBLE);
        }
        AssInputSuggestionRequestor suggestRequestor = new AssInputSuggestionRequestor();

        AssInputSuggestionResponsor suggestionResponsor = new AssInputSuggestionResponsor();

        try {
            suggestRequestor.setGeoobj(MapStatic.mMapRect);
            suggestRequestor.setName(mKeyword);
            suggestRequestor.getServiceURL();
            // 启动数据提供者 后台获取数据
            net_data_provider = new MNAssDataProvider(map_activity);
            net_data_provider.setRequestor(suggestRequestor);
            net_data_provider.setResponseor(suggestionResponsor);
            net_data_provider.setNetDataCallBack(new SuggestCallBack());
            net_data_provider.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
