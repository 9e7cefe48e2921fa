/*
 * Lists one mall's stores with a text filter and a group index. initStoreList starts a cached GET,
 * and mStoreListCallback parses the reply off the UI path. It then posts the result into mStores
 * and mGroupedLabels. showStores rebuilds mShownStores from mStores and the search text, and it
 * runs on every edit and every load. StoreAdapter draws mShownStores and the click listener
 * indexes it, so the filtered list decides both what is drawn and what a tap picks. What a pick
 * does depends on which activity was set with setParentActivity.
 */
package com.melridex.amap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.autonavi.amap.R;
import com.melridex.mbsmap.MBSConnection;
import com.melridex.mbsmap.MBSConnectionAsycCallbackListener;
import com.melridex.mbsmap.MBSGroupedItem;
import com.melridex.mbsmap.MBSNetDataDownload;
import com.melridex.mbsmap.MBSStoreItemInfo;
import com.melridex.mbsmap.StoreListXMLParser;

import java.io.InputStream;
import java.util.ArrayList;

import org.w3c.dom.Document;

/**
 * The stores of one mall, grouped by initial with a SideBar index. Typing in the search box keeps
 * only the stores whose name holds the text. Picking a store shows it on the indoor map.
 */
public class StoreListView extends LinearLayout {
	/**
	 * Decides what a pick does. When it is neither activity handled below, for example null, a
	 * pick only hides this view.
	 */
	private Activity mParentActivity = null;
	private String mCityCode = null;
	private String mMallId = null;
	private String mMallName = null;
	private EditText mSearchText;
	private ListView mListView;
	private SideBar mSideBar;
	private TextView mNoItemWarning;
	private ProgressBar mProgressBar;
	/**
	 * Null until a parse succeeds. Group label positions count in this list, not in the filtered
	 * one.
	 */
	private ArrayList<MBSStoreItemInfo> mStores = null;
	private ArrayList<MBSGroupedItem> mGroupedLabels = null;
	/**
	 * The filtered rows. It is cleared and refilled in place, so the adapter always holds the same
	 * list object.
	 */
	private ArrayList<MBSStoreItemInfo> mShownStores = new ArrayList<MBSStoreItemInfo>();
	private StoreAdapter mAdapter = new StoreAdapter();
	/**
	 * Results may come on the loading thread; the views are updated on the one that built them.
	 */
	private final Handler mHandler = new Handler();

