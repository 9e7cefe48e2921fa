/*
 * Lists the offline map packages found in the external map directory and lets the user pause,
 * resume, cancel or update each download. setUpdateListView binds the list to the download
 * manager's item list, then starts InitiallizeAsyncTask, which scans the directory in the
 * background, rebuilds items from ".dt" description files, ".zip.tmp" partial files and
 * extension-less files, sorts them and starts the first queued download if the manager is idle.
 * Progress arrives as broadcasts, which are handled only between onResume and onPause. The item
 * list and queue belong to the download manager and are shared with it, so each item's index must
 * be renumbered to its position after every sort.
 */
package com.autonavi.minimap.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.autonavi.amap.MapStatic;
import com.autonavi.amap.R;
import com.autonavi.minimap.map.MapContainer;
import com.autonavi.minimap.stackmanager.BaseActivity;
import com.autonavi.minimap.widget.CustomDialog;
import com.autonavi.minimap.widget.ListDialog;
import com.autonavi.minimap.widget.ProgressDlg;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

public class UpdateActivity extends BaseActivity implements OnClickListener {
	/**
	 * Name of the SharedPreferences file whose DOWN_ALL_CITY_ID key caches the national city list
	 * JSON; DeleteAllCache clears the whole file.
	 */
	public static String READ_DOWN_ALL_CITY_ID = "DownAllCity";

	/** 常用城市 */
	public static final ArrayList<DownCity> mUpdateCommonlyCity = new ArrayList<DownCity>();

	/**
	 * Holds DownProvince entries, each with a mUpdateAllCity list of DownCity. getDownFile fills
	 * it from the cached JSON when it is empty, and the scan searches it by city code to rebuild
	 * items.
	 */
	public static Vector mAllCity = new Vector();

	/** 获取当前应该读取vmap还是vmap3d路径 */
	public static String GetDIR() {
		// The result always ends with a slash, so file names can be appended directly.
		String DIR = Environment.getExternalStorageDirectory() + "/autonavi/VMAP/";
		if (MapContainer.mMode == MapContainer.MODE_GLMAP) {
			DIR = Environment.getExternalStorageDirectory() + "/autonavi/VMAP3D/";
		}
		return DIR;
	}

	/** 获取自己更新城市列表ListView */
	private ListView mUpdateListView = null;
	/** 获取自己更新城市列表ListView适配器 */
	private UpdateItemAdapter mUpdateListViewAdapter = null;
	/** 记录选中下载ID */
	private int selectedDownId = 0;

	/** 记录下载管理器 */
	private MapDownloadManager mManager = null;

