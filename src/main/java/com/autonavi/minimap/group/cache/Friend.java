/*
 * Serializable record of one friend's identity and last reported position, filled either field by
 * field or from a server JSON object. FriendsList stores these keyed by mMobile, and GroupManager
 * draws them on the map.
 */
package com.autonavi.minimap.group.cache;

import android.content.Context;

import com.autonavi.amap.R;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.util.ConfigerHelper;
import com.autonavi.minimap.util.DES;

import java.io.Serializable;

import org.json.JSONObject;

public class Friend implements Serializable {

	/**
	 * Cached FriendsList files contain serialized Friends; changing this value or the fields makes
	 * older cache files fail to load, and FriendsList.parse then returns null.
	 */
	private static final long serialVersionUID = 3887928454973718352L;
	public String mName = "";
	public String mNickName = "";
	public String mUid = "";
	public String mAvatarPath = "";
	public String mMobile;
	public int mIsSharing = 0;
	public int mSharingRule = 0;
	public int mIsValid = 0;
	public GeoPoint mPoint = new GeoPoint(-1, -1);
	public String mLastTime = "";
	public String mAddr = "";
	public int mStatus = 3;						//状态(0驾车,1步行,2静止,3其他)
	public int mIsInvisible = 1;					//是否隐身
	
	public Friend(){
	}
		
	public Friend(String name, String mobile, String nickName, String uid, String avatarPath, int isSharing, int sharingRule, int isValid, GeoPoint point, String lastTime, String addr,int status){
		mName = name;
		mMobile = mobile;
		mNickName = nickName;
		mUid = uid;
		mAvatarPath = avatarPath;
		mIsSharing = isSharing;
		mSharingRule = sharingRule;
		mIsValid = isValid;
		mPoint = point;
		mLastTime = lastTime;
		mAddr = addr;
		mStatus = status;
	}
	
	public Friend(JSONObject jsonFriend, Context context){
		parse(jsonFriend,context);
	}
	
	public Friend parse(JSONObject jsonFriend, Context context)
	{
		// Only "name" and "mobile2" are read with getString, which throws if they are absent; the
		// exception is caught, so the object is returned with its remaining fields unset and
		// mMobile possibly still null.
		try {
			DES des=DES.getInstance(context.getString(R.string.sso_key));
			mName = jsonFriend.getString("name");
			mMobile = des.decrypt(jsonFriend.getString("mobile2"));
			mNickName = jsonFriend.optString("nick");
			mUid = jsonFriend.optString("uid");
			// The JSON "status" goes to mIsSharing, while the JSON "type" goes to mStatus.
			mIsSharing = jsonFriend.optInt("status");
			mSharingRule = jsonFriend.optInt("rule");	
			mIsValid = jsonFriend.optInt("isvalid");
			mLastTime = jsonFriend.optString("lasttime");
			// An absent "invisible" key yields 0, overriding the field default of 1.
			mIsInvisible = jsonFriend.optInt("invisible");
			
			// Absent coordinates become (-2, -2), which differs from the (-1, -1) field default.
			int tempX = jsonFriend.optInt("x", -2);
			int tempY = jsonFriend.optInt("y", -2);
			mPoint = new GeoPoint(tempX, tempY);
			mAddr = jsonFriend.optString("address", "");
			mStatus = jsonFriend.optInt("type", 0);	//服务下传状态（0：驾车状态，1步行状态，2表示静止状态）
			// The avatar URL is only built for a non-empty uid; otherwise mAvatarPath keeps its
			// prior value.
			if (!"".equals(mUid)) {
				mAvatarPath =  ConfigerHelper.getInstance(context).getAvatarUrl(mUid, "m");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return this;
	}
}
