/*
 * Base for commands that drive the map from an incoming Intent, with subclasses supplying
 * processIntent. init reads the intent's action and data string. Deferred work is recorded as one
 * of several task objects plus the has_suspend_task flag, and startSusPendTask runs one of them.
 * Network modules report back through the Handler fields, which add POIs through map_callback_ or
 * open the from/to view on MapActivity. Each path ends by reporting status 1 on success or 0 on
 * error to the callback.
 */
package com.autonavi.minimap.intent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.autonavi.amap.R;
import com.autonavi.amap.mapdata.BusPathSearchResult;
import com.autonavi.amap.mapdata.CarPathSearchResult;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.data.BusPaths;
import com.autonavi.minimap.data.NavigationResult;
import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.data.PoiList;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.module.BaseModule;
import com.autonavi.minimap.module.BusRouteModule;
import com.autonavi.minimap.module.CarRouteModule;
import com.autonavi.minimap.module.GeocodeModule;
import com.autonavi.minimap.module.ReverseGeocodeModule;
import com.autonavi.minimap.util.DialogUtil;
import com.autonavi.minimap.widget.CustomDialog;

/**
 * 命令处理基类
 * 
 */
public abstract class BaseIntent {
    String action = null;
    Activity context_;
    Intent intent_;
    String action_;
    String data_str_;

    /**
     * startSusPendTask acts only while this is true and clears it before running a task.
     */
    protected boolean has_suspend_task = false;
    GeocodeModule geocode_task_ = null;
    ReverseGeocodeModule reverse_geocode_task_ = null;
    /**
     * The module cancelNetWork stops and whose progress bar it destroys.
     */
    BaseModule cur_net_work_task = null;
    boolean return_value = false;
    protected IntentCallMapInterface map_callback_ = null;
    /**
     * Coordinates sent for reverse geocoding and reused for the POI placed when the result
     * arrives.
     */
    GeoPoint reGeoPoint = null;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds this object; the same holds for the Handler fields below.
     */
    Handler task_handler = new Handler();
    protected searchPoiTask search_poi_task = null;
    protected ToFromTask to_from_task = null;
    AddPoiTask add_poi_task = null;
    AddPoisTask add_pois_task = null;
    BusRouteModule bus_route_task_;
    CarRouteModule car_route_task_;

    public BaseIntent(Activity context, Intent intent) {
        context_ = context;
        intent_ = intent;
        init();
    }

    /**
     * With a null context or intent it returns early, leaving action_ and data_str_ null.
     */
    void init() {
        if (null == context_) {
            return;
        }
        if (null == intent_) {
            return;
        }
        if (null == intent_) {
            return;
        }

        action_ = intent_.getAction();
        data_str_ = intent_.getDataString();

        has_suspend_task = false;
    }

    /**
     * Drops only the network modules and the flag; the POI, search and route tasks, reGeoPoint and
     * the callback survive.
     */
    void reset() {
        has_suspend_task = false;
        geocode_task_ = null;
        bus_route_task_ = null;
        car_route_task_ = null;
        reverse_geocode_task_ = null;
        cur_net_work_task = null;
    }

    public void setMapCallBack(IntentCallMapInterface t) {
        map_callback_ = t;
    }

    public abstract boolean processIntent();

    public boolean haveWorkTask() {
        return has_suspend_task;
    }

    /** 强制取消当前网络操作 */
    public void cancelNetWork() {
        has_suspend_task = false;
        if (null != cur_net_work_task) {
            cur_net_work_task.cancelNetwork();
            cur_net_work_task.destroyProgressBar();
        }
        reset();
    }

