/*
 * Runs the heartbeat and the settings sync, each on a new thread per call so that network I/O
 * stays off the worker looper. The heartbeat carries the token, the last measured ping and the
 * registered heart params. Messages in its reply go to the queue with an MSG_RECEIVE post; an
 * empty reply records the round trip as the next ping. Without a token, a sync is requested 5 s
 * later. The sync posts an init request and stores the returned token, tag settings and intervals,
 * then saves them to the cache directory.
 */
package com.autonavi.amessage.worker.Processor;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.autonavi.amessage.cache.Setting;
import com.autonavi.amessage.intf.IMsgProtocal;
import com.autonavi.amessage.net.AHttpClient;
import com.autonavi.amessage.protocal.MsgFormat;
import com.autonavi.amessage.queue.MsgQueue;
import com.autonavi.amessage.queue.MsgReceive;
import com.autonavi.amessage.worker.CallbackManager;
import com.autonavi.amessage.worker.MessageWorker;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类执行两种功能:
 * 1、心跳
 * 2、同步设置
 *
 */
public class HeartBeatProcessor extends AbstractProcessor {

	public HeartBeatProcessor(Context context,Setting setting,MsgQueue queue,Handler handler,IMsgProtocal protocal,CallbackManager cManager){
		super(context,setting,queue,handler,protocal,cManager);
		
	}
	
	/**
	 * Returns true as soon as the thread is started, before any network result; false only when
	 * CanSend fails.
	 */
	public boolean Send(){
		boolean res = false;
		
		if (!CanSend()) return false;
		
		new Thread() {
			public void run() {
				
				AHttpClient client = new AHttpClient(mContext);
				
				if (!mSetting.getToken().equals("")){
					MsgFormat format = new MsgFormat(MsgFormat.Format.jsonarray,MsgFormat.Compress.normal,MsgFormat.Transfer.base64);
					
					Long ping = mSetting.getPing();
					// The ping is reported once and then reset to 0, so the same measurement is
					// not sent twice.
					if (ping > 0)
					{
						mSetting.setPing(0L);
					}
					Long sendtime = System.currentTimeMillis();
					Map<String,String> param = mSetting.getHeart().HeartParams();
					if (param.size() > 0)
						Log.d("MC->"," -_^--_^");
					if (HttpSend(client,mProtocal,mProtocal.HeartBeat(mSetting.getToken(),ping,format,param),format)){
						//处理返回值
						MsgReceive[] msgs = mProtocal.Decode(client.getResponse());
						if (msgs.length > 0){
							mQueue.AddReceives(msgs);
							mHandler.obtainMessage(MessageWorker.MSG_RECEIVE).sendToTarget();
						}else
						{
							// Only a reply with no messages measures ping. Example: request at t
							// and reply at t + 180 ms stores 180.
							mSetting.setPing(System.currentTimeMillis() - sendtime);
						}
					}
				}else{
					//如果没有token，则重新同步设置
					Log.d("MC->","___^___");
					// SyncSetting(false) will act on this request because the token is empty.
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MessageWorker.MSG_SYNCSETTING), 5*1000);
				}
			}
		}.start();
		
		res = true;
		
		return res;
	}
	
	/**
	 * 同步设置，因为设置可能会随时调整
	 * @param force
	 * @return
	 */
	public boolean SyncSetting(boolean force){
		// Without force, a sync only runs when no token is held; the method returns true either
		// way.
		if (force || mSetting.getToken().equals("")){
			new Thread() {
				public void run() {
					
					AHttpClient client = new AHttpClient(mContext);
					MsgFormat format = new MsgFormat(MsgFormat.Format.jsonarray,MsgFormat.Compress.normal,MsgFormat.Transfer.normal);

					Log.d("MC->","_ _ _ _");
					if (HttpSend(client,mProtocal,mProtocal.BuildInit(format),format)){
						//处理返回值
						ReceiveInit(client.getResponse());
					}
				}
			}.start();
		}
		return true;
	}
	
	/**
	 * 判断返回值是否mc归属数据
	 * @param jo
	 * @param ac
	 * @return
	 */
	private boolean hasMCParam(JSONObject jo, String ac){
		// True only when tag is "mc" and ac equals the given value; a JSON error gives false.
		if (jo == null) return false;
		
		if (jo.has("tag")){
			try {
				if (jo.getString("tag").equals("mc")){
					if (jo.has("ac")){
						if (jo.getString("ac").equals(ac)){
							return true;
						}
					}
				}
			} catch (JSONException e) {
			}
		}
		return false;
		
	}
	
	/**
	 * Returns "" when the field is missing or cannot be read as a string.
	 */
	private String GetJSONString(JSONObject jo,String field)
	{
		String ret = "";
		try {
			if (jo.has(field)){
				ret = jo.getString(field);
			}
		} catch (JSONException e) {
		}
		return ret;
	}
	
	/**
	 * 解析json
	 */
	private void ReceiveInit(String json)
	{	

		JSONArray ja;
		try{
			// An unparsable reply is ignored and the current settings are kept.
			ja = new JSONArray(json);
		} catch(JSONException e){
			return;
		}
		
		for(int i = 0; i < ja.length(); i++)
		{
			try{
				JSONObject jo = ja.getJSONObject(i);
				if (hasMCParam(jo,"init")){
					// The token is read from "t", then from "token". If neither is present the
					// token becomes empty, and the next heartbeat requests another sync.
					if (jo.has("t")){
						mSetting.setToken(GetJSONString(jo, "t"));
					}else{
						mSetting.setToken(GetJSONString(jo, "token"));
					}
					
					// A missing setting, tag or interval throws. It is caught below and the loop
					// moves on, but the token set above stays and nothing is saved to file.
					JSONObject jsetting = jo.getJSONObject("setting");
					JSONArray tags = jsetting.getJSONArray("tag");
					mSetting.getTags().FromObj(tags);
					// The interval arrives as a string holding JSON, so it is parsed a second
					// time.
					String jintervals = jsetting.getString("interval");
					JSONObject jinterval= new JSONObject(jintervals);
					mSetting.getInterval().FromObj(jinterval);
					
					//存储
					mSetting.SaveToFile(mContext.getCacheDir().getAbsolutePath());
					
					if (!mSetting.getToken().equals("")){
						Log.d("MC->","ticket baby");
					}
					// Only the first matching init element is applied.
					break;
				}
			}catch(JSONException e){
				continue;
			}
		}
	}


}
