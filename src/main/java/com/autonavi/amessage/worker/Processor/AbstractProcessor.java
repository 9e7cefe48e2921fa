/*
 * Base for the processors. It keeps the references handed in by MessageWorker and builds the HTTP
 * form posts they send. Each HttpSend overload encodes a payload and puts it in a parameter map
 * under ver, msg, p and, when a token is set, t. It then posts the map to the configured server
 * URL, except unique tags with a direct URL. The boolean result is what Post or PostFile reports.
 * The response stays on the client for the caller to decode. CanSend gates every network attempt
 * on a configured URL and available network.
 */
package com.autonavi.amessage.worker.Processor;

import android.content.Context;
import android.os.Handler;

import com.autonavi.amessage.cache.Setting;
import com.autonavi.amessage.intf.IAMessage;
import com.autonavi.amessage.intf.IMsgProtocal;
import com.autonavi.amessage.msg.UniqueMessage;
import com.autonavi.amessage.net.AHttpClient;
import com.autonavi.amessage.protocal.MsgFormat;
import com.autonavi.amessage.queue.MsgQueue;
import com.autonavi.amessage.queue.MsgSend;
import com.autonavi.amessage.util.Device;
import com.autonavi.amessage.worker.CallbackManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 协议数据生成和Get,Post操作等
 *
 */
public abstract class AbstractProcessor {
	protected MsgQueue mQueue = null;
	protected Handler mHandler = null;
	protected IMsgProtocal mProtocal = null;
	protected Context mContext = null;
	protected CallbackManager mCallbackManager = null;
	protected Setting mSetting = null;
	
	public AbstractProcessor(Context context,Setting setting,MsgQueue queue,Handler handler,IMsgProtocal protocal,CallbackManager cManager){
		mContext = context;
		mQueue = queue;
		mHandler = handler;
		mProtocal = protocal;
		mSetting = setting;
		mCallbackManager = cManager;
	}
	
	/**
	 * 发送一组消息
	 */
	public boolean HttpSend(AHttpClient client,IMsgProtocal protocal,MsgQueue queue,Long[] ids)
	{
		boolean res = false;
		// A single id goes through the per-message overload so that a file message can be posted
		// with its file. If that id is not found in the queue, the result is false.
		if (ids.length == 1){
			MsgSend send = mQueue.getMessageSend(ids[0]);
			if (send != null)
			{	
				res = HttpSend(client,protocal,ids[0],send);
			}
		}else
		{
			//生成报文
			String body = mProtocal.Encode(mQueue, ids, Setting.DefaultFormat);
			
			/*
			 * 发送网络操作
			 */
			
			String ver = mProtocal.getVersion();
			Map<String, String> param = new HashMap<String, String>();
			param.put("ver", ver);
			param.put("msg", body);
			param.put("p", Setting.DefaultFormat.TotStr());
			if (mSetting.getToken() != "") param.put("t", mSetting.getToken());
			res = client.Post(mSetting.getServerURL(), param);
		}
		return res;
	}
	
	/**
	 * The id is passed to Encode with the sender; InstantProcessor passes the sender's CreateTime
	 * here. Text messages are posted as a form; other messages are posted together with the file
	 * named by FileName().
	 */
	public boolean HttpSend(AHttpClient client,IMsgProtocal protocal,Long id,MsgSend sender){
		boolean res = false;
		
		if (sender != null){ 
			//生成报文
			String body = mProtocal.Encode(id, sender, Setting.DefaultFormat);
			
			/*
			 * 发送网络操作
			 */
			
			String ver = mProtocal.getVersion();
			Map<String, String> param = new HashMap<String, String>();
			param.put("ver", ver);
			param.put("msg", body);
			param.put("p", Setting.DefaultFormat.TotStr());
			if (mSetting.getToken() != "") param.put("t", mSetting.getToken());
			if (sender.AMessage.isText()){
				res = client.Post(mSetting.getServerURL(), param);
			}else{
				res = client.PostFile(mSetting.getServerURL(), param,sender.AMessage.FileName());
			}
		}
		
		return res;
	}
	
	public boolean HttpSend(AHttpClient client,IMsgProtocal protocal,IAMessage amessage){
		boolean res = false;
		
		if (amessage != null){ 
			// Encodes the message directly, without looking it up in the queue.
			String body = mProtocal.Encode(amessage, Setting.DefaultFormat);
			
			String ver = mProtocal.getVersion();
			Map<String, String> param = new HashMap<String, String>();
			param.put("ver", ver);
			param.put("msg", body);
			param.put("p", Setting.DefaultFormat.TotStr());
			if (mSetting.getToken() != "") param.put("t", mSetting.getToken());
			if (amessage.isText()){
				res = client.Post(mSetting.getServerURL(), param);
			}else{
				res = client.PostFile(mSetting.getServerURL(), param,amessage.FileName());
			}
		}
		
		return res;
	}
	
	/**
	 * 发送数据,包括bind和unbind和初始化操作
	 */
	public boolean HttpSend(AHttpClient client,IMsgProtocal protocal,String body,MsgFormat format){
		boolean res = false;
		
		// The body is built by the caller, for example a heartbeat or init request. An empty body
		// returns false without any network call. The caller's format is used here instead of the
		// default one.
		if (!body.equals(""))
		{
			String ver = mProtocal.getVersion();
			Map<String, String> param = new HashMap<String, String>();
			param.put("ver", ver);
			param.put("msg", body);
			param.put("p", format.TotStr());
			if (mSetting.getToken() != "") param.put("t", mSetting.getToken());

			res = client.Post(mSetting.getServerURL(), param);
		}
		
		return res;
	}
	
	public boolean HttpSend(AHttpClient client,IMsgProtocal protocal,UniqueMessage uMessage,String ac,Object object){
		boolean res = false;
		
		if (uMessage != null)
		{ 
			String body = ac;
			Map<String,String> param = new HashMap<String,String>();
			// A tag without a direct URL has ac encoded and posted to the server like other
			// messages. A tag with a direct URL gets the raw ac posted to that URL, under the
			// tag's direct param key or "body" when the key is empty, with no ver, p or t fields.
			if (mSetting.getTags().getDirectURL(uMessage.getTag()).equals("")){
				body = mProtocal.Encode(uMessage.getTag(), body, Setting.DefaultFormat);
				String ver = mProtocal.getVersion();
				param.put("ver", ver);
				param.put("msg", body);
				param.put("p", Setting.DefaultFormat.TotStr());
				if (mSetting.getToken() != "") param.put("t", mSetting.getToken());
				res = client.Post(mSetting.getServerURL(), param);
			}else
			{
				String key = mSetting.getTags().getDirectParam(uMessage.getTag());
				if (key.equals("")){
					param.put("body", body);
				}else{
					param.put(key, body);	
				}
				res = client.Post(mSetting.getTags().getDirectURL(uMessage.getTag()), param); 
			}
			
		}
		
		return res;
	}

	
	protected boolean CanSend(){
		// An empty server URL blocks sending before the network check runs.
		if (mSetting.getServerURL().equals(""))
			return false;
		else
			return Device.HaveNetWork(mContext);
	}
}