    /** 启动挂起的任务 */
    public boolean startSusPendTask() {
        // Runs only the first non-null task in this order, so if both to_from_task and
        // search_poi_task are set only the route runs. It returns false only when the flag was set
        // but no task exists; with no pending flag it returns true. The reverse geocode branch
        // does nothing when reGeoPoint is null yet still returns true.
        boolean bRet = true;
        if (true == has_suspend_task) {
            has_suspend_task = false;
            if (null != to_from_task) {
                to_from_task.exec();
            } else if (null != search_poi_task) {
                search_poi_task.exec();
            } else if (add_poi_task != null) {
                add_poi_task.exec();
            } else if (add_pois_task != null) {
                add_pois_task.exec();
            } else if (null != reverse_geocode_task_) {
                if (null != reGeoPoint) {
                    reverse_geocode_task_.startReverseGeocode(reGeoPoint.x, reGeoPoint.y,
                            context_.getResources().getString(R.string.wait_for_search));
                }
            } else if (null != geocode_task_) {
                geocode_task_.startGeoCodeTask();
            } else if (bus_route_task_ != null) {
                bus_route_task_.startQuestTask();
            } else if (car_route_task_ != null) {
                car_route_task_.startQuestTask();
            } else {
                bRet = false;
            }
        }

        return bRet;
    }

    /**
     * Cancels and resets first, so the callback sees status 0 after all network state is gone.
     */
    public void onNetWorkError() {
        cancelNetWork();
        if (null != map_callback_) {
            map_callback_.onNetStatInfo(0);
        }
    }

    public void onNetWorkSucess() {
        if (null != map_callback_) {
            map_callback_.onNetStatInfo(1);
        }
    }

    /** 搜索poi */
    public class searchPoiTask {
        String key_string = null; // 查询poi的关键字