	/** 记录下载数据列表*/
	public ArrayList<UpdateItem> mUpdateItemList = null;
	/** 记录正在等待下载数据列表*/
	public ArrayList<UpdateItem> mUpdateItemQueue = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// No scan happens here directly; setUpdateListView starts it.
		setUpdateListView();
	}
	private LinearLayout button_title_back;
	private TextView button_title_function; 
	/**
	 * Searches every province and then every city, and returns the first city whose getCity equals
	 * str. Returns null for a null or empty name or when nothing matches.
	 */
	public static DownCity getDownCityByName(String str) {
		if (str != null && !str.equals("")) {
			for (int i = 0; i < mAllCity.size(); i++) {
				DownProvince dp = (DownProvince) mAllCity.get(i);
				for (int j = 0; j < dp.mUpdateAllCity.size(); j++) {
					DownCity city = (DownCity) dp.mUpdateAllCity.get(j);
					if (str.equals(city.getCity())) {
						return city;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Set to -1 at the start of each handled broadcast and to the percent on LOADING. For example,
	 * a LOADING at 37% with 40 items lets onPause save; after any other action it stays -1 and
	 * onPause skips the save.
	 */
	int upDownItemIndex = 0;

	/**
	 * The receiver is registered here and unregistered in onPause, so progress broadcasts are
	 * handled only while the screen is visible. If the list was already loaded, a rebuild is
	 * posted so that changes made while the screen was paused show up.
	 */
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.autonavi.minimap.update.UpdateMsg.WAITING");
		intentFilter.addAction("com.autonavi.minimap.update.UpdateMsg.LOADING");
		intentFilter.addAction("com.autonavi.minimap.update.UpdateMsg.PAUSE");
		intentFilter.addAction("com.autonavi.minimap.update.UpdateMsg.ERROR");
		intentFilter.addAction("com.autonavi.minimap.update.UpdateMsg.SUCCESS");
		intentFilter.addAction("com.autonavi.minimap.update.UpdateMsg.UNZIP");
		intentFilter.addAction("com.autonavi.minimap.update.UpdateMsg.UPDATELISTVIEW");
		registerReceiver(br, intentFilter);
		if (mUpdateItemList != null&&this.mUpdateListView!=null) {
			mResultsUpdateActivity.post(RefreshUpDateListView);
		}
	}

	protected void onPause() {
		super.onPause();
		if (mUpdateItemList != null && upDownItemIndex >= 0 && upDownItemIndex < mUpdateItemList.size())
			SaveAllDownloadFileType();
		unregisterReceiver(br);
	}

	protected void onDestroy() {
		super.onDestroy();

	}

		/**
		 * Must run after every setContentView, because each layout swap replaces the title views.
		 */
		private void setSwitchButton(){
		this.button_title_back=(LinearLayout)findViewById(R.id.view_back_btn);
		this.button_title_function=(TextView)findViewById(R.id.cateSearch);
		button_title_back.setOnClickListener(this);
		button_title_function.setOnClickListener(this);
	}
	/**
	 * Empty-state page, shown when there is no storage space or the scan finds no items.
	 */
	private void setFirstCityListView() {
		setContentView(R.layout.up_data_sn);
		((TextView) findViewById(R.id.title_tv)).setText(R.string.offline_map);
		setSwitchButton();
	}
	 private ProgressDlg initializationCityPb=null;
	/** 构建城市列表 */
	private void setUpdateListView() {
		setContentView(R.layout.update);
		((TextView) findViewById(R.id.title_tv)).setText(R.string.offline_map);
		setSwitchButton();
		if(mUpdateItemList!=null)
		{
			if(initializationCityPb!=null)
				initializationCityPb.dismiss();
			mUpdateListView = (ListView) findViewById(R.id.updateList);
			mUpdateListViewAdapter = new UpdateItemAdapter(this, mUpdateItemList);
			mUpdateListView.setAdapter(mUpdateListViewAdapter);
			mUpdateListView.setFadingEdgeLength(20);
			mUpdateListView.setOnItemClickListener(listViewClick);
		}
		else
		{
			initializationCityPb=new ProgressDlg(this, null);
			initializationCityPb.show();
		}
		InitiallizeAsyncTask initTask = new InitiallizeAsyncTask();
		initTask.execute(new File(GetDIR()));
	}

	/**
	 * onPreExecute binds the shared lists on the UI thread, doInBackground scans the disk, and
	 * onPostExecute sorts the list and starts downloading.
	 */
	public class InitiallizeAsyncTask extends AsyncTask<File, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			// The manager is fetched lazily from the application object and reused afterwards.
			if (mManager == null) {
				mManager = ((MapStatic) getApplication()).getMapDownloadManager(true);
			}
			mUpdateItemList = mManager.mUpdateItemList;
			mUpdateItemQueue = mManager.mUpdateItemQueue;
		}

		@Override
		protected Boolean doInBackground(File... params) {
			getDownFile();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// After sorting, every item is renumbered to its position. startDownload and the
				// "params" extra of the broadcasts both address items by this index.
				for (int i = 0; i < mUpdateItemList.size(); i++) {
					mUpdateItemList.get(i).setIndex(i);
				}
				Collections.sort(mUpdateItemList, new UpdateComparator());
				for (int i = 0; i < mUpdateItemList.size(); i++) {
					mUpdateItemList.get(i).setIndex(i);
				}
			}
			
			// Only the head of the queue is started, and only when the manager is idle, so two
			// downloads never start from here at once.
			if (mUpdateItemQueue.size() > 0 && !mManager.getIsRunning()) {
				mManager.startDownload(mUpdateItemQueue.get(0).getIndex());
			}

			// On the first load the dialog is showing and no adapter exists yet. The posted
			// rebuild now sees the list, dismisses the dialog and creates the adapter. The rebuild
			// runs a second task, whose onPostExecute finds the adapter set and stops.
			if (initializationCityPb != null && mUpdateListViewAdapter == null) {
				mResultsUpdateActivity.post(RefreshUpDateListView);
			}
		}
	}

	// 构建自己更新列表适配器类
	private class UpdateItemAdapter extends BaseAdapter {

		Context context = null;

		private List updateItemList;

		public UpdateItemAdapter(Context mContext, ArrayList<UpdateItem> items) {
			context = mContext;
			updateItemList = items;
		}

		public int getCount() {
			return updateItemList.size();
		}

		public Object getItem(int position) {
			return updateItemList.get(position);
		}

		public void setItem(int position, UpdateItem aUpdateItem) {
			updateItemList.set(position, aUpdateItem);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.v3_up_data_list_item, null);
			}
			UpdateItem item = (UpdateItem) updateItemList.get(position);

			TextView textView = (TextView) view.findViewById(R.id.name);
			textView.setText(item.getTitle());

			TextView textSize = (TextView) view.findViewById(R.id.name_size);
			// Integer division in bytes: 15,728,640 gives " 15MB", and anything below 1 MB shows "
			// 0MB".
			String size=" "+item.getSize() / 1024/1024 + "MB";
			textSize.setText(size);
			TextView textSize1 = (TextView) view.findViewById(R.id.time);
			// version must have at least 8 characters, which are split 4-2-2; "12345678" becomes
			// "1234-56-78". A shorter string throws StringIndexOutOfBoundsException.
			String t1=item.version.substring(0, 4),t2=item.version.substring(4, 6),t3=item.version.substring(6, 8);
			textSize1.setText(t1+"-"+t2+"-"+t3);
			TextView textTitle = (TextView) view.findViewById(R.id.down_type);
			// State 2 shows the waiting text, 0 shows Schedule as a percent, 3 shows paused, 4
			// shows complete or "可更新" when IsNewVersion is true, and 1 shows the unzip text.
			if (item.mState == 2) {
				textTitle.setText(R.string.up_data_txt_waiting);
				if (item.mState == 1) {
					StringBuffer buf = new StringBuffer(R.string.up_data_txt_unzip);
					textTitle.setText(buf);
				}
			} else if (item.mState == 0) {
				textTitle.setText(item.Schedule+"%");
			} else if (item.mState == 3) {
				textTitle.setText(R.string.up_data_txt_pause);
			} else if (item.mState == 4) {
				if (item.IsNewVersion()) {
					textTitle.setText("可更新");
				} else {
					textTitle.setText(R.string.up_data_txt_complete);
				}
			} else if (item.mState == 1) {
				textTitle.setText(R.string.up_data_txt_unzip);
			}
			textTitle.setVisibility(View.VISIBLE);
			return view;
		}
	}

	 /**
	  * Posted through mResultsUpdateActivity so the rebuild runs on the main thread; any exception
	  * it throws is swallowed.
	  */
	 final Runnable RefreshUpDateListView = new Runnable() {
		 public void run() {
		 try {
		 	setUpdateListView();
		 } catch (Exception e) {
		 }
		 }
	 };

	 final Runnable RefreshFirstCityListView = new Runnable() {
		 public void run() {
		 try {
			 setFirstCityListView();
		 } catch (Exception e) {
		 }
		 }
	 };
	 
	/**
	 * Acts only on states 0 and 2: it marks the item paused, takes it out of the queue and tells
	 * the manager by position. The list is re-sorted, renumbered, saved on a background thread and
	 * redrawn even when the state did not change.
	 */
	private void PauseDown() {
		UpdateItem ui = mUpdateItemList.get(selectedDownId);
		if (ui.mState == 0 || ui.mState == 2) {
			ui.mState = 3;
			removeFromList(mUpdateItemQueue, ui);
			mManager.pauseDownload(selectedDownId);
		}
		Collections.sort(mUpdateItemList, new UpdateComparator());
		for (int i = 0; i < mUpdateItemList.size(); i++) {
			mUpdateItemList.get(i).setIndex(i);
		}
		SaveAllDownloadFileType();
		mUpdateListViewAdapter.notifyDataSetChanged();
	}

	/** 启动暂停下载 */
	private void startPauseDown() {
		UpdateItem ui = mUpdateItemList.get(selectedDownId);
		if (ui.mState == 3) {
			ui.mState = 2;
			addToList(mUpdateItemQueue, ui);
			mManager.startDownload(selectedDownId);
			Collections.sort(mUpdateItemList, new UpdateComparator());
			for (int i = 0; i < mUpdateItemList.size(); i++) {
				mUpdateItemList.get(i).setIndex(i);
			}
			SaveAllDownloadFileType();
			mUpdateListViewAdapter.notifyDataSetChanged();
		}
	}

	/** 取消下载 */
	public void CancelDown() {
		UpdateItem ui = mUpdateItemList.get(selectedDownId);
		if (ui.mState == 0 || ui.mState == 2 || ui.mState == 3) {
					new CustomDialog(UpdateActivity.this).setDlgTitle("提示")
					 .setMsg(R.string.up_data_del_download_is_yes)
					 .setPositiveButton(R.string.sns_dialog_confirm,new OnClickListener() {
						 public void onClick(View v) {
							 UpdateItem ui = mUpdateItemList.get(selectedDownId);
							 mManager.delDownload(ui);
						 }
					 })
					 .setNegativeButton(R.string.sns_dialog_cancel, null)
					 .show();
		}
	}

	/** 更新 */
	public void UpDateItem() {
		UpdateItem ui = mUpdateItemList.get(selectedDownId);
		if (ui.mState == 4 && ui.IsNewVersion()) {
			// 改变状态
			ui.mState = 2;
			ui.setDownloadedSize(0);
			addToList(mUpdateItemQueue, ui);
			Collections.sort(mUpdateItemList, new UpdateComparator());
			for (int i = 0; i < mUpdateItemList.size(); i++) {
				mUpdateItemList.get(i).setIndex(i);
			}
			Collections.sort(mUpdateItemQueue, new UpdateComparator());
			if (mUpdateItemQueue.size() > 0 && !mManager.getIsRunning()) {
				mManager.startDownload(mUpdateItemQueue.get(0).getIndex());
			}
		}
	}
	/** 获取存储卡中DownFile里所有文件 */
	private void getDownFile() {
		if (mManager == null) {
			mManager = ((MapStatic) getApplication()).getMapDownloadManager(true);
		}
		mUpdateItemList = mManager.mUpdateItemList;
		mUpdateItemQueue = mManager.mUpdateItemQueue;
		if (UpDataAllCityActivity.getAvailaleSizeMB() <= 0) {
			mResultsUpdateActivity.post(RefreshFirstCityListView);
		} else {
			try {
				File dir = new File(GetDIR());
				if (!dir.exists()) {
					dir.mkdir();
				}
				if (dir.isDirectory()) {
					File[] fList = dir.listFiles();
						// Once the manager's list holds items, this returns from the whole method.
						// Sorting and the empty-list check are then skipped too.
						if(mUpdateItemList.size()>0)
							return;
					// 读取全国城市
					if (mAllCity.size() <= 0) {
						SharedPreferences settings = getSharedPreferences(READ_DOWN_ALL_CITY_ID, 0);
						String allCity = settings.getString(DOWN_ALL_CITY_ID, "");
						if (allCity.length() > 0) {
							JSONObject downInfoItems = new JSONObject(allCity);
							UpDataAllCityActivity.ResolveHttpAllCityData(downInfoItems);
						}
					}
					for (File f : fList) {
						if (!f.isDirectory()) {
							String name = f.getName();
							// 根据名字判断是否属于对应的formatter
							if (name.charAt(name.length() - 3) == '.' && name.charAt(name.length() - 2) == 'd'
									&& name.charAt(name.length() - 1) == 't') {
								FileInputStream fin = new FileInputStream(f);
								int length = fin.available();
								byte[] buffer = new byte[length];
								fin.read(buffer);

								String res = new String(buffer, "UTF-8");
								fin.close();
								UpdateItem updateItem = new UpdateItem();
								updateItem.readFileToJSONObject(res);
								// 必须数据不完成
								if (res.length() < 0 || updateItem.getCode() == null) {
									boolean isBack=false;
									for (int i = 0; i < mAllCity.size(); i++) {
										DownProvince dp = (DownProvince) mAllCity.get(i);
										for (int j = 0; j < dp.mUpdateAllCity.size(); j++) {
											DownCity city = (DownCity) dp.mUpdateAllCity.get(j);
											int k = name.indexOf(".");
											String tempCode = name.substring(0, k);
											if (city.getCode().equals(tempCode)) {
												updateItem = new UpdateItem(city);
												isBack=true;
												break;
											}
										}
										if(isBack)
											break;
									}
									if (updateItem.getCode() == null || updateItem.getUrl() == null
											|| updateItem.getTitle() == null)
										{
										f.delete();
										continue;
										}
								}
								// Keeps lLocalLength equal to the real size of the data file when
								// that file is non-empty; errors are ignored.
								try {
									long fileL;
									fileL = new File(updateItem.getFileName()).length();
									if (fileL > 0 && fileL != updateItem.lLocalLength) {
										updateItem.lLocalLength = fileL;
									}
								} catch (Exception e) {
								}
								addToList(mUpdateItemList, updateItem);
								// An item saved while unzipping is treated as complete, and items
								// saved as loading or waiting are queued again.
								if (updateItem.mState == 1) {
									updateItem.mState = 4;
								}
								if (updateItem.mState == 0 || updateItem.mState == 2) {
									addToList(mUpdateItemQueue, updateItem);
								}
							}
						}
					}
					// Second pass: builds items for files that have no description file.
					List<String> delFile=new ArrayList<String>();
					for (File f : fList) {
						if (!f.isDirectory()) {
							String name = f.getName();
							// 根据名字判断是否属于对应的formatter
							if (name.indexOf(".zip.tmp") > 0) {
								int k = name.indexOf(".");
								String tempCode = name.substring(0, k);
								if(k>1)
								{
									boolean isContinue = false;
									for (int i = 0; i < mUpdateItemList.size(); i++) {
										String code = mUpdateItemList.get(i).getCode();
										if (code.equals(tempCode)) {
											isContinue = true;
											break;
										}
									}
									if (!isContinue) {
										for (int i = 0; i < mAllCity.size(); i++) {
											DownProvince dp = (DownProvince) mAllCity.get(i);
											for (int j = 0; j < dp.mUpdateAllCity.size(); j++) {
												DownCity city = (DownCity) dp.mUpdateAllCity.get(j);
												if (city.getCode().equals(tempCode)) {
													UpdateItem upItem = new UpdateItem(city);
													upItem.setDownloadedSize(f.length());
													upItem.mState = 3;
													mUpdateItemList.add(upItem);
													mUpdateItemQueue.add(upItem);
												}
											}
										}
									}
								}
							}else if (name.indexOf(".") < 0) {
								boolean isContinue=false;
								for (int i = 0; i < mUpdateItemList.size(); i++) {
									String code = mUpdateItemList.get(i).getCode();
									if (code.equals(name)) {
										new File(name).delete();
										isContinue=true;
										break;
									}
								}
								if (!isContinue) {
									for (int i = 0; i < mAllCity.size(); i++) {
										DownProvince dp = (DownProvince) mAllCity.get(i);
										for (int j = 0; j < dp.mUpdateAllCity.size(); j++) {
											DownCity city = (DownCity) dp.mUpdateAllCity.get(j);
											if (city.getCode().equals(name)) {
												UpdateItem upItem = new UpdateItem(city);
												upItem.Schedule=100;
												upItem.setDownloadedSize(upItem.getSize());
												upItem.mState = 4;
												mUpdateItemList.add(upItem);
												delFile.add(name);
												break;
											}
										}
									}
								}
								
							}
						}
					}
					// Deletes the names recorded in delFile only after the pass has finished.
					if(delFile.size()>0)
					{
						for(int i=0;i<delFile.size();i++)
						{
							new File(delFile.get(i)).delete();
						}
					}
				}
				// Any exception above is printed and ends the scan at that point. The sorts run
				// only when the scan completes without one.
				Collections.sort(mUpdateItemList, new UpdateComparator());
				Collections.sort(mUpdateItemQueue, new UpdateComparator());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A scan that produced no items switches to the empty-state page.
			if (mUpdateItemList != null && mUpdateItemList.size() <= 0) {
				mResultsUpdateActivity.post(RefreshFirstCityListView);
			}
		}
	}

	// 添加到list
	private void addToList(ArrayList<UpdateItem> list, UpdateItem item) {
		// Locks on the list itself, so adds from the scan thread and the UI thread serialize with
		// any other code that synchronizes on the same list.
		synchronized (list) {
			list.add(item);
		}
	}

	// 删除到list
	private void removeFromList(ArrayList<UpdateItem> list, UpdateItem item) {
		synchronized (list) {
			list.remove(item);
		}
	}

	/** 监听UpdateMsg消息数据包 */
	private BroadcastReceiver br = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent aIntent) {
			// While no rows are laid out, a rebuild is posted only when the row count differs from
			// the item count. Otherwise the action is applied to the item at the "params" index,
			// which defaults to 0.
			if(mUpdateListView==null||mUpdateListView.getChildCount()==0)
			{
				if(mUpdateItemList!=null&&mUpdateListView!=null&&mUpdateListView.getChildCount()!=mUpdateItemList.size())
					mResultsUpdateActivity.post(RefreshUpDateListView);
			}
			else
			{
				if (aIntent != null) {
					// 获取当前的Action
					String action = aIntent.getAction();
					if (action != null) {
						// 获取到新的UpdateItem对象的ID
						int index = aIntent.getIntExtra("params", 0);
						// 设置子线程需要刷新UI的索引位置
						upDownItemIndex = -1;
						// 判断Items是否为空
						if (mUpdateItemList.size() == 0 || index >= mUpdateItemList.size()) {
							// 刷新界面
							mUpdateListViewAdapter.notifyDataSetChanged();
							return;
						}
	
						UpdateItem item = (UpdateItem) mUpdateItemList.get(index);
						// 判断是否等待下载消息
						if (action.equals("com.autonavi.minimap.update.UpdateMsg.WAITING")) {
						}
						// 判断是否在下载消息
						else if (action.equals("com.autonavi.minimap.update.UpdateMsg.LOADING")) {
							long downloaded=item.getDownloadedSize();
							long maxSize = item.getSize();
							// Percent of the total size; 52,428,800 of 104,857,600 gives 50. The
							// value is capped at 99, so a finished download still shows 99 until
							// its state changes. A zero total size throws ArithmeticException.
							long k=(downloaded*100)/maxSize;
							if (k >= 100){
								k = 99;
							}
							item.Schedule=k;
							upDownItemIndex = (int) k;
						}
						// 暂停
						else if (action.equals("com.autonavi.minimap.update.UpdateMsg.PAUSE")) {
							mUpdateListViewAdapter.notifyDataSetChanged();
						}
						// 成功下载
						else if (action.equals("com.autonavi.minimap.update.UpdateMsg.SUCCESS")) {
							// SUCCESS and UPDATELISTVIEW rebuild the whole screen, which also
							// starts a new scan task.
							setUpdateListView();
						}
						// 下载完成解压缩
						else if (action.equals("com.autonavi.minimap.update.UpdateMsg.UNZIP")) {
						}
						// 更新
						else if (action.equals("com.autonavi.minimap.update.UpdateMsg.UPDATELISTVIEW")) {
							setUpdateListView();
						}
						// Every action except LOADING writes the item's JSON, so frequent progress
						// ticks cause no disk writes.
						if (!action.equals("com.autonavi.minimap.update.UpdateMsg.LOADING")){
							item.saveJSONObjectToFile();
						}	
						mUpdateListViewAdapter.notifyDataSetChanged();
					}
				}
			}
			
		}
	};

	/** 点击UpdateItemView后操作 */
	private final OnItemClickListener listViewClick = new OnItemClickListener() {
		// getItemId returns the position, so id is the index into mUpdateItemList. The options
		// offered depend on the state: pause or cancel for 0 and 2, start or cancel for 3, and
		// update for a complete item with a newer version.
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectedDownId = (int) id;
			UpdateItem ui = mUpdateItemList.get(selectedDownId);
			if (ui.mState == 0 || ui.mState == 2) {
				String[] tmp = new String[] { "暂停", "取消" };
				final ListDialog lg = new ListDialog(UpdateActivity.this);
				ListAdapter la = new MyDialogView(UpdateActivity.this, R.layout.v3_up_data_dialog_item, tmp);
				OnItemClickListener click = new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (position == 0)
							PauseDown();
						else if (position == 1)
							CancelDown();
						lg.dismiss();
					}
				};
				lg.setDlgTitle("操作");
				lg.setAdapter(la);
				lg.setOnItemClickListener(click);
				lg.show();
			} else if (ui.mState == 3) {
				String[] tmp = new String[] { "开始", "取消" };
				final ListDialog lg = new ListDialog(UpdateActivity.this);
				ListAdapter la = new MyDialogView(UpdateActivity.this, R.layout.v3_up_data_dialog_item, tmp);
				OnItemClickListener click = new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (position == 0)
							startPauseDown();
						else if (position == 1)
							CancelDown();
						lg.dismiss();
					}
				};
				lg.setDlgTitle("操作");
				lg.setAdapter(la);
				lg.setOnItemClickListener(click);
				lg.show();
			} else if (ui.mState == 4 && ui.IsNewVersion()) {
				String[] tmp = new String[] { "更新" };
				final ListDialog lg = new ListDialog(UpdateActivity.this);
				ListAdapter la = new MyDialogView(UpdateActivity.this, R.layout.v3_up_data_dialog_item, tmp);
				OnItemClickListener click = new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						UpDateItem();
						lg.dismiss();
					}
				};
				lg.setDlgTitle("操作");
				lg.setAdapter(la);
				lg.setOnItemClickListener(click);
				lg.show();
			}
		}
	};

	/** 选择开始或取消下载的操作 */
	private final DialogInterface.OnClickListener listDialogStartPause = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if (which == 0) {
				startPauseDown();
			} else if (which == 1) {
				CancelDown();
			}
		}
	};

	@Override
	protected void handleIntent(Intent aIntent) {
	}

	@Override
	public void onActivityResult(int aRequestCode, int aResultCode, Intent data) {
	}

	@Override
	public void onClick(View view) {
		if (view.equals(button_title_back)) {
			quitActivity();
		} else if(view.equals(button_title_function))
		{
			Intent intent = new Intent(UpdateActivity.this, UpDataAllCityActivity.class);
			startActivityForResult(intent, 0x1001);
		}
	}

	@Override
	public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) {
		boolean result;
		switch (aKeyCode) {
		case KeyEvent.KEYCODE_BACK:
			quitActivity();
			result = true;
			break;
		default:
			result = super.onKeyDown(aKeyCode, aEvent);
			break;
		}
		return result;
	}

	private void quitActivity() {
		finish();
	}

	/** 弹出一个对话框，参数为传递到对话框的标题和提示信息 */
	private void openOptionsDialog(final String aTitle, final String aTxt) {
		Runnable openDialog = new Runnable() {
			public void run() {
				try {
					new CustomDialog(UpdateActivity.this).setDlgTitle(aTitle).setMsg(aTxt).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		mResultsUpdateActivity.post(openDialog);
	}

	/**
	 * Created during field initialization on the thread that builds the activity, so posted
	 * runnables run on the UI thread.
	 */
	private final Handler mResultsUpdateActivity = new Handler();

	public static void DeleteAllCache(Context context) {
		SharedPreferences settings = context.getSharedPreferences(READ_DOWN_ALL_CITY_ID, 0);
		settings.edit().clear().commit();

	}

	/**
	 * Keys used in the READ_DOWN_ALL_CITY_ID preferences; getDownFile reads the city list from
	 * DOWN_ALL_CITY_ID.
	 */
	String DOWN_TIME_ID="downTime";
	String DOWN_ALL_CITY_ID="downAllCity";
	String OLD_DOWN_ALL_CITY_ID="oldDownAllCity";
	/** 保存所有下载文件类 */
	public void SaveAllDownloadFileType() {
		Thread thread=new Thread()
		{
			public void run()
			{
				for (int i = 0; i < mUpdateItemList.size(); i++) {
					mUpdateItemList.get(i).saveToFile();
				}
			}
		};
		thread.start();
	}

	/**
	 * Inflates the given layout for each row and puts the string at that position into its text1
	 * view. The objects passed in must be a String[] because of the cast.
	 */
	class MyDialogView extends ArrayAdapter {

		Context mContext;
		int mViewResourceId;
		String[] tmp;

		public MyDialogView(Context context, int textViewResourceId,
				Object[] objects) {
			super(context, textViewResourceId, objects);
			mContext = context;
			mViewResourceId = textViewResourceId;
			tmp = (String[]) objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(mViewResourceId, null);
			} else {
				view = convertView;
			}
			TextView txt = (TextView) view.findViewById(R.id.text1);
			txt.setText(tmp[position]);
			return view;
		}

	}
}
