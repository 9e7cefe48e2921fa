/*
 * Serializable, cloneable map point of interest. It holds an id, name, address and phone, each of
 * the last three with a user-editable custom copy, plus a GeoPoint position, city, icon and
 * display fields, and cp entries. Tags are stored as JSON array strings in originTag and
 * customTag. The tag helpers decode customTag to a list through JsonHelper, change the list and
 * encode it back. getCopy and clone return new POI objects that each get their own GeoPoint.
 * getJsonCpData and readCpData turn the cp array into a JSON string and back.
 */
package com.autonavi.minimap.data;

import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.save.helper.ItemKey;
import com.autonavi.minimap.save.helper.JsonHelper;
import com.autonavi.minimap.util.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class POI implements Serializable, Cloneable {

	private static final long serialVersionUID = -7236278761639574690L;
	public static String DIAN_DAO = "melridex";
	public static String KUXUN_HOTEL = "kuxun_hotel";
	// 点的ID
	public String mId = "";

	// 点的名称
	private String mName = "";

	// 点的地址
	private String mAddr = "";

	// 点的电话
	private String mPhone = "";
	// 用户修改编辑后的信息
	public String custom_name = "";
	public String custom_addr = "";
	public String custom_phone = "";
	// 点的经纬度
	public GeoPoint mPoint = new GeoPoint();

	// 点到中心的距离 如果为负数则不显示
	public int mDistance = -100;

	// 点的所属城市编码
	public String mCityCode;

	// 点的所属城市名称
	public String mCityName;

	// 点的图片id
	public int mIconId;

	// 点的附加图片id
	public int mExtraIconId = 0;

	// 点来自哪里
	public int mSrcStype;

	// 点的Icon网上地址
	public String mIconURL = null;

	public boolean mResponseTap = false;
	public boolean save = false;

	public float degree = 720;

	public int type = 0;
	// 备注
	public String mNote;

	// 弹出框的url地址
	public String mSinppet;

	// 地图版本号
	public String mVersion;
	public int curId;
	
	private String mType = ""; //poi的分类
	private String mLevel = ""; //poi重要程度
	private String mAdcode = ""; //行政区划代码

	// poi的cp数据
	public CpData[] cpdatas = null;
	// 推荐原因
	public String originTag = "";//附带json
	/**
	 * An empty string means no tags, and getCustomTags then returns null.
	 */
	public String customTag = "";//附带json

	/**
	 * 添加自定义标签
	 * @param tags
	 */
	public void addCustomTag(String tags) {
		// Null or empty tags are ignored, and a tag already in the list is not added a second
		// time.
		if(tags == null || tags.length() == 0) {
			return;
		}
		// The list is decoded from the customTag string, so a change only lasts once setCustomTags
		// encodes it back.
		ArrayList<String> q = getCustomTags();
		if(q == null){
			q = new ArrayList<String>();
		}
		
		if(!q.contains(tags)) {
			q.add(tags);
			setCustomTags(q);
		}
	}
	
	/**
	 * 移除自定义标签
	 * @param tags
	 */
	public void removeCustomTag(String tags) {
		if(tags == null || tags.length() == 0) {
			return;
		}
		ArrayList<String> q = getCustomTags();
		// ArrayList.remove(Object) drops only the first match, and nothing is written back when
		// the tag is absent.
		if(q != null && q.contains(tags)) {
			q.remove(tags);
			setCustomTags(q);
		}
	}
	
	/**
	 * 替换标签
	 * @param sTag source
	 * @param dTag dest
	 */
	public void replaceTag(String sTag, String dTag){
		if(dTag == null || dTag.length() == 0) {
			return;
		}
		ArrayList<String> q = getCustomTags();
		if(q == null){
			new ArrayList<String>();
		} else {
			// remove returns true only when sTag was present, so dTag is added only then. It goes
			// to the end of the list rather than into sTag's place, so [a, b, c] with sTag a and
			// dTag d gives [b, c, d]. dTag is not checked for duplicates.
			if(sTag != null && sTag.length() > 0 && q.remove(sTag)){
				q.add(dTag);
			}
			// The list is encoded back even when nothing was replaced.
			setCustomTags(q);
		}
	}
	
	public ArrayList<String> getOriginTags(){
		// Returns null rather than an empty list when nothing is stored, so callers must check for
		// null.
		if(originTag != null && originTag.length()!= 0)
			return JsonHelper.JsonArrayStrToArrayList(originTag);
		return null;
	}
	
	public ArrayList<String> getCustomTags(){
		if(customTag != null && customTag.length()!= 0)
			return JsonHelper.JsonArrayStrToArrayList(customTag);
		return null;
	}
	
	public void setOriginTags(ArrayList<String> t){
		// If the helper returns null, originTag keeps its previous value.
		String tmp = JsonHelper.ArraylistToJsonArrayStr(t);
		if(tmp != null)
			originTag = tmp;
	}
	
	public void setCustomTags(ArrayList<String> t){
		String tmp = JsonHelper.ArraylistToJsonArrayStr(t);
		if(tmp != null)
			customTag = tmp;
	}

	public String getmType() {
		return mType;
	}

	public void setmType(String mType) {
		this.mType = mType;
	}

	public String getmLevel() {
		return mLevel;
	}

	public void setmLevel(String mLevel) {
		this.mLevel = mLevel;
	}

	public String getmAdcode() {
		return mAdcode;
	}

	public void setmAdcode(String mAdcode) {
		this.mAdcode = mAdcode;
	}

	// 用于clone
	public POI getCopy() {
		// Strings are shared, since they are immutable. cpdatas gets a new array that holds the
		// same CpData objects, and mPoint is rebuilt so that moving the copy does not move the
		// original.
		POI p = new POI();

		p.mId = mId;
		p.mName = mName;
		p.mAddr = mAddr;
		p.mPhone = mPhone;
		p.custom_name = custom_name;
		p.custom_addr = custom_addr;
		p.custom_phone = custom_phone;
		p.mCityCode = mCityCode;
		p.mCityName = mCityName;
		p.mSinppet = mSinppet;

		p.mDistance = mDistance;
		p.mIconId = mIconId;
		p.mExtraIconId = mExtraIconId;
		p.curId = curId;
		p.mSrcStype = mSrcStype;
		p.mIconURL = mIconURL;
		p.mResponseTap = mResponseTap;
		p.save = save;

		p.degree = degree;
		p.mNote = mNote;
		p.mVersion = mVersion;
		p.type = type;
		p.mType = mType;
		p.mLevel = mLevel;
		p.mAdcode = mAdcode;
		if (cpdatas != null) {
			p.cpdatas = cpdatas.clone();
		}
		
		p.originTag = originTag;
		p.customTag = customTag;

		// If mPoint is null, the copy keeps the new GeoPoint from its field initializer.
		if (mPoint != null) {
			p.mPoint = new GeoPoint(mPoint.x, mPoint.y);
		}
		return p;
	}

	@Override
	public Object clone() {
		POI p = null;
		try {
			// POI implements Cloneable, so super.clone does not throw here. It copies every field
			// shallowly, the cpdatas array included, and only mPoint is then replaced.
			p = (POI) super.clone();

		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		GeoPoint point = new GeoPoint();
		point.x = p.mPoint.x;
		point.y = p.mPoint.y;
		p.mPoint = point;
		return p;
	}

	public GeoPoint getmPoint() {
		return mPoint;
	}

	/**
	 * The given GeoPoint is stored by reference. setX and setY write through it, so they also move
	 * it for any other holder of that object.
	 */
	public void setmPoint(GeoPoint mPoint) {
		this.mPoint = mPoint;
	}

	public int getmExtraIconId() {
		return this.mExtraIconId;
	}

	public void setmExtraIconId(int mExtraIconId) {
		this.mExtraIconId = mExtraIconId;
	}

	public int getmSrcStype() {
		return mSrcStype;
	}

	public void setmSrcStype(int mSrcStype) {
		this.mSrcStype = mSrcStype;
	}

	public String getmIconURL() {
		return mIconURL;
	}

	public void setmIconURL(String mIconURL) {
		this.mIconURL = mIconURL;
	}

	public boolean ismResponseTap() {
		return mResponseTap;
	}

	public void setmResponseTap(boolean mResponseTap) {
		this.mResponseTap = mResponseTap;
	}

	public int getX() {
		return mPoint.x;
	}

	public void setX(int x) {
		mPoint.x = x;
	}

	public int getCurId() {
		return curId;
	}

	public void setCurId(int curId) {
		this.curId = curId;
	}

	public int getY() {
		return mPoint.y;
	}

	public void setY(int y) {
		mPoint.y = y;
	}

	public String getmName() {
		return mName;
	}

	/**
	 * With needInitCustom true, custom_name is overwritten with the same value and any user edit
	 * is lost. With false, only mName changes.
	 */
	public void setmName(String mName, boolean needInitCustom) {
		if (needInitCustom)
			this.custom_name = mName;
		this.mName = mName;
	}

	public String getmAddr() {
		return mAddr;
	}

	public void setmAddr(String mAddr, boolean needInitCustom) {
		if (needInitCustom)
			this.custom_addr = mAddr;
		this.mAddr = mAddr;
	}

	public String getmPhone() {
		return mPhone;
	}

	public void setmPhone(String mPhone, boolean needInitCustom) {
		if (needInitCustom)
			this.custom_phone = mPhone;
		this.mPhone = mPhone;
	}

	public String getmCityCode() {
		return mCityCode;
	}

	public void setmCityCode(String mCityCode) {
		this.mCityCode = mCityCode;
	}

	public String getmCityName() {
		return mCityName;
	}

	public void setmCityName(String mCityName) {
		this.mCityName = mCityName;
	}

	public void setmNote(String mNote) {
		this.mNote = mNote;
	}

	public String getmNote() {
		return mNote;
	}

	public String getmId() {
		return mId;
	}

	public void setmId(String mId) {
		this.mId = mId;
	}

	public String getmVersion() {
		return mVersion;
	}

	public void setmVersion(String mVersion) {
		this.mVersion = mVersion;
	}

	public boolean isSave() {
		return save;
	}

	public void setSave(boolean save) {
		this.save = save;
	}

	@Override
	public String toString() {
		return mName;
	}

	/**
	 * 获得对象的唯一标示
	 */
	public String getItemKeyId() {
		// Builds the text x+y+name and passes it to ItemKey.createMD5. For example, x 100, y 200
		// and name Park give 100+200+Park. The id and address play no part, so two POIs at the
		// same point with the same name get the same key. A null name adds the text null.
		String myKeyId = "";
		myKeyId += mPoint.x + "+";
		myKeyId += mPoint.y + "+";
		myKeyId += mName;
		myKeyId = ItemKey.createMD5(myKeyId);
		return myKeyId;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		// Uses default serialization of all fields, so mPoint and every CpData entry must be
		// Serializable, or writing throws NotSerializableException.
		out.defaultWriteObject();
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		in.defaultReadObject();
	}

	public String getJsonCpData() {
		// Returns the text "null", not a Java null, when there is no data. readCpData treats that
		// text as no data, so an empty array round-trips to no change.
		if (cpdatas == null || cpdatas.length == 0) {
			return "null";
		}
		JSONArray jsoncpdatas = new JSONArray();
		for (int i = 0; i < cpdatas.length; i++) {
			JSONObject o = new JSONObject();
			CpData cpdata = cpdatas[i];
			try {
				// A JSONException skips only this entry, so the result may hold fewer entries than
				// cpdatas.
				o.put("cpid", cpdata.getCpid());
				o.put("source", cpdata.getSource());
				jsoncpdatas.put(o);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.d("save json" ,jsoncpdatas+"poi="+getmName());
		return jsoncpdatas.toString();
	}
	
	public void readCpData(String jsonCpData){
		Log.d("read json" , jsonCpData+"poi="+getmName());
		// Null, empty or "null" input returns early and leaves any existing cpdatas untouched.
		if(jsonCpData==null||jsonCpData.equals("")||jsonCpData.equals("null")){
			return;
		}
		try {
			JSONArray jsoncpdatas = new JSONArray(jsonCpData);
			// cpdatas is replaced before the loop. If an element is not an object, the exception
			// is printed and the slots from that index on stay null.
			cpdatas = new CpData[jsoncpdatas.length()];
			for (int i = 0; i < jsoncpdatas.length(); i++) {
				JSONObject o = jsoncpdatas.getJSONObject(i);
				CpData cpdata = new CpData();
				// A missing key leaves that field as new CpData() sets it.
				if (o.has("cpid"))
					cpdata.setCpid(o.getString("cpid"));
				if (o.has("source"))
					cpdata.setSource(o.getString("source"));
				cpdatas[i] = cpdata;
            }
		} catch (JSONException e) {
    		e.printStackTrace();
		}
	}
}
