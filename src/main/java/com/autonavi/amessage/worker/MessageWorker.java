/*
 * Coordinates message sending. The constructor loads settings and the cached queue from the app's
 * cache directory, then starts a worker thread that owns a Looper-backed Handler. Public methods
 * run on the caller's thread. They either change the shared Setting and MsgQueue directly or post
 * what-codes to that Handler, which hands the work to four processors built on the worker thread.
 * Until that thread has run, mHandler is null, so posting methods skip the post. The handler
 * reschedules itself: batch sends every 10 seconds and heartbeats at a device-derived interval,
 * until MSG_QUIT stops the loop.
 */
package com.autonavi.amessage.worker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.autonavi.amessage.cache.FileCache;
import com.autonavi.amessage.cache.Setting;
import com.autonavi.amessage.intf.IAMessage;
import com.autonavi.amessage.intf.IHeartParam;
import com.autonavi.amessage.intf.IMsgProtocal;
import com.autonavi.amessage.intf.IUniqueCallback;
import com.autonavi.amessage.msg.UniqueMessage;
import com.autonavi.amessage.protocal.MsgProtocal108;
import com.autonavi.amessage.queue.MsgQueue;
import com.autonavi.amessage.queue.MsgSend;
import com.autonavi.amessage.util.Device;
import com.autonavi.amessage.worker.Processor.HeartBeatProcessor;
import com.autonavi.amessage.worker.Processor.InstantProcessor;
import com.autonavi.amessage.worker.Processor.NormalProcessor;
import com.autonavi.amessage.worker.Processor.UniqueProcessor;

/**
 * 消息的总控
 */
public class MessageWorker {
	
	/**
	 * Shared by caller threads, the worker handler and the processors' background threads; loaded
	 * from the cache file in the constructor.
	 */
	private Setting mSetting = null;

	private MessageThread mMessageThread = null;
	
	/**
	 * Assigned on the worker thread inside run(), so it is null for a short time after
	 * construction; every caller checks it before posting.
	 */
	private Handler mHandler;
	private Context mContext;
	
	private MsgQueue mQueue;
	private IMsgProtocal mProtocal;
	
	private InstantProcessor mInstantProcessor;
	private NormalProcessor mProcessor;
	private HeartBeatProcessor mHeartBeatProcessor;
	private UniqueProcessor mUniqueProcessor;
	private CallbackManager mCallbackManager;
	
	/**
	 * What-codes handled by the worker handler; any other what value is looked up as a
	 * unique-message id in the default branch.
	 */
	public static final int MSG_SEND = 1;			//正常发送
	public static final int MSG_SENDNOW = 2;		//立即发送
	public static final int MSG_RECEIVE = 3;		//消息接收
	public static final int MSG_HEAT = 4;			//启动心跳
	public static final int MSG_SYNCSETTING = 5;	//同步
	public static final int MSG_SENDFAIL = 6;		//发送失败
	public static final int MSG_QUIT = 7;			//退出
	
	public MessageWorker(Context context){
		mContext = context;
		mQueue =  new MsgQueue(context);
		mProtocal = new MsgProtocal108();
		mSetting = new Setting();
		mSetting.LoadFromFile(mContext.getCacheDir().getAbsolutePath());
		FileCache.LoadCache(mQueue,mSetting,mContext.getCacheDir().getAbsolutePath());
		mCallbackManager = new CallbackManager(mQueue,mSetting);
		
		// Started last so the queue, settings and callback manager exist before the thread reads
		// them.
		mMessageThread = new MessageThread();
		mMessageThread.start();		
	}
	
	public void setDebugMode(boolean debug)
	{
		mSetting.debug = debug;
	}
	
	/**
	 * 根据频率控制决定是否发送
	 */
	private boolean testAllowSend(String tag)
	{
		// An invalid tag is rejected outright, before any frequency check.
		if (!mSetting.getTags().getValid(tag))
			return false;
		
		Long lastsendtime = mSetting.getLastSendTime(tag);
		// A last send time of zero or less means the tag has never sent: the time is recorded and
		// the message allowed.
		if (lastsendtime <= 0){
			mSetting.setLastSend(tag);
			return true;
		}
		
		// Frequency is in seconds. Example: frequency 60 and last send 30 s ago gives 30000 ≤
		// 60000, so it is rejected; 61 s ago it passes and the timestamp is updated. A frequency
		// of zero or less always allows and leaves the timestamp unchanged.
		int Frenquncy = mSetting.getTags().getFrequency(tag);
		if (Frenquncy > 0){
			if (System.currentTimeMillis() - lastsendtime > Frenquncy*1000){
				
				mSetting.setLastSend(tag);
				return true;
			}else{
				return false;
			}
		}else{
			return true;
		}
		
	}
	
