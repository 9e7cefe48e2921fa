/*
 * Lists the phone's contacts alphabetically and invites one of them, or a typed number, to group
 * location sharing. setView loads the layout, reads the SIM state once and starts an asynchronous
 * contacts query. MyAsyncQueryHandler turns the rows into ContactItem entries, and
 * ContactListAdapter builds the letter index that the side letter bar uses to jump. A tap or the
 * add button goes through sendInvite, which confirms, validates and encrypts the number and sends
 * it with the current location via GroupDataProvider. On success the invite SMS is sent and the
 * view goes back; on error it also goes back.
 */
package com.autonavi.minimap.group.view;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.autonavi.amap.R;
import com.autonavi.minimap.base.LocationActivity;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.protocol.GroupDataProvider;
import com.autonavi.minimap.sso.SSOBaseActivity;
import com.autonavi.minimap.util.DES;
import com.autonavi.minimap.util.PinYin;
import com.autonavi.minimap.util.ToastUtil;
import com.autonavi.minimap.widget.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupContactView extends GroupBaseDialog implements
		View.OnClickListener {

	private EditText addEdit;
	private RelativeLayout phoneLayout;

	/**
	 * Keys for the ContentValues held by each ContactItem.
	 */
	private static final String NAME = "name";
	private static final String NUMBER = "number";
	private static final String PHOTO = "photo";
	private static final String SORT_KEY = "sort_key";
	/**
	 * Filled by the query callback in cursor order and shared by the list view, the adapter and
	 * the item click handler, so one position indexes the same contact in all three.
	 */
	private ArrayList<ContactItem> items = new ArrayList<ContactItem>();

	private AsyncQueryHandler asyncQuery;
	private ContactListView letterListView;
	private ListView mListView;
	private TextView overlay;
	private Handler handler;
	private OverlayThread overlayThread;

	/**
	 * Built by ContactListAdapter: sections holds a letter only at the index where a new letter
	 * group starts, and alphaIndexer maps each letter to that index.
	 */
	public String[] sections;
	public HashMap<String, Integer> alphaIndexer;

	private ContactListAdapter adapter;

	TelephonyManager tm = null;
	/**
	 * SIM state read once in setView; sendInvite checks this value instead of querying again.
	 */
	int state = 0;
	/**
	 * Platform API level, which decides whether the query asks for sort_key or sort keys are
	 * computed from names.
	 */
	int sdk;

	/**
	 * Built in setView from the sso_key string; encrypts the invited number.
	 */
	public DES crypt;

	public GroupContactView(GroupDialogManager group_manager) {
		super(group_manager.map_activity, group_manager);
		view_dlg_type = "GROUP_CONTACT_VIEW";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start so mobile1 matches the current account before an invite builds a
		// provider.
		getMobile();

	}

	@Override
	protected void setView() {
		setContentView(R.layout.v3_group_contact);

		// Must follow setContentView so the back button and title are found.
		commView();

		tm = (TelephonyManager) map_activity
				.getSystemService(map_activity.TELEPHONY_SERVICE);
		state = tm.getSimState();

		letterListView = (ContactListView) findViewById(R.id.MyLetterListView01);
		letterListView.setOnTouchingLetterChangedListener(new LetterListView());

		mListView = (ListView) findViewById(R.id.list_view);

		findViewById(R.id.add_go).setOnClickListener(this);
		phoneLayout = (RelativeLayout) findViewById(R.id.phoneLayout);
		addEdit = (EditText) findViewById(R.id.add_edit);
		addEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					phoneLayout.setBackgroundResource(R.drawable.v3_search_bg_focused);
				} else {
					phoneLayout.setBackgroundResource(R.drawable.v3_search_bg);
				}
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes items directly, which holds because the adapter is built
				// over the same list.
				sendInvite(items.get(position).getValue().getAsString(NAME),
						items.get(position).getValue().getAsString(NUMBER));
			}
		});

		mTitle.setText("从通讯录邀请朋友位置共享");
		mBack.setOnClickListener(this);

		// The handler and runnable hide the letter overlay one second after the last letter touch.
		handler = new Handler();
		overlayThread = new OverlayThread();
		overlay = (TextView) findViewById(R.id.text);
		// Alpha 150 of 255 makes the overlay background partly transparent.
		overlay.getBackground().setAlpha(150);
		overlay.setVisibility(View.GONE);

		asyncQuery = new MyAsyncQueryHandler(
				map_activity.getContentResolver());

		// Queries phone rows from the contacts provider; columns 1 to 3 are read back as name,
		// number and photo id.
		Uri uri = Uri.parse("content://com.android.contacts/data/phones");
		sdk = Build.VERSION.SDK_INT;

		try {
			crypt = DES.getInstance(map_activity.getString(R.string.sso_key));
			// Below API level 8 sort_key is not requested and rows are ordered by display name;
			// otherwise they are ordered by sort_key with localized collation, and column 4
			// supplies the key.
			if (sdk < 8) {
				String[] projection = { "_id", "display_name", "data1",
						"photo_id", };
				asyncQuery.startQuery(0, null, uri, projection, null, null,
						"display_name asc");
			} else {
				String[] projection = { "_id", "display_name", "data1",
						"photo_id", "sort_key" };
				asyncQuery.startQuery(0, null, uri, projection, null, null,
						"sort_key COLLATE LOCALIZED asc");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			group_manager.onKeyBackPress();
			break;
		case R.id.add_go:
			// A typed number has no name, so an empty name is sent.
			sendInvite("", addEdit.getEditableText().toString());
			break;
		default:
			break;
		}
	}

	/**
	 * Without a ready SIM only a toast is shown. Otherwise a confirmation dialog runs the invite:
	 * the number must pass isMobileContact, is trimmed, and is rejected if it is already a key of
	 * the friends map. It is then encrypted under mobile2 and wrapped in a one-element array.
	 */
	private void sendInvite(final String name, final String mobile) {
		if (state != TelephonyManager.SIM_STATE_READY) {
			ToastUtil.makeToast(map_activity, R.string.check_sim, Toast.LENGTH_SHORT).show();
		} else {
			new CustomDialog(map_activity).setDlgTitle(R.string.share_01)
	        .setMsg(R.string.group_share_msg)
			.setPositiveButton(R.string.sure, new View.OnClickListener() {
				public void onClick(View v) {
					String mobile2 = "";
					JSONArray addJsonaArray = new JSONArray();
					JSONObject object = new JSONObject();

					try {
						object.put("name", name);

						if (SSOBaseActivity.isMobileContact(mobile)) {
							mobile2 = mobile;
							Set<String> keys = map_activity.mGroupManager
									.mFriendsList.mFriendsMap.keySet();
							Iterator<String> iter = keys.iterator();
							mobile2 = SSOBaseActivity.trimMobile(mobile2);
							while (iter.hasNext()) {
								Object key = iter.next();
								if (mobile2.equals(key)) {
									ToastUtil.makeToast(map_activity,R.string.already_have,Toast.LENGTH_SHORT).show();
									return;
								}
							}
							object.put("mobile2", crypt.encrypt(mobile2));
						} else {
							ToastUtil.makeToast(map_activity,
									R.string.mobile_error, Toast.LENGTH_SHORT).show();
							return;
						}

						// A new provider is created for each invite with this view as callback, so
						// onNetDataSucc or onNetDataError here receives the result; the same
						// provider later supplies the SMS content.
						addJsonaArray.put(object);
						// 开始初始化dataProvider
						dataProvider = new GroupDataProvider(map_activity,
								map_activity.mPersonInfo.getUid(),
								map_activity.mPersonInfo.getToken(), mobile1,
								map_activity.mGroupManager.mFriendsList,
								GroupContactView.this);
						// With no latest location no request is sent and a location_invite toast
						// is shown.
						GeoPoint gp = LocationActivity.mGpsController.getLatestLocation();
						if(gp == null){
				        	ToastUtil.makeToast(map_activity, R.string.location_invite, Toast.LENGTH_SHORT).show();
				        	return;
				        }
						
						dataProvider.addFriends(map_activity.mPersonInfo
								.getNick(), gp.x, gp.y, addJsonaArray);
					
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).setNegativeButton(R.string.cancel, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			}).show();
		}

	}
	/**
	 * Sends the invite SMS from the provider's content, then posts KEY_BACK so leaving the view
	 * happens on the handler.
	 */
	@Override
	public void onNetDataSucc() {
		super.onNetDataSucc();
		sendInviteMsg();
		locationHanler.sendEmptyMessage(KEY_BACK);
	}

	/**
	 * After the base class posts the error toast and possibly dismisses, navigation goes back.
	 */
	@Override
	public void onNetDataError(int result, String detail) {
		super.onNetDataError(result, detail);
		
		group_manager.onKeyBackPress();
	}
	
	
	/**
	 * Only letters present in alphaIndexer move the list. The selection jumps to the first contact
	 * of that letter, the overlay shows the letter, and the one-second hide timer restarts, so
	 * repeated touches keep it visible.
	 */
	private class LetterListView implements ContactListView.OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s) {
			if (alphaIndexer != null && alphaIndexer.size() != 0) {

				if (alphaIndexer.get(s) != null) {
					int position = (Integer) alphaIndexer.get(s);

					overlay.setVisibility(View.VISIBLE);
					mListView.setSelection(position);
					overlay.setText(sections[position]);
					handler.removeCallbacks(overlayThread);

					handler.postDelayed(overlayThread, 1000);

				}
			}
		}
	}

	private class OverlayThread implements Runnable {
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}

	class MyAsyncQueryHandler extends AsyncQueryHandler {

		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		/**
		 * Copies every row into a ContactItem: name, number, photo id and a sort key, computed
		 * with PinYin.cn2FirstSpell below API level 8 and read from column 4 otherwise. A number
		 * starting with +86 loses those three characters. The adapter is set only when at least
		 * one row was read.
		 */
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			super.onQueryComplete(token, cookie, cursor);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					ContentValues cv = new ContentValues();
					cursor.moveToPosition(i);

					String name = cursor.getString(1);
					String telnum = cursor.getString(2);
					String photo = cursor.getString(3);
					String sortKey = "";

					if (sdk < 8) {
						sortKey = PinYin.cn2FirstSpell(name);
					} else {
						sortKey = cursor.getString(4);
					}
					cv.put(NAME, name);
					cv.put(SORT_KEY, sortKey);
					cv.put(PHOTO, photo);
					if (telnum.startsWith("+86")) {
						cv.put(NUMBER, telnum.substring(3));
					} else {
						cv.put(NUMBER, telnum);
					}
					items.add(new ContactItem(cv, false));
				}
				if (items.size() > 0) {
					setAdapter(items);
				}
			}
		}

	}

	private void setAdapter(ArrayList<ContactItem> list) {

		adapter = new ContactListAdapter(map_activity, list);
		mListView.setAdapter(adapter);
	}

	/**
	 * Returns the uppercase first character when it is an ASCII letter, else "#"; null or blank
	 * input also gives "#". For example "zhang" gives "Z" and "3abc" gives "#".
	 */
	private String getAlpha(String str) {
		if (str == null) {
			return "#";
		}
		if (str.trim().length() == 0) {
			return "#";
		}

		char c = str.trim().substring(0, 1).charAt(0);
		// 正则表达式，判断首字符是否是英文字母
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(new StringBuilder(String.valueOf(c)).toString())
				.matches()) {
			return new StringBuilder(String.valueOf(c)).toString()
					.toUpperCase();
		} else {
			return "#";
		}

	}

	class ContactListAdapter extends BaseAdapter {

		ArrayList<ContactItem> list;

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private LayoutInflater inflater = null;

		/**
		 * Walks the list once, comparing each item's letter with the previous one and recording
		 * the index at each change. For letters A, A, B the map becomes A→0, B→2 and sections is
		 * [A, null, B]. If a letter reappears later, the later index replaces the earlier one.
		 */
		ContactListAdapter(Context mContext, ArrayList<ContactItem> list) {
			inflater = LayoutInflater.from(mContext);
			this.list = list;

			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[list.size()];

			for (int i = 0; i < list.size(); i++) {
				String currentStr = getAlpha(list.get(i).getValue()
						.getAsString(SORT_KEY));
				String previewStr = (i - 1) >= 0 ? getAlpha(list.get(i - 1)
						.getValue().getAsString(SORT_KEY)) : "";
				if (!previewStr.equals(currentStr)) {
					String name = getAlpha(list.get(i).getValue().getAsString(
							SORT_KEY));
					alphaIndexer.put(name, i);
					sections[i] = name;
				}
			}

		}

		/**
		 * Reuses the row view through its ViewHolder tag. The letter header shows only on the
		 * first row of each letter group, using the same comparison as the constructor, so headers
		 * line up with alphaIndexer.
		 */
		@Override
		public View getView(int position, View paramView1, ViewGroup parent) {
			View localView = paramView1;
			ViewHolder viewHolder;
			String currentStr;
			String previewStr;

			if (localView == null) {
				localView = inflater.inflate(R.layout.v3_group_contact_item,
						null);
				viewHolder = new ViewHolder();
				viewHolder.alpha = (TextView) localView
						.findViewById(R.id.alpha);

				viewHolder.name = (TextView) localView.findViewById(R.id.name);
				viewHolder.alphaLayout = (LinearLayout) localView
						.findViewById(R.id.alphaLayout);
				localView.setTag(viewHolder);
			} else
				viewHolder = (ViewHolder) localView.getTag();

			currentStr = getAlpha(list.get(position).getValue()
					.getAsString(SORT_KEY));
			previewStr = (position - 1) >= 0 ? getAlpha(list.get(position - 1)
					.getValue().getAsString(SORT_KEY)) : "";
			if (currentStr.equals(previewStr)) {
				viewHolder.alphaLayout.setVisibility(View.GONE);
			} else {
				viewHolder.alphaLayout.setVisibility(View.VISIBLE);
				viewHolder.alpha.setText(currentStr);
			}
			viewHolder.name.setText(list.get(position).getValue().getAsString(
					NAME));
			return localView;

		}

	}

	class ViewHolder {
		TextView alpha;
		TextView name;
		LinearLayout alphaLayout;
	}

	/**
	 * Wraps one contact's ContentValues (name, number, photo, sort key) together with a selection
	 * flag.
	 */
	class ContactItem {
		ContentValues value;
		Boolean isSelected;

		ContactItem(ContentValues value, boolean selected) {
			this.value = value;
			this.isSelected = selected;
		}

		public ContentValues getValue() {
			return value;
		}

		public boolean getSelect() {
			return isSelected;
		}

		public void setValue(ContentValues value) {
			this.value = value;
		}

		public void setSelect(boolean selected) {
			this.isSelected = selected;
		}
	}
}