	public StoreListView(Context context) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		LayoutInflater.from(context).inflate(R.layout.search_store_list, this);
		mSearchText = (EditText) findViewById(R.id.store_search_ET);
		mListView = (ListView) findViewById(R.id.store_search_listView);
		mSideBar = (SideBar) findViewById(R.id.sideBar);
		mNoItemWarning = (TextView) findViewById(R.id.store_search_noitem_warning);
		mProgressBar = (ProgressBar) findViewById(R.id.storelist_layout_progress_bar);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mStoreClickListener);
		mSideBar.setListView(mListView);
		mSearchText.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			// Every edit refilters, so the list follows the text as it is typed.
			public void afterTextChanged(Editable s) {
				showStores();
			}
		});
	}

	public void setParentActivity(Activity activity) {
		mParentActivity = activity;
	}

	/**
	 * Asks for the mall's grouped store list; it shows once loaded.
	 */
	public void initStoreList(String cityCode, String mallId, String mallName) {
		mCityCode = cityCode;
		mMallId = mallId;
		mMallName = mallName;
		// Stays visible until the callback hides it, whether the load succeeds or fails.
		mProgressBar.setVisibility(View.VISIBLE);
		MBSConnection connection = new MBSConnection(mStoreListCallback);
		connection.setTag(mallId);
		connection.setCacheTimeOut(604800); // 7 * 24 * 3600
		// The page file name joins the city code and mall id with a slash, so each mall gets its
		// own cached copy.
		connection.setPageFileName(cityCode + "/" + mallId);
		connection.asyncGet(MBSNetDataDownload.getGroupedStoreListUrl(cityCode, mallId));
	}

	/**
	 * Refilters with the current text, for example after setSearchText while the view was hidden.
	 */
	public void onShow() {
		showStores();
	}

	public String getCurrentSearchText() {
		return mSearchText.getText().toString();
	}

	public void setSearchText(String text) {
		mSearchText.setText(text);
	}

	/**
	 * Fills the list from the loaded stores and the search text. The index shows only for the
	 * whole list.
	 */
	private void showStores() {
		// Cleared first so no rows from an earlier filter are left. When nothing has loaded yet,
		// the list just empties and the warning and index are left as they are.
		mShownStores.clear();
		if (mStores == null) {
			mAdapter.notifyDataSetChanged();
			return;
		}
		// Matching is a case-insensitive substring test on the trimmed text. For example, " ab"
		// matches "Fab Shop". An empty text matches every store that has a name, and stores with a
		// null name are never shown.
		String text = getCurrentSearchText().trim().toLowerCase();
		for (MBSStoreItemInfo store : mStores) {
			if (store.mNm != null && store.mNm.toLowerCase().contains(text)) {
				mShownStores.add(store);
			}
		}
		mAdapter.notifyDataSetChanged();
		mNoItemWarning.setVisibility(mShownStores.isEmpty() ? View.VISIBLE : View.GONE);
		// The index is hidden while filtering, because its positions count rows of the full list
		// and would point at the wrong rows of a filtered one.
		if (text.length() > 0 || mGroupedLabels == null) {
			mSideBar.setVisibility(View.INVISIBLE);
		} else {
			mSideBar.setGroupedLabels(mGroupedLabels);
			// The index rows are sized from its measured height, known after layout.
			mSideBar.post(new Runnable() {
				public void run() {
					mSideBar.tryShowView();
				}
			});
		}
	}

	private AdapterView.OnItemClickListener mStoreClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position is a row of the filtered list, so it must index mShownStores and not
			// mStores.
			MBSStoreItemInfo store = mShownStores.get(position);
			// The keyboard is hidden before this view goes away, so it doesn't stay over the map.
			CommonUtil.hideVirtualKeyboard(getContext(), StoreListView.this);
			setVisibility(View.GONE);
			// On the indoor map the store is selected in place. From the floor selector, a new
			// indoor map screen starts with the mall, city, floor and store as extras.
			if (mParentActivity instanceof IndoorMapActivity) {
				IndoorMapActivity mapActivity = (IndoorMapActivity) mParentActivity;
				mapActivity.updateSearchBtnResource(true);
				mapActivity.selectStore(store.mFrno, store.mId);
			} else if (mParentActivity instanceof FloorSelectorActivity) {
				((FloorSelectorActivity) mParentActivity).updateSearchBtnResource(true);
				Intent intent = new Intent(mParentActivity, IndoorMapActivity.class);
				intent.putExtra("mallId", mMallId);
				intent.putExtra("mallName", mMallName);
				intent.putExtra("cityCode", mCityCode);
				intent.putExtra("floorNo", store.mFrno);
				intent.putExtra("storeId", store.mId);
				mParentActivity.startActivity(intent);
			}
		}
	};

	private MBSConnectionAsycCallbackListener mStoreListCallback = new MBSConnectionAsycCallbackListener() {
		public void onSuccess(Document xml, String tag) {
			final StoreListXMLParser parser = new StoreListXMLParser();
			// Parsing runs on the delivering thread. Only the field updates and redraw are posted,
			// so mStores is never swapped while the list is being drawn.
			final boolean parsed = parser.parseStore(xml, true);
			mHandler.post(new Runnable() {
				@SuppressWarnings("unchecked")
				public void run() {
					mProgressBar.setVisibility(View.GONE);
					// On a failed parse the earlier list is kept and redrawn. With no earlier list
					// the rows simply stay empty.
					if (parsed) {
						// A null list becomes an empty one, so showStores goes on to show the
						// no-item warning instead of returning early.
						mStores = parser.getStoreList() != null ? parser.getStoreList() : new ArrayList<MBSStoreItemInfo>();
						mGroupedLabels = parser.getGroupedLabels();
					}
					showStores();
				}
			});
		}

		public void onSuccess(InputStream stream, String tag) {
		}

		public void onSuccess(String pathOrText, String tag) {
		}

		public void onSuccess(String tag) {
		}

		// A failure only hides the bar and shows a toast. Stores loaded earlier stay listed.
		public void onFailure(String tag) {
			mHandler.post(new Runnable() {
				public void run() {
					mProgressBar.setVisibility(View.GONE);
					Toast.makeText(getContext(), "获取数据失败！", Toast.LENGTH_SHORT).show();
				}
			});
		}
	};

	private class StoreAdapter extends BaseAdapter {
		public int getCount() {
			return mShownStores.size();
		}

		public Object getItem(int position) {
			return mShownStores.get(position);
		}

		public long getItemId(int position) {
			// The row position doubles as the id, because the rows have no stable ids of their
			// own.
			return position;
		}

		/**
		 * A row that starts a group of the whole list shows the group's label above the store.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, so the section label is hidden on every call before it may be shown
			// again.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.storelist_row, null);
			}
			MBSStoreItemInfo store = mShownStores.get(position);
			TextView section = (TextView) convertView.findViewById(R.id.section);
			section.setVisibility(View.GONE);
			// Labels show only when every store is listed, because mIndex counts positions in
			// mStores. For example, a label 'B' with mIndex 3 goes above the fourth row.
			if (mGroupedLabels != null && mShownStores.size() == mStores.size()) {
				for (MBSGroupedItem label : mGroupedLabels) {
					if (label.mIndex == position) {
						section.setText(String.valueOf(label.mLabel));
						section.setVisibility(View.VISIBLE);
					}
				}
			}
			((TextView) convertView.findViewById(R.id.title)).setText(store.mNm);
			((TextView) convertView.findViewById(R.id.textViewNumber)).setText(store.mFrnm + " " + store.mRno);
			return convertView;
		}
	}
}