	/**
	 * 发送消息时先要判断是否有立即发送的权限
	 */
	private boolean AllowSendInstant(String tag)
	{
		return mSetting.getTags().getInstant(tag);
	}
	
	/**
	 * Returns false only when the tag is rejected by testAllowSend. Otherwise the message is
	 * either dispatched at once or queued for the next MSG_SEND batch.
	 */
	public boolean Send(String tag,IAMessage AMessage){
		if (!testAllowSend(tag))
			return false;
		
		if (AllowSendInstant(tag)){
			// Before the worker thread has its handler, an instant message waits in the queue.
			if (!SendNow(AMessage))
				mQueue.addSend(AMessage);
		}else
		{
			mQueue.addSend(AMessage);
		}
		return true;
	}
	
	/**
	 * Registers the message as an instant send and posts the resulting MsgSend as the message
	 * object; the handler passes it to InstantProcessor. Returns false while the worker handler
	 * does not yet exist.
	 */
	private boolean SendNow(IAMessage AMessage){
		if (mHandler == null) return false;
		MsgSend sender = mQueue.addInstantSend(AMessage);
		Message msg = mHandler.obtainMessage(MSG_SENDNOW, 0,0, sender);
		msg.sendToTarget();
		return true;
	}
	
	private void RemoveMessage(int msgid){
		if (mHandler != null){
			mHandler.removeMessages(msgid);
		}
	}
	
	public void RegisterUnique(String tag,IUniqueCallback callback){
		mSetting.getUnique().AddUnique(tag, callback);
	}
	
	public void unRegisterUnique(String tag){
		// Clears any delayed message already scheduled under the tag's id, so a pending unique
		// send does not fire after unregistering.
		int messageid = mSetting.getUnique().RemoveUnique(tag);
		RemoveMessage(messageid);
	}
	
	public void RegisterHeart(IHeartParam callback)
	{
		mSetting.getHeart().addParam(callback);
	}
	
	public void unRegisterHeart(IHeartParam callback)
	{
		mSetting.getHeart().removeParam(callback);
	}
	
	/**
	 * Debounces per tag: each call cancels the pending message with the same what and schedules a
	 * new one, so only the last object within the delay is sent. Example: second = 5 gives 5000 ms
	 * when AllowSendUnique is true, otherwise 20000 ms. A what of zero or less means the tag is
	 * not registered, and nothing happens.
	 */
	public void SendUnique(String tag,int second,Object object)
	{
		int what = mSetting.getUnique().getWhat(tag);
		if (what > 0){
			RemoveMessage(what);
			if (mHandler != null){
				if (mSetting.getTags().AllowSendUnique(tag))
					mHandler.sendMessageDelayed(mHandler.obtainMessage(what,0,0,object),second*1000);
				else
					mHandler.sendMessageDelayed(mHandler.obtainMessage(what,0,0,object),second*1000*4);
			}
		}
	}
	
	public void addStatusHandler(AMStatusHandler handler){
		mCallbackManager.addHandler(handler);
	}
	
	public void removeStatusHandler(AMStatusHandler handler){
		mCallbackManager.removeHandler(handler);
	}
	
	/**
	 * 设置服务器地址，如果和原来的地址不一致
	 * @param url
	 */
	public void setServerURL(String url){
		// The comparison ignores case, so a case-only change keeps the token. A real change clears
		// the token, so the next sync fetches a new one.
		if (!mSetting.getServerURL().equalsIgnoreCase(url))
		{
			mSetting.setServerURL(url);
			mSetting.setToken("");
		}
		// Posted even when the URL is unchanged; SyncSetting(false) only contacts the server when
		// the token is empty.
		if (mHandler != null){
			mHandler.sendMessage(mHandler.obtainMessage(MSG_SYNCSETTING));
		}
	}
	
