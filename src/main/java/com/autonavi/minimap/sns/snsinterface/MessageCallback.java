/*
 * Receives the server's replies to SNS requests, parses each JSON response by its tag and its "ac"
 * action code, and hands the result on by saving it (shared preferences, private files, tile and
 * layer caches) and by sending broadcasts. onSendingSucceed is the single entry point: it sends
 * location replies to parseLocation and everything else through a switch to the parse methods. The
 * userinfo branch depends on the action type stored earlier through setActionType, so that setter
 * has to run before the reply arrives. The context is used for preferences, files and broadcasts,
 * and personInfo supplies the uid used to build avatar URLs.
 */
package com.autonavi.minimap.sns.snsinterface;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.autonavi.amap.R;
import com.autonavi.amessage.intf.IAMessage;
import com.autonavi.amessage.worker.AMStatusHandler;
import com.autonavi.minimap.layer.cache.Layer;
import com.autonavi.minimap.layer.cache.LayerList;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.sns.cache.BaseTile;
import com.autonavi.minimap.sns.cache.TrafficTile;
import com.autonavi.minimap.sns.data.Friend;
import com.autonavi.minimap.sns.data.PersonInfo;
import com.autonavi.minimap.sns.data.TrafficTopic;
import com.autonavi.minimap.util.AgeAndConstellation;
import com.autonavi.minimap.util.ConfigerHelper;
import com.autonavi.minimap.util.DES;
import com.autonavi.minimap.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p><b>功能：</b>服务请求返回后的回调类</p>
 * 跟据返回数据的类型解析并保存数据，
 * 通过广播的形式通知相应的对象去处理。
 */
public class MessageCallback extends AMStatusHandler {

	private Context mContext;
	private PersonInfo personInfo;
	/**
	 * Action type that the userinfo reply branch reads; it stays "" until setActionType is called.
	 */
	String acType = "";
	public static final String BROADCAST_REGISTER = "com.autonavi.minimap.sns.snsinterface.REGISTER";
	/**
	 * Its "data" extra is the ArrayList of tile ids that parseTrafficTile has just cached.
	 */
	public static final String BROADCAST_PARSE_TRAFFIC_TILE_COMPLETED = "com.autonavi.minimap.sns.snsinterface.PARSE_TRAFFIC_TILE_COMPLETED";

	public static final String BROADCAST_PARSE_TILE_COMPLETED = "com.autonavi.minimap.sns.snsinterface.PARSE_TILE_COMPLETED";
	public static final String BROADCAST_PARSE_PROFILE_TILE_COMPLETED = "com.autonavi.minimap.sns.snsinterface.PARSE_PROFILE_TILE_COMPLETED";
	public static final String BROADCAST_SENDING_STATE = "com.autonavi.minimap.sns.snsinterface.SENDING_SATE";
	/**
	 * Sent once per parsed layer, carrying that layer's requested tile ids in "data" and its id in
	 * "layerid".
	 */
	public static final String BROADCAST_PARSE_LAYER_TILE_COMPLETED = "com.autonavi.minimap.sns.snsinterface.PARSE_LAYER_TILE_COMPLETED";
	public static final String BROADCAST_PARSE_SPACE_TILE_COMPLETED = "com.autonavi.minimap.sns.snsinterface.PARSE_SPACE_TILE_COMPLETED";
	/**
	 * Its "data" extra is a HashMap of friends keyed by decrypted mobile number.
	 */
	public static final String BROADCAST_PARSE_LOCATION_COMPLETED = "com.autonavi.minimap.sns.snsinterface.PARSE_LOCATION_COMPLETED";

	/**
	 * 构造方法
	 * @param context 上下文
	 * @param supportedTags 支持的tag,传递给父类
	 */
	public MessageCallback(Context context, String[] supportedTags) {
		// The parent receives the tags this handler accepts; msg.tag() in onSendingSucceed is one
		// of them.
		super(supportedTags);
		mContext = context;
		personInfo = new PersonInfo(mContext);
	}

	/**
	 * 设置动作类型
	 * 
	 * @param type
	 *            设置的类型参数
	 */
	public void setActionType(String type) {
		acType = type;
	}

	/**
	 * @see AMStatusHandler#onProcessingModuleNotExist(IAMessage)
	 */
	@Override
	public void onProcessingModuleNotExist(IAMessage msg) {
	}

	/**
	 * @see AMStatusHandler#onTtlPassed(IAMessage)
	 */
	@Override
	public void onTtlPassed(IAMessage msg) {
	}

	/**
	 * @see AMStatusHandler#onTryTooMuchTime(IAMessage)
	 */
	@Override
	public void onTryTooMuchTime(IAMessage msg) {
	}

