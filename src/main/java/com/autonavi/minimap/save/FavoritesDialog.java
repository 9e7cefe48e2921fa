/*
 * Shows the current user's saved POIs and routes in one list. Which of the two it shows depends on
 * the show_poi flag, which the adapter, click handlers and menu all read. setData reloads both
 * lists from the user's stores and refreshes the tab buttons, the empty tip and the delete-all
 * label. Every change (tab switch, delete, sync or showing again) ends by calling it.
 * FavoritesManager handles back, clears other dialogs before an item opens on the map, and shows
 * the POI edit view. Every delete first asks for confirmation, then writes to the store, then
 * reloads.
 */
package com.autonavi.minimap.save;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.autonavi.amap.R;
import com.autonavi.amap.mapdata.BusLineSearchResult;
import com.autonavi.amap.mapdata.BusPathSearchResult;
import com.autonavi.amap.mapdata.CarPathSearchResult;
import com.autonavi.minimap.BaseDialog;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.ViewDlgInterface;
import com.autonavi.minimap.data.Bus;
import com.autonavi.minimap.data.BusPath;
import com.autonavi.minimap.data.BusPaths;
import com.autonavi.minimap.data.NavigationPath;
import com.autonavi.minimap.data.NavigationResult;
import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.save.helper.BaseFavoritesCooki;
import com.autonavi.minimap.save.helper.DataBaseCookiHelper;
import com.autonavi.minimap.save.helper.PoiSaveFileCookie;
import com.autonavi.minimap.save.helper.RouteItem;
import com.autonavi.minimap.save.helper.RouteJsonDbCookie;
import com.autonavi.minimap.sso.v3.GaoDeLoginActivity;
import com.autonavi.minimap.util.ToastUtil;
import com.autonavi.minimap.widget.CustomDialog;
import com.autonavi.minimap.widget.ListDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏夹: the current user's saved POIs and routes, one tab each. A tap opens the item (a POI's
 * detail, a route on the map), a long tap edits (POIs) or deletes it. The menu syncs with the
 * server, signing in first when needed, or deletes the whole tab.
 */
public class FavoritesDialog extends BaseDialog implements ViewDlgInterface {
	private MapActivity map_activity;
	private FavoritesManager favorites_mgr;
	private Button show_poi_btn;
	private Button show_route_btn;
	private Button menu_sync;
	private Button menu_del_all;
	private View view_back_btn;
	private View menu_more_btn;
	private ListView list_view;
	private TextView no_data_tip;
	/**
	 * Chooses the tab. The positions that the click handlers receive index pois when it is true
	 * and routes when it is false.
	 */
	private boolean show_poi = true;
	/**
	 * Both lists are replaced wholesale by setData; the stores hold the data, and these lists only
	 * mirror it.
	 */
	private List<POI> pois = new ArrayList<POI>();
	private List<RouteItem> routes = new ArrayList<RouteItem>();
	private FavoritesAdapter adapter = new FavoritesAdapter();

	public FavoritesDialog(MapActivity mapActivity, FavoritesManager mgr) {
		super(mapActivity);
		map_activity = mapActivity;
		favorites_mgr = mgr;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView();
	}

	@Override
	protected void setView() {
		setContentView(R.layout.save_result);
		((TextView) findViewById(R.id.title_tv)).setText(R.string.Title_save);
		view_back_btn = findViewById(R.id.view_back_btn);
		menu_more_btn = findViewById(R.id.menu_more_btn);
		show_poi_btn = (Button) findViewById(R.favorites_layout.show_poi_btn);
		show_route_btn = (Button) findViewById(R.favorites_layout.show_route_btn);
		no_data_tip = (TextView) findViewById(R.favorites_layout.no_data_tip);
		list_view = (ListView) findViewById(R.favorites_layout.listView);
		list_view.setAdapter(adapter);
		list_view.setOnItemClickListener(onItemClick);
		list_view.setOnItemLongClickListener(onItemLongClick);
		// These are inherited fields. The sync and delete-all buttons live in the separately
		// inflated menu layout, not in the dialog's own view.
		menu_footer = findViewById(R.id.menu_footer);
		menu_content = map_activity.getLayoutInflater().inflate(R.layout.save_result_menu, null);
		menu_sync = (Button) menu_content.findViewById(R.id.menu_sync);
		menu_del_all = (Button) menu_content.findViewById(R.id.menu_del_all);
		// One listener serves all six buttons and tells them apart by identity.
		View[] buttons = { view_back_btn, menu_more_btn, show_poi_btn, show_route_btn, menu_sync, menu_del_all };
		for (View v : buttons) {
			v.setOnClickListener(onClick);
		}
	}