	/**
	 * MSG_QUIT is handled after messages already queued before it. The callback manager is stopped
	 * at once, on the caller's thread.
	 */
	public void Quit(){
		if (mHandler != null){
			mHandler.sendMessage(mHandler.obtainMessage(MSG_QUIT));
		}
		mCallbackManager.Quit();
	}
	
	public void Resume(){
		mSetting.Resume();
	}
	
	public void Pause()	{
		mSetting.Pause();
	}

	
	private class MessageThread extends Thread{
		
		/**
		 * 根据message获取一组消息ID
		 */
		public Long[] LoadIdsFromMessage(Message msg){
			Long[] ids;
			try{
				if (msg.obj != null)
					ids = (Long[])msg.obj;
				else
					ids = new Long[0];
			}catch(Exception e){
				ids = new Long[0];
			}
			return ids;
		}
		
		/**
		 * Returns null when obj is absent or is not a MsgSend; InstantProcessor.Send returns false
		 * for null.
		 */
		public MsgSend LoadSendFromMessage(Message msg){
			MsgSend sender;
			try{
				if (msg.obj != null)
					sender = (MsgSend)msg.obj;
				else
					sender = null;
			}catch(Exception e){
				sender = null;
			}
			return sender;
		}

		public void run(){
			// Prepared before the Handler is created, so the handler binds to this thread's
			// looper.
			Looper.prepare();
			
			mHandler = new Handler(){
				public void handleMessage(Message msg) { 
					switch(msg.what){
					case MSG_SEND:{
						
						// Reposted before the work, so the 10-second batch cycle continues on
						// every pass.
						sendMessageDelayed(obtainMessage(MSG_SEND),10*1000);
						
						mProcessor.clearNotified();
						mProcessor.Send();
						break;}
					case MSG_SENDNOW:
						MsgSend sender = LoadSendFromMessage(msg);
						mInstantProcessor.Send(sender);
						break;
					// Posted by HeartBeatProcessor after it adds received messages to the queue; a
					// missing obj yields an empty id array.
					case MSG_RECEIVE:
						Long[] rids = LoadIdsFromMessage(msg);
						mProcessor.Receive(rids);
						mCallbackManager.doCallback();
						break;
					case MSG_HEAT:
					{
						// The interval is recomputed on every beat, so setting or device changes
						// apply to the next one. While paused, the beat keeps rescheduling and
						// only the network send is skipped.
						int intval = Device.getHeartBeatInteval(mContext,mSetting);
						
						sendMessageDelayed(obtainMessage(MSG_HEAT),intval * 1000);
						
						if (!mSetting.isPause())
						{
							mHeartBeatProcessor.Send();
						}
					}
						break;
					case MSG_SYNCSETTING:
						mHeartBeatProcessor.SyncSetting(false);
						break;
					case MSG_SENDFAIL:
						Long[] ids = LoadIdsFromMessage(msg);
						mProcessor.Fail(ids);
						mCallbackManager.doCallback();
						break;
					case MSG_QUIT:
						Looper.myLooper().quit();
						break;
					default:
					{
						// A what with no registered unique callback is dropped.
						UniqueMessage uMessage = mSetting.getUnique().getCallBack(msg.what);
						if (uMessage != null){
							mUniqueProcessor.Send(uMessage,msg.obj);
						}
					}
						break;
					}
				}
			};
			
			// Built after mHandler exists because the processors post back to it. They are created
			// before Looper.loop, so no message is handled before these fields are set.
			mProcessor = new NormalProcessor(mContext,mSetting,mQueue,mHandler,mProtocal,mCallbackManager);
			mHeartBeatProcessor = new HeartBeatProcessor(mContext,mSetting,mQueue,mHandler,mProtocal,mCallbackManager);
			mInstantProcessor = new InstantProcessor(mContext,mSetting,mQueue,mHandler,mProtocal,mCallbackManager);
			mUniqueProcessor = new UniqueProcessor(mContext,mSetting,mQueue,mHandler,mProtocal,mCallbackManager);
			
			// Initial schedule: first batch at 10 s, settings sync at 20 s, first heartbeat after
			// one device interval.
			mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SEND), 10*1000);
			mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SYNCSETTING), 20*1000);
			int intval = Device.getHeartBeatInteval(mContext, mSetting);
			mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_HEAT), intval * 1000);
			
			Looper.loop();
		}
	}

}
