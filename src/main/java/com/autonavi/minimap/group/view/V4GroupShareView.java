/*
 * Shows the user's location-sharing friends in two expandable lists and lets the user act on each
 * row: friends with mIsValid 1 go in the share list, friends with mIsValid 0 in the wait (pending
 * invitation) list. onStart posts NOTIFY_DATA_CHANGE, and its handler calls setData. setData
 * either fetches the cached FriendsList again through GroupDataProvider or redraws from the cache
 * when the last refresh is under ten minutes old. Every network request first stores its name in
 * the shared `action` string, and onNetDataSucc and onNetDataError branch on that string to pick
 * the redraw message they post to mNotifyHandler. Row adapters read expansion flags from
 * mShareStates and mWaitStates, which the item-click listeners change.
 */
package com.autonavi.minimap.group.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.autonavi.amap.R;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.base.LocationActivity;
import com.autonavi.minimap.group.cache.Friend;
import com.autonavi.minimap.group.cache.FriendsList;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.protocol.GroupDataProvider;
import com.autonavi.minimap.sns.setting.SnsUtil;
import com.autonavi.minimap.util.ConfigerHelper;
import com.autonavi.minimap.util.Log;
import com.autonavi.minimap.util.PhoneUtil;
import com.autonavi.minimap.util.ToastUtil;
import com.autonavi.minimap.widget.WebImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class V4GroupShareView extends GroupBaseDialog implements OnClickListener
{
	/**
	 * Rebuilt by showFriends from mFriendList and handed to the adapters by reference, so clearing
	 * and refilling these lists changes what the adapters show.
	 */
	private ArrayList<Friend> mShareFriends = new ArrayList<Friend>();
	private ArrayList<Friend> mWaitFriends = new ArrayList<Friend>();
	/**
	 * Snapshot taken from the shared FriendsList through getFriendList each time showFriends runs.
	 */
	ArrayList<Friend> mFriendList;
	/**
	 * Keyed by mobile number and rebuilt from mShareFriends in showFriendsUpdate. It is passed to
	 * the map layer, and the view-map button looks friends up in it by the provider's view phone.
	 */
	HashMap<String, Friend> mShareMap = new HashMap<String, Friend>();
	GroupShareAdapter mShareAdapter;
	GroupWaitAdapter mWaitAdapter;
	/**
	 * One Boolean per row, at the same index as the friend it belongs to; true means that row's
	 * action panel is expanded. readGroup resets every entry to false whenever it rebuilds the
	 * adapters.
	 */
	ArrayList<Boolean> mShareStates = new ArrayList<Boolean>();
	ArrayList<Boolean> mWaitStates = new ArrayList<Boolean>();
	CheckBox shareCheck;
	ListView mShareList, mWaitList;
	ScrollView mScroll;
	LinearLayout mShareLayout, mWaitLayout;
	RelativeLayout mAddLayout, mDecLayout;
	FrameLayout mListFrame;
	ImageButton mAdd, mRefresh;
	/**
	 * Compared with the size of mFriendsMap when the add button is pressed.
	 */
	public final int MAX_COUNT = 20;
	View steeLine, coverView;
	/**
	 * Name of the network request in flight. It is set before each dataProvider call and read by
	 * onNetDataSucc and onNetDataError to decide how to redraw.
	 */
	String action = "";
	/**
	 * Mobile number of the friend whose removal was sent; onNetDataSucc drops this key from
	 * mFriendsMap once the server confirms.
	 */
	String removeMobile = "";
	/**
	 * Message codes handled by mNotifyHandler.
	 */
	private final int NOTIFY_SHARE = 0x1011;
	private final int NOTIFY_WAIT = 0x1022;
	private final int NOTIFY_DATA_CHANGE = 0x1033;
	private final int NOTIFY_FRIENDS = 0x1034;
	private final int NOTIFY_FRIENDS_UPDATE = 0x1035;
	/**
	 * Set by the refresh button and cleared at the end of showFriendsUpdate. While it is true,
	 * getView loads avatars with setWebImageURLwithDelete instead of setWebImageURL. That covers
	 * the measuring getView calls that setListHeight makes during readGroup.
	 */
	private boolean mRefreshAct = false;
	/**
	 * view_dlg_type tags this dialog as the V4 share view for the dialog manager.
	 */
	public V4GroupShareView(GroupDialogManager group_manager)
	{
		super(group_manager.map_activity, group_manager);
		view_dlg_type = "GROUP_V4SHARE_VIEW";

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setView();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Clears the request state left from an earlier showing, so a late callback is not read as
		// belonging to this one. The data load is then posted to the handler instead of being run
		// inline.
		action = "";
		removeMobile = "";
		mNotifyHandler.sendEmptyMessage(NOTIFY_DATA_CHANGE);
	}

	@Override
	protected void setView()
	{
		// Inflates the layout before any findViewById. mBack is bound here, so commView must run
		// before the listener is set on it.
		setContentView(R.layout.v4_group_share);
		commView();
		mScroll = (ScrollView) findViewById(R.id.scrollList);
		mShareList = (ListView) findViewById(R.id.share_list);
		mWaitList = (ListView) findViewById(R.id.wait_list);
		mShareLayout = (LinearLayout) findViewById(R.id.shareLayout);
		mWaitLayout = (LinearLayout) findViewById(R.id.waitLayout);
		mAddLayout = (RelativeLayout) findViewById(R.id.addLayout);
		mDecLayout = (RelativeLayout) findViewById(R.id.declareLayout);
		steeLine = (View) findViewById(R.id.steeline);
		coverView = findViewById(R.id.coverView);
		shareCheck = (CheckBox) findViewById(R.id.shareCheck);
		findViewById(R.id.ifShare).setOnClickListener(this);
		mAdd = (ImageButton) findViewById(R.id.add_person);
		mAdd.setOnClickListener(this);
		mRefresh = (ImageButton) findViewById(R.id.refresh);
		mRefresh.setOnClickListener(this);
		mBack.setOnClickListener(this);
	}

	@Override
	protected void setData()
	{
		super.setData();
		// getMobile runs first because mobile1 is passed to every GroupDataProvider created below.
		getMobile();
		shareCheck.setChecked(MapActivity.bLocationLayer);
		// Three cases. With no cache or an empty one (mCount 0), a fresh FriendsList is created
		// and filled from the network. With a filled cache older than 10*60*1000 = 600000 ms, it
		// is cleared and fetched again. Otherwise it is drawn straight away.
		if(map_activity.mGroupManager.mFriendsList == null || map_activity.mGroupManager.mFriendsList.mCount == 0)
		{
			Log.i("smile", "friendList is null");
			map_activity.mGroupManager.mFriendsList = new FriendsList();
			action = "getFriendList";		
	        dataProvider = new GroupDataProvider(map_activity, map_activity.mPersonInfo.getUid(),
	        		map_activity.mPersonInfo.getToken(), mobile1,
	        		map_activity.mGroupManager.mFriendsList, this);
	        dataProvider.getFriends();
		}
		else if(map_activity.mGroupManager.mFriendsList != null && map_activity.mGroupManager.mFriendsList.mCount != 0)
		{
			// dataProvider persists across setData calls, so it is only created here when the
			// cache was already filled.
			if(dataProvider == null)
			{
				dataProvider = new GroupDataProvider(map_activity, map_activity.mPersonInfo.getUid(),
						map_activity.mPersonInfo.getToken(), mobile1,
						map_activity.mGroupManager.mFriendsList, this);
			}
			// Example: a last_refresh 11 minutes ago gives 660000 > 600000, so the list is cleared
			// and fetched again. After 9 minutes the cached list is shown.
			if(System.currentTimeMillis() - last_refresh > 10*60*1000)
			{
				Log.i("smile", "friendList has and > refreshTime");
				last_refresh = System.currentTimeMillis();
				action = "getFriendList";					
				// The cache is emptied before getFriends so that the provider refills the list it
				// was given.
				map_activity.mGroupManager.mFriendsList.clearAll(map_activity, map_activity.mPersonInfo.getUid());
				dataProvider.getFriends();
			}
			else
			{
				Log.i("smile", "friendList has and < refreshTime");
				showFriendsUpdate();
			}			
		}
		mScroll.scrollBy(0, 0);

	}
	
	/**
	 * Redraws both lists and then rebuilds mShareMap from the new mShareFriends. The order matters
	 * because showFriends rebuilds mShareFriends. The map is handed to updateLayer so the map
	 * layer matches the list.
	 */
	private void showFriendsUpdate()
	{
		showFriends();
		mShareMap.clear();
		for (Friend f : mShareFriends)
			mShareMap.put(f.mMobile, f);
		map_activity.mGroupManager.updateLayer(mShareMap);
		mRefreshAct = false;
	}

	private void showFriends()
	{
		// The lists are enabled only when the share checkbox is ticked. When sharing is off,
		// coverView is shown and the add and refresh buttons are hidden.
		mFriendList = map_activity.mGroupManager.mFriendsList.getFriendList();
		if (mFriendList != null && mFriendList.size() > 0)
		{
			mShareList.setItemsCanFocus(false);
			mWaitList.setItemsCanFocus(false);
			mScroll.setVisibility(View.VISIBLE);
			mAddLayout.setVisibility(View.GONE);
			mDecLayout.setVisibility(View.GONE);
			if (shareCheck.isChecked())
			{
				coverView.setVisibility(View.GONE);
				mScroll.setEnabled(true);
				mShareList.setEnabled(true);
				mWaitList.setEnabled(true);
				mAdd.setVisibility(View.VISIBLE);
				mRefresh.setVisibility(View.VISIBLE);
			} else
			{
				coverView.setVisibility(View.VISIBLE);
				mScroll.setEnabled(false);
				mShareList.setEnabled(false);
				mWaitList.setEnabled(false);
				mAdd.setVisibility(View.GONE);
				mRefresh.setVisibility(View.GONE);
			}
			steeLine.setBackgroundResource(R.drawable.v3_dialog_divider);
			mShareFriends.clear();
			mWaitFriends.clear();
			// Splits friends by mIsValid: 1 goes to the share list and 0 to the wait list. Any
			// other value appears in neither list.
			for (int i = 0; i < mFriendList.size(); i++)
			{
				if(mFriendList.get(i).mIsValid == 1)
					mShareFriends.add(mFriendList.get(i));
				else if(mFriendList.get(i).mIsValid == 0) 
				{
					mWaitFriends.add(mFriendList.get(i));
				}
			}
			readGroup();
		} else
		{
			// With no friends, the scroll area is hidden. Either the add prompt or the declaration
			// layout is shown, depending on whether sharing is on.
			mScroll.setVisibility(View.GONE);
			coverView.setVisibility(View.GONE);
			mRefresh.setVisibility(View.GONE);
			if (shareCheck.isChecked())
			{
				mAdd.setVisibility(View.VISIBLE);
				mAddLayout.setVisibility(View.VISIBLE);
				mDecLayout.setVisibility(View.GONE);
			} else
			{
				mAdd.setVisibility(View.GONE);
				mAddLayout.setVisibility(View.GONE);
				mDecLayout.setVisibility(View.VISIBLE);
			}
			steeLine.setBackgroundResource(R.drawable.v3_blue_line);
			mShareFriends.clear();
			mWaitFriends.clear();
		}

	}

	/**
	 * For each non-empty list, it resets the expansion flags, builds a new adapter over the same
	 * friend and state lists, attaches the click listener and fixes the list height. Empty lists
	 * are hidden along with their headers.
	 */
	private void readGroup()
	{
		if (mShareFriends.size() == 0)
		{
			mShareLayout.setVisibility(View.GONE);
			mShareList.setVisibility(View.GONE);
		} else if (mShareFriends.size() != 0)
		{
			mShareStates.clear();
			for (int i = 0; i < mShareFriends.size(); i++)
			{
				mShareStates.add(i, false);
			}
			mShareLayout.setVisibility(View.VISIBLE);
			mShareList.setVisibility(View.VISIBLE);
			mShareAdapter = new GroupShareAdapter(map_activity, mShareFriends, mShareStates);
			mShareList.setAdapter(mShareAdapter);
			// Accordion behaviour: the tapped row toggles and every other row collapses. Example:
			// states [true,false,false] and a tap on row 2 give [false,false,true], and a second
			// tap on row 2 gives all false.
			mShareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
				{
					for (int j = 0; j < mShareFriends.size(); j++)
					{
						if (j == arg2)
						{
							if (mShareStates.get(arg2))
							{
								mShareStates.set(arg2, false);
							} else
							{
								mShareStates.set(arg2, true);
							}
						} else
						{
							mShareStates.set(j, false);
						}
					}
					// Only expanding a row requests that friend's location. Its success or error
					// callback posts NOTIFY_SHARE so the row redraws.
					if (mShareStates.get(arg2))
					{
						action = "getLocation";
						dataProvider.getLocation(mShareFriends.get(arg2).mUid, mobile1, mShareFriends.get(arg2).mMobile);

					}
					// The height is recomputed after a toggle because an expanded row is taller
					// than a collapsed one.
					mNotifyHandler.sendEmptyMessage(NOTIFY_SHARE);				
					setListHeight(mShareList);
				}
			});
			setListHeight(mShareList);
		}
		if (mWaitFriends.size() == 0)
		{
			mWaitLayout.setVisibility(View.GONE);
			mWaitList.setVisibility(View.GONE);

		} else if (mWaitFriends.size() != 0)
		{
			mWaitLayout.setVisibility(View.VISIBLE);
			mWaitList.setVisibility(View.VISIBLE);
			mWaitStates.clear();
			for (int i = 0; i < mWaitFriends.size(); i++)
			{
				mWaitStates.add(i, false);
			}
			mWaitAdapter = new GroupWaitAdapter(map_activity, mWaitFriends, mWaitStates);
			
			mWaitList.setAdapter(mWaitAdapter);
			// Same accordion toggling as the share list, but no network request is made.
			mWaitList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
				{
					for (int j = 0; j < mWaitStates.size(); j++)
					{
						if (j == arg2)
						{
							if (mWaitStates.get(arg2))
							{
								mWaitStates.set(arg2, false);
							} else
							{
								mWaitStates.set(arg2, true);
							}
						} else
						{
							mWaitStates.set(j, false);
						}
					}
					mNotifyHandler.sendEmptyMessage(NOTIFY_WAIT);
					setListHeight(mWaitList);

				}
			});
			setListHeight(mWaitList);

		}

	}

	/**
	 * Sets the list's height to the sum of its rows' measured heights plus the dividers between
	 * them, so the ListView is as tall as all its rows together. Example: 3 rows of 80 px with 1
	 * px dividers give 240 + 1*2 = 242. Each row is measured by calling getView with a null
	 * convertView.
	 */
	public void setListHeight(ListView listView)
	{
		// 判断是否存在合法的adapter
		BaseAdapter listAdapter = null;
		// Any adapter that is not a GroupShareAdapter is cast to GroupWaitAdapter. A list with no
		// adapter yields null, which the check below skips.
		if(listView.getAdapter() instanceof GroupShareAdapter)
			listAdapter = (GroupShareAdapter) listView.getAdapter();
		else
			listAdapter = (GroupWaitAdapter) listView.getAdapter();
		if (listAdapter != null)
		{
			int totalHeight = 0;
			// 遍历列表各条目的视图，计算其总高度
			for (int i = 0; i < listAdapter.getCount(); i++)
			{
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			listView.setLayoutParams(params);
		}

	}

	/**
	 * Adapter for the share list. mExpansion is the same list object as mShareStates, so the
	 * listener's changes appear on the next getView.
	 */
	public class GroupShareAdapter extends BaseAdapter
	{
		Context mContext;
		ArrayList<Friend> mShares;
		LayoutInflater mInflater;
		ArrayList<Boolean> mExpansion;

		public GroupShareAdapter(Context context, ArrayList<Friend> data, ArrayList<Boolean> expansion)
		{
			mContext = context;
			mShares = data;
			mInflater = (LayoutInflater)context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mExpansion = expansion;
		}

		public int getCount()
		{
			return mShares.size();
		}

		public Object getItem(int position)
		{
			return mShares.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public boolean getItemState(int position)
		{
			return mExpansion.get(position).booleanValue();
		}

		public void setItemState(int position, boolean state)
		{
			mExpansion.set(position, state);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Inflates a new row on every call instead of reusing convertView, so each row's
			// listeners capture that row's own friend.
			View view = mInflater.inflate(R.layout.v3_share_child_item,
					null);
			
			WebImageView itemIcon = (WebImageView)view.findViewById(R.id.person_icon);
			TextView itemName = (TextView)view.findViewById(R.id.nick);
			TextView itemStatus = (TextView)view.findViewById(R.id.statusText);
			Button areaBtn = (Button)view.findViewById(R.id.area);
			Button invisibleBtn = (Button)view.findViewById(R.id.invisible);
			ImageView actionIamge = (ImageView)view.findViewById(R.id.actionImage);			
			Button viewBtn = (Button)view.findViewById(R.id.viewMap);
			final Friend friend = mShares.get(position);		
			
			if(mRefreshAct)
				itemIcon.setWebImageURLwithDelete(ConfigerHelper.getInstance(map_activity).getAvatarUrl(friend.mUid,
					"m"), R.drawable.v3_group_icon, 0.0f);
			else
				itemIcon.setWebImageURL(ConfigerHelper.getInstance(map_activity).getAvatarUrl(friend.mUid,
					"m"), R.drawable.v3_group_icon, 0.0f);
			
			// Shows "name(nick)" unless the nickname is the empty string, in which case only the
			// name is shown.
			String nickName = friend.mNickName;
			if("".equals(nickName))
				itemName.setText(friend.mName);
			else
				itemName.setText(friend.mName+"("+friend.mNickName+")");			
			itemStatus.setText(getStatus(mContext, friend.mIsValid, friend.mIsSharing));
			// A sharing rule of 0 labels the precision as position; any other value labels it as
			// city.
			if(friend.mSharingRule == 0)
				areaBtn.setText("精度(位置)");
			else
				areaBtn.setText("精度(城市)");
			// mIsInvisible 0 means hidden from this friend, so the button offers to become
			// visible; the labels swap otherwise.
			if(friend.mIsInvisible == 0)
			{
				itemStatus.setText("对其隐身");
				invisibleBtn.setText("对其可见");
			}
			else
			{
				itemStatus.setText("对其可见");
				invisibleBtn.setText("对其隐身");
			}
			// When mStatus is 1 the view-map button is always enabled. Otherwise it is enabled
			// only when both point coordinates are positive, and it is greyed with 0xff999999 when
			// they are not.
			if(friend.mStatus != 1)
			{
				if(friend.mPoint.x > 0 && friend.mPoint.y > 0)
				{
					viewBtn.setEnabled(true);
					viewBtn.setTextColor(Color.BLACK);
				}
				else
				{
					viewBtn.setEnabled(false);
					viewBtn.setTextColor(0xff999999);
				}
			}
			else
			{
				viewBtn.setEnabled(true);
				viewBtn.setTextColor(Color.BLACK);
			}
			
			// Expanded rows show the action panel and the expanded arrow image.
			if (mExpansion.get(position))
			{
				view.findViewById(R.id.actionLayout).setVisibility(
						View.VISIBLE);
				actionIamge.setImageResource(R.drawable.v3_expands);
			} else
			{
				actionIamge.setImageResource(R.drawable.v3_compress);
				view.findViewById(R.id.actionLayout).setVisibility(
						View.GONE);
			}
			// One listener serves all five action buttons and dispatches on the view id.
			View.OnClickListener shareClick = new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					switch (v.getId())
					{
					case R.id.viewMap:
						action = "viewMap";
						// Looks the friend up in mShareMap by the provider's view phone, not by
						// this row's friend. It copies this row's point onto that entry, then
						// passes it to map_activity.viewFriend and closes the group view. If there
						// is no entry, nothing happens.
						Friend viewFriend = mShareMap.get(dataProvider.getViewPhone());		
						if(viewFriend != null)
						{
							viewFriend.mPoint = friend.mPoint;		
							map_activity.viewFriend(dataProvider.getViewPhone(), friend.mPoint, mShareMap);		
							group_manager.dismissView();
						}
						break;
					// Opens a chooser whose phone and SMS options call PhoneUtil with this
					// friend's mobile and then close it.
					case R.id.chat:
						final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
						dialog.show();
						Window win = dialog.getWindow();
						win.setContentView(R.layout.v3_group_chat_dlg);
						View.OnClickListener chatClick = new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case R.id.phone_layout:
	                                PhoneUtil.makeCall(map_activity, friend.mMobile); 
	                                dialog.dismiss();
									break;
								case R.id.sms_layout:
	                                PhoneUtil.makeMessage(map_activity, friend.mMobile, "");
	                                dialog.dismiss();
									break;
								default:
									break;
								}
							}
						};
						win.findViewById(R.id.phone_layout).setOnClickListener(chatClick);
						win.findViewById(R.id.sms_layout).setOnClickListener(chatClick);
						break;
					case R.id.invisible:
						// The flag is flipped locally before the request. The NOTIFY_SHARE posted
						// on success then redraws the row with the new labels.
						if(friend.mIsInvisible == 0)
							friend.mIsInvisible = 1;
						else
							friend.mIsInvisible = 0;
						action = "setInvisible";
						dataProvider.setInvisibleRule(friend.mMobile, friend.mIsInvisible);
						break;
					case R.id.area:
						// The sharing rule is toggled between 0 and 1 the same way, then sent to
						// the server.
						if(friend.mSharingRule == 0)
							friend.mSharingRule = 1;
						else
							friend.mSharingRule = 0;
						action = "setShareArea";
						dataProvider.setSharingRule(friend.mMobile, friend.mSharingRule);						
						break;
					// Asks for confirmation first. On yes, it records removeMobile and sets action
					// before calling removeFriend. The friend leaves the lists only when
					// onNetDataSucc handles the "remove" result.
					case R.id.remove:
						final Dialog dialogRemove = new Dialog(map_activity, R.style.custom_dlg);
						dialogRemove.show();
						Window winRemove = dialogRemove.getWindow();
						winRemove.setContentView(R.layout.v3_group_dialog02);
						final Button yes = (Button)winRemove.findViewById(R.id.deleteYes);
						final Button no = (Button)winRemove.findViewById(R.id.deleteNo);
						View.OnClickListener deleteListener = new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (v.equals(yes)) {
									action = "remove";
									dialogRemove.dismiss();
									removeMobile = friend.mMobile;
									dataProvider.removeFriend(friend.mMobile, friend.mUid);
								}
								else if (v.equals(no)) {
									dialogRemove.dismiss();
								}
								
							}
						};
						yes.setOnClickListener(deleteListener);
						no.setOnClickListener(deleteListener);
						break;
					default:
						break;
					}

				}
			};

			view.findViewById(R.id.viewMap).setOnClickListener(shareClick);
			view.findViewById(R.id.chat).setOnClickListener(shareClick);
			view.findViewById(R.id.invisible).setOnClickListener(shareClick);
			view.findViewById(R.id.area).setOnClickListener(shareClick);
			view.findViewById(R.id.remove).setOnClickListener(shareClick);
			
			// The touch listener only swaps the pressed background; the click listeners above
			// still do the work.
			view.findViewById(R.id.viewMap).setOnTouchListener(btnPress);
			view.findViewById(R.id.chat).setOnTouchListener(btnPress);
			view.findViewById(R.id.invisible).setOnTouchListener(btnPress);
			view.findViewById(R.id.area).setOnTouchListener(btnPress);
			view.findViewById(R.id.remove).setOnTouchListener(btnPress);
			view.setTag(position);
			return view;
		}

	}
	/**
	 * Adapter for pending invitations. Every row shows the same waiting text, and only re-invite
	 * and remove actions are offered.
	 */
	public class GroupWaitAdapter extends BaseAdapter
	{
		Context mContext;
		ArrayList<Friend> mWaits;
		LayoutInflater mInflater;
		ArrayList<Boolean> mExpansion;

		public GroupWaitAdapter(Context context, ArrayList<Friend> data, ArrayList<Boolean> expansion)
		{
			mContext = context;
			mWaits = data;
			mInflater = (LayoutInflater)context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mExpansion = expansion;
		}

		public int getCount()
		{
			return mWaits.size();
		}

		public Object getItem(int position)
		{
			return mWaits.get(position);
		}
		
		public boolean getItemState(int position)
		{
			return mExpansion.get(position).booleanValue();
		}

		public void setItemState(int position, boolean state)
		{
			mExpansion.set(position, state);
		}

		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = mInflater.inflate(R.layout.v3_wait_child_item,
					null);
			WebImageView itemIcon = (WebImageView)view.findViewById(R.id.person_icon);
			TextView itemName = (TextView)view.findViewById(R.id.nick);
			TextView itemStatus = (TextView)view.findViewById(R.id.statusText);						
			ImageView actionImage = (ImageView)view.findViewById(R.id.actionImage);
			final Friend friend = mWaits.get(position);
			
			if(mRefreshAct)
				itemIcon.setWebImageURLwithDelete(ConfigerHelper.getInstance(map_activity).getAvatarUrl(friend.mUid,
					"m"), R.drawable.v3_group_icon, 0.0f);
			else
				itemIcon.setWebImageURL(ConfigerHelper.getInstance(map_activity).getAvatarUrl(friend.mUid,
					"m"), R.drawable.v3_group_icon, 0.0f);
			
			String nickName = friend.mNickName;
			if("".equals(nickName))
				itemName.setText(friend.mName);
			else
				itemName.setText(friend.mName+"("+friend.mNickName+")");
			itemStatus.setText(R.string.group_wait_text);
			if (mExpansion.get(position))
			{
				view.findViewById(R.id.actionLayout).setVisibility(
						View.VISIBLE);
				actionImage
						.setImageResource(R.drawable.v3_expands);
			} else
			{
				view.findViewById(R.id.actionLayout).setVisibility(
						View.GONE);
				actionImage
						.setImageResource(R.drawable.v3_compress);
			}
			View.OnClickListener waitClick = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					switch (v.getId())
					{
					case R.id.inviteAgain:
						action = "inviteAgain";
						// Re-inviting needs the latest GPS fix. If there is none, a toast is shown
						// and no request is sent.
						GeoPoint myLocation = LocationActivity.mGpsController.getLatestLocation();
						if(myLocation == null)
						{
							ToastUtil.makeToast(map_activity, R.string.location_invite,
									Toast.LENGTH_SHORT).show();
							return;
						}
						// On success, onNetDataSucc calls sendInviteMsg.
						dataProvider.inviteAgin(friend.mNickName, myLocation.x, myLocation.y, friend.mMobile);
						
						break;
					case R.id.removeInvite:
						final Dialog dialogRemove = new Dialog(map_activity, R.style.custom_dlg);
						dialogRemove.show();
						Window winRemove = dialogRemove.getWindow();
						winRemove.setContentView(R.layout.v3_group_dialog02);
						final Button yes = (Button)winRemove.findViewById(R.id.deleteYes);
						final Button no = (Button)winRemove.findViewById(R.id.deleteNo);
						View.OnClickListener deleteListener = new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (v.equals(yes)) {
									action = "remove";
									dialogRemove.dismiss();
									removeMobile = friend.mMobile;
									// Uses the same removal path as the share list, so a pending
									// friend is also dropped from the cache on success.
									dataProvider.removeFriend(friend.mMobile, friend.mUid);
								}
								else if (v.equals(no)) {
									dialogRemove.dismiss();
								}
								
							}
						};
						yes.setOnClickListener(deleteListener);
						no.setOnClickListener(deleteListener);
						break;
					default:
						break;
					}
				}
			};

			view.findViewById(R.id.inviteAgain).setOnClickListener(waitClick);
			view.findViewById(R.id.removeInvite).setOnClickListener(waitClick);
			
			view.findViewById(R.id.inviteAgain).setOnTouchListener(btnPress);
			view.findViewById(R.id.removeInvite).setOnTouchListener(btnPress);
			view.setTag(position);
			return view;
		}

	}
	/**
	 * Returns false so the touch is not consumed and the click listeners still receive the tap.
	 */
	OnTouchListener btnPress = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setBackgroundResource(R.drawable.v3_group_press);
				break;
			case MotionEvent.ACTION_UP:
				v.setBackgroundResource(R.drawable.v3_group_bg);
				break;
			default:
				break;
			}
			return false;
		}
	};
	
	/**
	 * Handler() binds to the looper of the thread that creates this dialog. Callbacks post codes
	 * here so that redraws run on that thread.
	 */
	Handler mNotifyHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NOTIFY_SHARE:
				// These cases assume readGroup has already built the matching adapter.
				mShareAdapter.notifyDataSetChanged();
				break;
			case NOTIFY_WAIT:
				mWaitAdapter.notifyDataSetChanged();
				break;
			case NOTIFY_DATA_CHANGE:
				setData();
				break;
			case NOTIFY_FRIENDS:
				showFriends();
				break;
			// No break here; it falls into default, which does nothing.
			case NOTIFY_FRIENDS_UPDATE:
				showFriendsUpdate();
			default:
				break;
			}
		}
	};
	/**
	 * Interprets the result by the last value of action. A friend list is saved to the cache for
	 * this uid before the full redraw. Visibility, area and location results only refresh the
	 * share list.
	 */
	@Override
	public void onNetDataSucc()
	{
		if("getFriendList".equals(action))
		{
			Log.i("smile", "net get friendList");
			map_activity.mGroupManager.mFriendsList.save(map_activity, map_activity
					.mPersonInfo.getUid());
			mNotifyHandler.sendEmptyMessage(NOTIFY_FRIENDS_UPDATE);
		}
		else if("setInvisible".equals(action))
		{
			mNotifyHandler.sendEmptyMessage(NOTIFY_SHARE);
		}
		else if("setShareArea".equals(action)) 
		{
			mNotifyHandler.sendEmptyMessage(NOTIFY_SHARE);
		}
		else if("remove".equals(action)) 
		{
			// The friend is removed by mobile and the cache saved. NOTIFY_FRIENDS_UPDATE then
			// rebuilds both lists, mShareMap and the map layer.
			map_activity.mGroupManager.mFriendsList.mFriendsMap.remove(removeMobile);
			map_activity.mGroupManager.mFriendsList.save(map_activity, map_activity
					.mPersonInfo.getUid());
			mNotifyHandler.sendEmptyMessage(NOTIFY_FRIENDS_UPDATE);
		}
		else if("inviteAgain".equals(action)) 
		{
			sendInviteMsg();
		}
		else if("getLocation".equals(action))
		{
			mNotifyHandler.sendEmptyMessage(NOTIFY_SHARE);
		}
	}

	/**
	 * A failed location request still redraws the share list. For a failed friend list, a code
	 * recognised by SnsUtil.containsError drops group_manager, shows errMsg with a re-login prompt
	 * and closes the dialog; other codes only show a retry toast. Errors from other actions are
	 * ignored.
	 */
	@Override
	public void onNetDataError(int code, String errMsg)
	{
		if (action.equals("getLocation"))
		{
			mNotifyHandler.sendEmptyMessage(NOTIFY_SHARE);
		}
		else if("getFriendList".equals(action))
		{
			if(SnsUtil.containsError(code))
			{
				group_manager = null;
				ToastUtil.makeToast(map_activity, errMsg+",请重新登录",
						Toast.LENGTH_SHORT).show();
				this.dismiss();		
			}
			else
			{
				ToastUtil.makeToast(map_activity, "获取好友列表失败，请重试",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Back saves the friend cache and returns true, consuming the key. Other keys go to the
	 * superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	super.onKeyDown(keyCode, event);
    	switch (keyCode)
        {
	        case KeyEvent.KEYCODE_BACK:
	        	map_activity.mGroupManager.mFriendsList.save(map_activity, map_activity
						.mPersonInfo.getUid());	        	
	    		return true;
	        default:
	            return super.onKeyDown(keyCode, event);
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Saves the cache before handing the back press to the dialog manager.
		case R.id.btn_back:
			map_activity.mGroupManager.mFriendsList.save(map_activity, map_activity
					.mPersonInfo.getUid());
			group_manager.onKeyBackPress();
			break;
		case R.id.refresh:
			// Same as the stale-cache path in setData, and it also sets mRefreshAct so avatars are
			// loaded again.
			action = "getFriendList";	
			mRefreshAct = true;
			map_activity.mGroupManager.mFriendsList.clearAll(map_activity, map_activity.mPersonInfo.getUid());
			dataProvider.getFriends();
			break;
		case R.id.add_person:
			// With exactly MAX_COUNT (20) friends cached, a toast is shown instead of opening the
			// contact picker.
			if(map_activity.mGroupManager.mFriendsList.mFriendsMap.size() == MAX_COUNT)
			{
				ToastUtil.makeToast(map_activity, "目前最多只支持20位联系人共享位置",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Opens the contact view through the manager and then dismisses this one.
			group_manager.showView("GROUP_CONTACT_VIEW", null, true);
			this.dismissViewDlg();
			break;
		case R.id.ifShare:
			// Toggles sharing, keeps it in the static MapActivity.bLocationLayer and the
			// "locationlayer" preference, and notifies the group manager with message 1000.
			// showFriends then redraws the lists and re-enables or disables them to match.
			shareCheck.toggle();
			MapActivity.bLocationLayer = shareCheck.isChecked();
			SharedPreferences config = map_activity.getSharedPreferences(
					"SharedPreferences", 0);
			SharedPreferences.Editor editor = config.edit();
			editor.putBoolean("locationlayer", MapActivity.bLocationLayer);
			editor.commit();
			
			map_activity.mGroupManager.sendMessage(map_activity.mGroupManager.obtainMessage(1000));
			showFriends();
			break;
		default:
			break;
		}
	}
}