	/** Reads both stores of the current user again and shows the chosen tab. */
	@Override
	protected void setData() {
		// The user id picks which stores are read, so after a sign-in the lists come from the new
		// user's stores.
		String uid = DataBaseCookiHelper.getCurUserId(map_activity);
		pois = DataBaseCookiHelper.getPoiDataBaseInstance(map_activity, uid).getAllData();
		routes = DataBaseCookiHelper.getRouteDataBaseInstance(map_activity, uid).getAllRouteData();
		show_poi_btn.setSelected(show_poi);
		show_route_btn.setSelected(!show_poi);
		no_data_tip.setText(show_poi ? R.string.tip_no_poi_save : R.string.tip_no_route_save);
		// adapter.getCount reads show_poi and the lists loaded above, so this line must come after
		// those reads.
		no_data_tip.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
		menu_del_all.setText(show_poi ? R.string.menu_poi_list_delete_all : R.string.menu_route_list_delete_all);
		adapter.notifyDataSetChanged();
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Any tap first closes an open menu, so a menu item acts once and the menu does not
			// stay over the list.
			if (isMenuShowing()) {
				hideMenu();
			}
			if (v == view_back_btn) {
				favorites_mgr.onKeyBackPress();
			} else if (v == menu_more_btn) {
				showMenu();
			} else if (v == show_poi_btn || v == show_route_btn) {
				// Both tab buttons share this branch: show_poi becomes true only for the POI
				// button, and setData then reselects the buttons and reloads.
				show_poi = v == show_poi_btn;
				setData();
			} else if (v == menu_sync) {
				startSync();
			} else if (v == menu_del_all && adapter.getCount() > 0) {
				new CustomDialog(map_activity).setDlgTitle(R.string.caution).setMsg(R.string.is_del_all_save)
						.setPositiveButton(R.string.sure, new View.OnClickListener() {
							public void onClick(View v) {
								String uid = DataBaseCookiHelper.getCurUserId(map_activity);
								if (show_poi) {
									// POIs are cleared in their store and the map's favourite POIs
									// refreshed. For routes, the store is emptied and then
									// saveToFile is called, so the change is written out.
									DataBaseCookiHelper.getPoiDataBaseInstance(map_activity, uid).delSaveCookie();
									map_activity.refreshFavoritesPoi();
								} else {
									RouteJsonDbCookie routeCookie = DataBaseCookiHelper.getRouteDataBaseInstance(map_activity, uid);
									routeCookie.deleteAllItems();
									routeCookie.saveToFile();
								}
								setData();
							}
						}).setNegativeButton(R.string.Cancel, null).show();
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent();
			// The POI goes into the intent with save set, and the manager's dialogs are cleared
			// before the detail view opens.
			if (show_poi) {
				intent.putExtra("POI", pois.get(position));
				intent.putExtra("save", true);
				favorites_mgr.clearAllDlg();
				map_activity.showPoiDetailView(intent);
				return;
			}
			RouteItem item = routes.get(position);
			intent.putExtra("item_index", position);
			favorites_mgr.clearAllDlg();
			// route_type picks the view: 0 opens a bus line, 1 a driving route, and any other
			// value a bus transfer path. Each is rebuilt as a result holding just this one path.
			if (item.route_type == 0) {
				BusLineSearchResult result = new BusLineSearchResult();
				result.addBusLine((Bus) item.route_data, true);
				intent.putExtra("busline", result);
				intent.putExtra("type", 1);
				map_activity.showBuslineView(intent);
			} else if (item.route_type == 1) {
				NavigationResult navi = new NavigationResult();
				navi.mPaths = new NavigationPath[] { (NavigationPath) item.route_data };
				navi.mPathNum = 1;
				navi.mstartX = item.start_x;
				navi.mstartY = item.start_y;
				navi.mendX = item.end_x;
				navi.mendY = item.end_y;
				CarPathSearchResult result = new CarPathSearchResult();
				result.setMidPOI(item.has_mid_poi ? item.mid_poi : null);
				result.addCarPathResult(item.from_poi, item.to_poi, navi, item.method);
				intent.putExtra("CarPathSearchResult", result);
				map_activity.showFromToView(intent);
			} else {
				BusPath path = (BusPath) item.route_data;
				BusPaths paths = new BusPaths();
				paths.mBusPaths = new BusPath[] { path };
				paths.mPathNum = 1;
				paths.mstartX = item.start_x;
				paths.mstartY = item.start_y;
				paths.mendX = item.end_x;
				paths.mendY = item.end_y;
				// The taxi price comes from the stored path itself, not from the item.
				paths.mtaxiPrice = path.mtaxiPrice;
				BusPathSearchResult result = new BusPathSearchResult();
				result.addBusPathResult(item.from_poi, item.to_poi, paths, item.method);
				intent.putExtra("BusPathSearchResult", result);
				map_activity.showFromToView(intent);
			}
		}
	};