	/**
	 * @see AMStatusHandler#onSendingSucceed(IAMessage)
	 */
	@Override
	public void onSendingSucceed(IAMessage msg) {
		// Any JSONException from this point on, including a missing required key, is caught at the
		// end of the method and only printed, so no data is saved and no broadcast is sent.
		String response = msg.response();
		Log.d("smile","response="+response);
		JSONObject jResult;
		String tag = msg.tag();
		try {
			jResult = new JSONObject(response);
			int errCode = jResult.optInt("errcode", 0);
			// A "location" reply with errcode 0 (or no errcode at all) goes straight to
			// parseLocation. For example, tag "location" with errcode 5 goes through the action
			// switch instead and therefore needs the "ac" and "desc" keys.
			if (!tag.equals("location") || errCode != 0) {
				String ac = jResult.getString("ac");
				String result = jResult.optString("result", "");
				String desc = jResult.getString("desc");
				ActionEnum action = ActionEnum.getAction(ac);
	
				switch (action) {
				case trafficlist:
					if ("succ".equalsIgnoreCase(result)) {
						parseTrafficTile(jResult);
					} else {
						Log.w("handleAMessage", desc);
					}
					break;
				case layerlist:
					if ("succ".equalsIgnoreCase(result)) {
						parseLayerTile(jResult);
					} else {
						Log.w("handleAMessage", desc);
					}
					break;
				case topics:
					if ("succ".equalsIgnoreCase(result)) {
						parseHotTopicList(jResult);
					} else {
						Log.w("handleAMessage", desc);
					}
					break;
				case friends:
					if ("succ".equalsIgnoreCase(result)) {
						parseFriends(jResult);
					} else {
						Log.w("handleAMessage", desc);
					}
					break;
				case getuserinfo: {
					// The user fields are written to the private "sso" preferences file and only
					// take effect at the commit below.
					SharedPreferences pref = mContext.getSharedPreferences("sso", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					// This branch matches only an exact "succ", unlike the case-insensitive checks
					// in the other branches. On failure nothing is written.
					if ("succ".equals(result)) {
						JSONObject data = jResult.getJSONObject("data");
						editor.putString("nick", data.getString("nick"));
						String birth = data.getString("birth");
						editor.putString("birth", birth);
						// The raw birth value is stored under "birth". "age" gets the text
						// returned by AgeAndConstellation when birth is non-empty, and the empty
						// string otherwise.
						if (!"".equals(birth) && birth != null) {
							birth = AgeAndConstellation.getAgeAndStar(birth, mContext.getResources().getString(R.string.sns_age));
						}
						editor.putString("age", birth);
	
						editor.putString("writenum", data.getString("blogcount"));
						editor.putString("cameranum", data.getString("piccount"));
						editor.putString("fansnum", data.getString("fanscount"));
						editor.putString("cityname", data.getString("cityname"));
						editor.putString("citycode", data.getString("citycode"));
						editor.putString("sign", data.getString("sign"));
						ConfigerHelper configerHelper = ConfigerHelper.getInstance(mContext);
						// The avatar URL is built from the local uid with size "m", not taken from
						// the response.
						editor.putString("imageurl", configerHelper.getAvatarUrl(personInfo.getUid(), "m"));
						try {
							// A non-numeric sex is printed and skipped; the other fields are still
							// committed.
							editor.putInt("sex", Integer.parseInt(data.getString("sex")));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						editor.commit();// 必须提交
					}
					break;
				}
				case userinfo:
					// This branch ignores the response body and only refreshes the avatar URL when
					// the stored action type maps to info.
					switch (ActionEnum.getAction(acType)) {
					case info:
						ConfigerHelper configerHelper =  ConfigerHelper.getInstance(mContext);
						String mImageUrl = configerHelper.getAvatarUrl(personInfo.getUid(),"m");
						personInfo.setIconUrl(mImageUrl);
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
			} else {
				parseLocation(jResult.optJSONArray("data"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 解析路况tile数据，放入缓存并广播解析完成的tile id列表
	 * @param jResult 返回结果
	 * @throws JSONException
	 */
	public void parseTrafficTile(JSONObject jResult) throws JSONException {
		// Tiles with the same tileid are merged into one TrafficTile through tileList, even across
		// different data entries. For example, tile "a" with two topics in data[0] and one topic
		// in data[1] becomes a single tile with three topics.
		JSONArray dataNode = jResult.getJSONArray("data");
		int count = dataNode.length();
		ArrayList<String> list = new ArrayList<String>();
		JSONObject obj;
		JSONArray tilesNode;
		JSONObject tileNode;
		JSONArray topicsNode;
		int tilesCount;
		BaseTile baseTile;
		HashMap<String, BaseTile> tileList = new HashMap<String, BaseTile>();
		for (int i = 0; i < count; i++) {
			obj = dataNode.getJSONObject(i);
			tilesNode = obj.getJSONArray("tile");
			tilesCount = tilesNode.length();
			for (int j = 0; j < tilesCount; j++) {
				tileNode = tilesNode.getJSONObject(j);
				String tileId = tileNode.getString("tileid");
				baseTile = tileList.get(tileId);
				if (null == baseTile) {
					baseTile = new TrafficTile(tileId);
					tileList.put(tileId, baseTile);
				}
				try {
					// If a topic is missing a required key, the topics already added to this tile
					// are kept, the rest of its topics are dropped, and parsing moves on to the
					// next tile.
					topicsNode = tileNode.getJSONArray("topic");
					int topicsCount = topicsNode.length();
					for (int k = 0; k < topicsCount; k++) {
						JSONObject o = topicsNode.getJSONObject(k);
						TrafficTopic topic = new TrafficTopic();
						topic.setAddress(o.getString("address"));
						topic.setPicUrl(o.optString("picurl"));
						topic.setX(o.getInt("x"));
						topic.setY(o.getInt("y"));
						topic.setDeltaSeconds(o.getInt("deltatime"));
						topic.setCreateTime(o.getLong("time"));
						topic.setTitle(o.getString("title"));
						topic.setLayerId(o.getInt("layer"));
						topic.setLayerTag(o.getInt("layertag"));
						topic.setDirection(o.getInt("direct"));
						topic.setWay(o.getInt("way"));

						JSONArray ids = o.optJSONArray("uids");
						if (ids != null) {
							for (int l = 0, len = ids.length(); l < len; l++) {
								// Each uid is stored at its own array index.
								topic.addUids(l, ids.getString(l));
							}
						}
						// polycount defaults to 1. tagid, local and isphysic are read only when it
						// is above 1, so a topic with polycount 3 and no tagid ends this tile's
						// topic loop.
						topic.setPolyCount(o.optInt("polycount", 1));
						if (topic.getPolyCount() > 1) {
							topic.setTagId(o.getInt("tagid"));
							topic.setLocal(o.getInt("local"));
							topic.setIsPhysic(o.getInt("isphysic"));
						}
						// 设置位置名称
						JSONObject around = o.optJSONObject("around");
						if (around != null) {
							topic.setAroundName(around.getString("name"));
						}
						// 昵称
						topic.setNickName(o.optString("nick"));

						topic.setTileId(tileId);
						baseTile.getTopicList().add(topic);
					}
				} catch (JSONException e) {
					// 话题数据不完整时跳过该tile剩余的话题
					continue;
				}
			}
		}

		// Every merged tile goes into the TrafficTile cache and is stamped with the current time.
		// The broadcast below is sent only if at least one tile was parsed.
		for (String key : tileList.keySet()) {
			baseTile = tileList.get(key);
			TrafficTile.addToCacheList(key, baseTile);
			list.add(key);
			baseTile.setLastActiveTime(System.currentTimeMillis());
		}
		if (list.size() > 0) {
			Intent messageRegister = new Intent(BROADCAST_PARSE_TRAFFIC_TILE_COMPLETED);
			messageRegister.putExtra("data", list);
			mContext.sendBroadcast(messageRegister);
		}
	}
	
	/**
	 * 解析图层数据，更新图层列表并广播每个图层的解析结果
	 * @param jResult 返回结果
	 * @throws JSONException
	 */
	public void parseLayerTile(JSONObject jResult) throws JSONException {
		// With no data array the method returns without any broadcast.
		JSONArray dataNode = jResult.optJSONArray("data");
		if (dataNode == null) 
			return;
		int count = dataNode.length();
		for (int i = 0; i < count; i++) {
			Layer layer = null;
			// An existing Layer with the same layerid is parsed again in place; otherwise a new
			// one is built from the JSON entry.
			layer = LayerList.mLayerMap.get(dataNode.getJSONObject(i).getInt("layerid"));
			if (layer == null) {
				layer = new Layer(dataNode.getJSONObject(i));
			} else {
				layer.parse(dataNode.getJSONObject(i));
			}
			// The layer is stored under its own mLayerId, and each layer gets its own broadcast.
			LayerList.mLayerMap.put(layer.mLayerId, layer);
			Intent messageRegister = new Intent(BROADCAST_PARSE_LAYER_TILE_COMPLETED);
			messageRegister.putExtra("data", layer.mRequestedTileIds);
			messageRegister.putExtra("layerid", layer.mLayerId);
			mContext.sendBroadcast(messageRegister);
		}
	}
	
	/**
	 * 解析热门话题列表，并序列化写入文件
	 * @param jResult 返回结果
	 * @throws JSONException
	 */
	private void parseHotTopicList(JSONObject jResult) throws JSONException {
		// All tags are parsed before the file is opened, so a JSONException leaves the previous
		// hottopic.txt untouched.
		JSONArray dataNode = jResult.getJSONArray("data");
		int datalen = dataNode.length();
		ArrayList<String> hotTopicList = new ArrayList<String>(datalen);
		for (int i = 0; i < datalen; i++) {
			JSONObject data = dataNode.getJSONObject(i);
			String tag = data.getString("tag");
			hotTopicList.add(tag);
		}
		try {
			// MODE_PRIVATE without append replaces the file's contents with the serialized list on
			// every successful reply.
			FileOutputStream fost = mContext.openFileOutput("hottopic.txt", Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fost);
			os.writeObject(hotTopicList);
			os.flush();
			os.close();
			fost.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 解析好友列表，并序列化写入文件
	 * @param jResult 返回结果
	 * @throws JSONException
	 */
	private void parseFriends(JSONObject jResult) throws JSONException {
		Friend friend;
		// A friend missing uid, nick, photourl or isfriends aborts the whole list, and friends.txt
		// is not rewritten.
		JSONArray dataNode = jResult.getJSONArray("data");
		int datalen = dataNode.length();
		ArrayList<Friend> friendList = new ArrayList<Friend>(datalen);
		for (int i = 0; i < datalen; i++) {
			JSONObject data = dataNode.getJSONObject(i);
			String uid = data.getString("uid");
			String nick = data.getString("nick");
			String photo = data.getString("photourl");
			int friendType = data.getInt("isfriends");
			friend = new Friend(uid, nick, photo, friendType);
			friendList.add(friend);
		}

		try {
			// The friend list is serialized over any earlier friends.txt.
			FileOutputStream fost = mContext.openFileOutput("friends.txt", Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fost);
			os.writeObject(friendList);
			os.flush();
			os.close();
			fost.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 解析地图上好友位置信息
	 * 
	 * @param array
	 *            返回结果中的好友数据
	 */
	private void parseLocation(JSONArray array) {
		if (array == null) {
			return;
		}
		int len = array.length();
		JSONObject json = null;
		Log.i("share", "callback = " + array.toString());
		HashMap<String, com.autonavi.minimap.group.cache.Friend> pMap = new HashMap<String, com.autonavi.minimap.group.cache.Friend>();

		// Each entry has its own try, so a bad entry, for example one lacking "mobile2", is
		// printed and skipped while the rest are still collected.
		for (int i = 0; i < len; i++) {
			try {
				json = array.getJSONObject(i);
				String uid = json.optString("uid");
				String nickName = json.optString("nick");
				DES des = DES.getInstance(mContext.getString(R.string.sso_key));
				// The DES instance is keyed with the sso_key string resource, and the decrypted
				// value becomes the map key.
				String mobile = des.decrypt(json.getString("mobile2")); // 解密手机号
				GeoPoint geoPoint = new GeoPoint(-1, -1);
				// A missing x or y becomes 0, overwriting the -1 the point was built with.
				geoPoint.x = json.optInt("x");
				geoPoint.y = json.optInt("y");
				// The time and address arrive URL-encoded and are decoded as UTF-8.
				String lastTime = URLDecoder.decode(json.optString("lasttime"),"UTF-8");
				String addr = URLDecoder.decode(json.optString("address"),"UTF-8");
				int status = json.optInt("status");
				// A missing rule defaults to 0 and a missing invisible flag to 1.
				int rule = json.optInt("rule", 0);
				int invisible = json.optInt("invisible", 1);
				com.autonavi.minimap.group.cache.Friend friend = new com.autonavi.minimap.group.cache.Friend("", mobile, nickName, uid, "", 1, 0, 1,
										geoPoint, lastTime, addr, status);
				friend.mIsInvisible = invisible;
				friend.mSharingRule = rule;
				// Two entries with the same decrypted mobile number keep only the later one.
				pMap.put(mobile, friend);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The broadcast is sent even when every entry failed and the map is empty, and setPackage
		// keeps it within this app's package.
		Intent messageRegister = new Intent(BROADCAST_PARSE_LOCATION_COMPLETED);
		messageRegister.setPackage(mContext.getPackageName());
		messageRegister.putExtra("data", pMap);
		mContext.sendBroadcast(messageRegister);
	}
}