        public void exec() {
            // Runs 100 ms later on task_handler and requires context_ to be a MapActivity.
            task_handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MapActivity co = (MapActivity) context_;
                    if (co != null) {
                        co.searchKeyWord(key_string, false);
                    }
                }
            }, 100);
        }
    }

    /** 到这去 从这去 */
    public class ToFromTask {
        String StartName = "";
        GeoPoint mStartPt = new GeoPoint(0, 0);
        String EndName = "";
        GeoPoint mEndPt = new GeoPoint(0, 0);
        String dirflg;

        /**
         * Reads the outer to_from_task field rather than this instance, so the values come from
         * whatever that field holds when exec runs; startSusPendTask calls exec on that same
         * object.
         */
        public void exec() {
            final Intent intent = new Intent();
            Bundle extras = new Bundle();
            extras.putString("StartName", to_from_task.StartName);
            extras.putInt("StartPointX", to_from_task.mStartPt.x);
            extras.putInt("StartPointY", to_from_task.mStartPt.y);
            extras.putString("EndName", to_from_task.EndName);
            extras.putInt("EndPointX", to_from_task.mEndPt.x);
            extras.putInt("EndPointY", to_from_task.mEndPt.y);
            extras.putString("dirflg", to_from_task.dirflg);
            // PoiType is always 2 for this route request.
            extras.putInt("PoiType", 2);

            intent.putExtras(extras);

            task_handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MapActivity co = (MapActivity) context_;
                    co.showFromToView(intent);
                }
            }, 100);
        }
    }

    public class AddPoiTask {
        POI poi = null;
        /**
         * Defaults to zoom 17, unlike the zoom 13 used for geocode results below.
         */
        int zoom_level = 17;

        /**
         * Without a callback nothing is posted and no success status is sent.
         */
        public void exec() {
            if (null != map_callback_) {
                task_handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        map_callback_.addPoi(poi, zoom_level);
                        onNetWorkSucess();
                    }
                }, 100);
            }
        }
    }

    public class AddPoisTask {
        PoiList pois = null;

        public void exec() {
            if (null != map_callback_) {
                task_handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        map_callback_.addPois(pois);
                        onNetWorkSucess();
                    }
                }, 100);
            }
        }
    }

    /** 处理geocode text请求 */
    Handler geo_handler_ = new Handler() {

        // Code 1001 carries a GeoPoint in msg.obj, and 1002 routes to onNetWorkError. Success is
        // reported even when the point is null, in which case no POI is added.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1002: {
                    onNetWorkError();
                }
                    break;
                case 1001: {
                    GeoPoint pt = (GeoPoint) msg.obj;
                    if (null != pt) {
                        POI poi = new POI();
                        // The marker is named from the geocode module's address, and this assumes
                        // geocode_task_ is still set.
                        poi.setmName(geocode_task_.mAddress, true);
                        poi.mPoint.x = pt.x;
                        poi.mPoint.y = pt.y;
                        poi.mIconId = 11;
                        poi.mResponseTap = true;
                        if (null != map_callback_) {
                            map_callback_.addPoi(poi, 13);
                        }
                    }
                    onNetWorkSucess();
                }
                    break;
                default:
                    break;
            }
        }
    };

    Handler car_route_handler = new Handler() {

        // Code 1001 carries a CarPathSearchResult. A null result or zero paths shows the
        // empty-result dialog; otherwise the result is passed to the from/to view. Other codes are
        // ignored.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1002:
                    onNetWorkError();
                    break;
                case 1001:
                    CarPathSearchResult carPathSearchResult = (CarPathSearchResult) msg.obj;
                    NavigationResult mNaviResults = carPathSearchResult.getCarPathResult();
                    if (mNaviResults == null || mNaviResults.mPathNum <= 0) {
                        DialogUtil.resultNull(context_);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("CarPathSearchResult", carPathSearchResult);
                        MapActivity mapA = (MapActivity) context_;
                        // An early return here skips onNetWorkSucess.
                        if (mapA == null)
                            return;
                        mapA.showFromToView(intent);
                    }
                    onNetWorkSucess();
                    break;
            }
        }
    };

    /** 处理bus路线请求 */
    Handler bus_route_handler = new Handler() {

        // Mirrors the car handler for BusPathSearchResult, but shows a confirm-only error dialog
        // when no bus path exists.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1002:
                    onNetWorkError();
                    break;
                case 1001:
                    BusPathSearchResult busPathSearchResult = (BusPathSearchResult) msg.obj;
                    BusPaths mBusPathsResults = busPathSearchResult.getBusPathsResult();

                    if (mBusPathsResults == null || mBusPathsResults.mPathNum <= 0) {
                        CustomDialog d = new CustomDialog(context_);
                        d.setDlgTitle(R.string.alert_errortip)
                                .setMsg(R.string.act_fromto_error_nonebus)
                                .setPositiveButton(R.string.alert_button_confirm, null).show();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("BusPathSearchResult", busPathSearchResult);
                        MapActivity mapA = (MapActivity) context_;
                        if (mapA == null)
                            return;
                        mapA.showFromToView(intent);
                    }
                    onNetWorkSucess();
                    break;
            }
        }
    };

    /** 处理逆地理编码请求 */
    Handler re_geo_handler_ = new Handler() {

        // Code 1005 places a POI at reGeoPoint, and 1006 reports an error. Any exception, for
        // example from a null reverse_geocode_task_ or reGeoPoint, is swallowed and no status is
        // sent.
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1005: {
                        // An arg1 of 0 replaces the description with a fixed label before the POI
                        // is named.
                        if (msg.arg1 == 0) {
                            reverse_geocode_task_.mDesc = "位置";
                        }

                        POI poi = new POI();
                        poi.setmName(reverse_geocode_task_.mDesc, true);
                        poi.mPoint.x = reGeoPoint.x;
                        poi.mPoint.y = reGeoPoint.y;
                        poi.mIconId = 11;
                        poi.mResponseTap = true;
                        if (null != map_callback_) {
                            map_callback_.addPoi(poi, 13);
                        }

                        onNetWorkSucess();
                    }
                        break;
                    case 1006: {
                        onNetWorkError();
                    }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.toString();
            }
        }
    };
}