	/** A POI can be edited or deleted, a route deleted. */
	private AdapterView.OnItemLongClickListener onItemLongClick = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
			final String[] actions = show_poi ? new String[] { "编辑", "删除" } : new String[] { "删除" };
			final ListDialog dlg = new ListDialog(map_activity);
			// The title is the same name the row shows, with the custom name first.
			dlg.setDlgTitle(adapter.getName(position));
			dlg.setAdapter(new ArrayAdapter<String>(map_activity, R.layout.list_dialog_item_1, actions));
			dlg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
					dlg.dismiss();
					// The number of actions tells the two modes apart. With two, a POI is shown
					// and 0 is edit, 1 delete; a route's single entry 0 is delete.
					if (actions.length == 2 && which == 0) {
						Intent intent = new Intent();
						intent.putExtra("poiItem", pois.get(position));
						favorites_mgr.showView(FavoritesManager.SHOW_FAVORITES_POI_EDIT_VIEW, intent, true);
					} else {
						delete(position);
					}
				}
			});
			dlg.show();
			return true;
		}
	};

	private void delete(final int position) {
		new CustomDialog(map_activity).setDlgTitle(R.string.caution).setMsg(R.string.menu_save_needDel)
				.setPositiveButton(R.string.sure, new View.OnClickListener() {
					public void onClick(View v) {
						String uid = DataBaseCookiHelper.getCurUserId(map_activity);
						if (show_poi) {
							POI poi = pois.get(position);
							// A POI is found in its store by point and name, not by position. A
							// route is removed by its index, the position the list shows from
							// getAllRouteData.
							DataBaseCookiHelper.getPoiDataBaseInstance(map_activity, uid).delete(poi.getX(), poi.getY(), poi.getmName());
							map_activity.refreshFavoritesPoi();
						} else {
							RouteJsonDbCookie routeCookie = DataBaseCookiHelper.getRouteDataBaseInstance(map_activity, uid);
							routeCookie.deleteRouteItem(position);
							routeCookie.saveToFile();
						}
						setData();
					}
				}).setNegativeButton(R.string.Cancel, null).show();
	}

	/** Syncs the signed-in user's favourites; without a sign-in, signs in first (onActivityResult). */
	private void startSync() {
		// user[0] is the id that picks the sync record, and both user[0] and user[1] are passed to
		// the upload.
		String[] user = DataBaseCookiHelper.getCurUserInfo(map_activity);
		if (user == null) {
			map_activity.startActivityForResult(new Intent(map_activity, GaoDeLoginActivity.class),
					MapActivity.REQUEST_SYNC_LOGIN_PERSON);
			return;
		}
		// The upload reports back through syncHandler, which reloads the lists whatever message it
		// receives.
		DataBaseCookiHelper.getSyncRecoderInstance(map_activity, user[0]).startUpLoadSync(user[0], user[1], syncHandler);
	}

	/** 20485: synced; 20482: the server's copy won and was confirmed. Both show the stores again. */
	private Handler syncHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only 20485 shows a toast; every other message still reloads.
			if (msg.what == 20485) {
				ToastUtil.makeToast(map_activity, "同步成功", 0).show();
			}
			setData();
			map_activity.refreshFavoritesPoi();
		}
	};

	/** Back from signing in for a sync: what was saved before signing in becomes the user's, then syncs. */
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		String[] user = DataBaseCookiHelper.getCurUserInfo(map_activity);
		// All three must hold: this request code, an OK result and a user now stored. A cancelled
		// sign-in leaves the data where it was.
		if (requestCode == MapActivity.REQUEST_SYNC_LOGIN_PERSON && resultCode == Activity.RESULT_OK && user != null) {
			// The move runs before the sync, so the data saved while signed out goes up with the
			// user's own.
			BaseFavoritesCooki.movePublicData(map_activity, user[0]);
			startSync();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open menu before leaving, and Menu toggles the menu. Both keys are
		// consumed, so the base dialog never sees them.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isMenuShowing()) {
				hideMenu();
			} else {
				favorites_mgr.onKeyBackPress();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (isMenuShowing()) {
				hideMenu();
			} else {
				showMenu();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean isViewDlgShowing() {
		return isShowing();
	}

	/** Shown again over the map or under a closed edit, it reads the stores again. */
	public void showViewDlg(Intent intent) {
		// The dialog registers itself as the manager's current view before it shows.
		favorites_mgr.cur_view_dlg = this;
		show();
		setData();
	}

	public void dismissViewDlg() {
		dismiss();
	}

	public String GetViewDlgType() {
		return FavoritesManager.SHOW_FAVORITES_VIEW;
	}

	/** The rows of the shown tab: a POI's name and address, or a route's name and kind. */
	private class FavoritesAdapter extends BaseAdapter {
		public int getCount() {
			// Counts, items and rows all follow show_poi, so a tab switch needs only setData, not
			// a new adapter.
			return show_poi ? pois.size() : routes.size();
		}

		public Object getItem(int position) {
			return show_poi ? pois.get(position) : routes.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		String getName(int position) {
			if (!show_poi) {
				return routes.get(position).route_name;
			}
			POI poi = pois.get(position);
			// A custom name, when set and non-empty, wins over the POI's own name; the address
			// below follows the same rule.
			return poi.custom_name != null && poi.custom_name.length() > 0 ? poi.custom_name : poi.getmName();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call from the current tab's layout. Both layouts
			// use the name and addr ids read below.
			View view = map_activity.getLayoutInflater().inflate(
					show_poi ? R.layout.save_poi_listview_item : R.layout.save_route_listview_item, null);
			((TextView) view.findViewById(R.favorites_route_item.name)).setText(getName(position));
			TextView addr = (TextView) view.findViewById(R.favorites_route_item.addr);
			if (show_poi) {
				POI poi = pois.get(position);
				addr.setText(poi.custom_addr != null && poi.custom_addr.length() > 0 ? poi.custom_addr : poi.getmAddr());
			} else {
				String[] kinds = { "公交线路", "驾车", "公交换乘" };
				// route_type indexes this array: 0 is a bus line, 1 driving and 2 bus transfer.
				addr.setText(kinds[routes.get(position).route_type]);
			}
			return view;
		}
	}
}
