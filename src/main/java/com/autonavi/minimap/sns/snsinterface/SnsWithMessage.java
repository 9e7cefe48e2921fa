/*
 * Process-wide singleton around one AMClient, whose server URL comes from the Amc_Url_Key config
 * entry. Each query builds a JSON body holding ac, the uid and token read from a fresh PersonInfo,
 * and the tile ids, then sends it as text under the traffic or layer tag. quit drops the instance,
 * so the next getInstance creates a new client.
 */
package com.autonavi.minimap.sns.snsinterface;

import android.content.Context;

import com.autonavi.amessage.AMClient;
import com.autonavi.amessage.worker.AMStatusHandler;
import com.autonavi.minimap.sns.data.PersonInfo;
import com.autonavi.minimap.util.ConfigerHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过消息通道查询交通互动与图层的话题: 查询以文本消息发出(tag为traffic或layer),
 * 结果由注册的回调(TrafficCallback, LayerCallback)解析
 */
public class SnsWithMessage {
	public static final String TAG_TRAFFIC = "traffic";
	public static final String TAG_LAYER = "layer";

	private static SnsWithMessage instance = null;

	private Context mContext;
	private AMClient mClient;

	private SnsWithMessage(Context context) {
		// Only the application context is kept, so the singleton holds no reference to the context
		// it was given.
		mContext = context.getApplicationContext();
		mClient = AMClient.createClient(mContext);
		mClient.setServerURL(ConfigerHelper.getInstance(mContext).getKeyValue(ConfigerHelper.Amc_Url_Key));
	}

	public static synchronized SnsWithMessage getInstance(Context context) {
		if (instance == null) {
			instance = new SnsWithMessage(context);
		}
		return instance;
	}

	/** 消息通道已关闭, 下次使用时重新建立 */
	public static synchronized void quit() {
		instance = null;
	}

	/**
	 * This and setLayerCallback both hand their handler to the same setStatusHandler of the one
	 * client.
	 */
	public void setTrafficCallback(AMStatusHandler callback) {
		mClient.setStatusHandler(callback);
	}

	public void setLayerCallback(AMStatusHandler callback) {
		mClient.setStatusHandler(callback);
	}

	/**
	 * @param tileIds 要查询的tile
	 * @param dataLayerIds 交通互动的类型, 以|分隔
	 */
	public void queryTrafficTopic(ArrayList<String> tileIds, String dataLayerIds) {
		try {
			JSONObject body = query("trafficlist", tileIds);
			body.put("layers", dataLayerIds);
			mClient.sendText(TAG_TRAFFIC, body.toString());
		} catch (JSONException e) {
		}
	}

	/**
	 * Sends one layer message per tile-id list, and an empty outer list sends nothing. A
	 * JSONException stops the loop, so the later lists are not sent.
	 */
	public void queryLayerList(List<ArrayList<String>> tileIdLists, String layerId) {
		try {
			for (ArrayList<String> tileIds : tileIdLists) {
				JSONObject body = query("layerlist", tileIds);
				body.put("layerid", layerId);
				mClient.sendText(TAG_LAYER, body.toString());
			}
		} catch (JSONException e) {
		}
	}

	private JSONObject query(String ac, ArrayList<String> tileIds) throws JSONException {
		PersonInfo person = new PersonInfo(mContext);
		JSONObject body = new JSONObject();
		body.put("ac", ac);
		body.put("uid", person.getUid());
		body.put("token", person.getToken());
		body.put("tileids", new JSONArray(tileIds));
		return body;
	}
}
