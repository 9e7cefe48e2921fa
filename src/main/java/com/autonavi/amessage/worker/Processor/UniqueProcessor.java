/*
 * Sends tag-specific unique messages whose parameters come from a registered IUniqueCallback. Each
 * one goes either straight over HTTP or into the ordinary send queue. Send asks LoadParams for one
 * or several parameter strings. It then either submits each string to a three-thread pool through
 * sendSingle or, when the tag may not be sent directly, replaces the tag's queued entries with
 * TextMessages. sendCount tracks direct sends in flight across pool threads, and notifySending
 * reports 1 when one starts, 2 when the last one finishes and 0 when sending is refused.
 */
package com.autonavi.amessage.worker.Processor;

import android.content.Context;
import android.os.Handler;

import com.autonavi.amessage.cache.Setting;
import com.autonavi.amessage.intf.IMsgProtocal;
import com.autonavi.amessage.intf.IUniqueCallback;
import com.autonavi.amessage.msg.TextMessage;
import com.autonavi.amessage.msg.UniqueMessage;
import com.autonavi.amessage.net.AHttpClient;
import com.autonavi.amessage.queue.MsgQueue;
import com.autonavi.amessage.queue.MsgReceive;
import com.autonavi.amessage.worker.CallbackManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UniqueProcessor extends AbstractProcessor
{
    /**
     * Caps concurrent direct sends at three; further submissions wait in the pool's queue.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(3);

	public UniqueProcessor(Context context, Setting setting, MsgQueue queue, Handler handler, IMsgProtocal protocal, CallbackManager callbakmananger)
	{
		super(context, setting, queue, handler, protocal, callbakmananger);
	}

	
	/**
	 * The counter is raised and notifySending(1) posted on the caller's thread before submission.
	 * The decrement at the end of the task therefore always pairs with it, even when HttpSend
	 * fails.
	 */
	private void sendSingle(final UniqueMessage uniqueMessage, final String param, final Object obj) 
	{
		synchronized (this) { sendCount = sendCount + 1; }
		mSetting.getUnique().notifySending(1);
		executorService.submit(new Runnable() 
		{
            public void run() 
			{        
            	AHttpClient Post = new AHttpClient(mContext);
				if(HttpSend(Post, mProtocal, uniqueMessage, param, obj))
				{
					// With no direct URL configured for the tag, the reply is decoded by the
					// protocol and only the first receive's response reaches the callback. With a
					// direct URL, the raw response body is passed instead. Exceptions thrown by
					// the callback are swallowed.
					if(mSetting.getTags().getDirectURL(uniqueMessage.getTag()).equals(""))
					{
						MsgReceive[] receives = mProtocal.Decode(Post.getResponse());
						if(receives.length > 0) {
							try {
								uniqueMessage.getCallBack().Callback(receives[0].getResponse());
							} catch (Exception err) {}
						}
					}
					else
					{
						try {
							uniqueMessage.getCallBack().Callback(Post.getResponse());
						} catch (Exception err) {}
					}
				}
				boolean lb_done;
				// Both updates run under the processor lock. notifySending(2) fires only when the
				// count drops to zero or below; for example, three sends in flight produce a
				// single notification after the third one finishes.
				synchronized (UniqueProcessor.this) { sendCount = sendCount - 1; lb_done = sendCount <= 0; }
				if (lb_done)
				{
					mSetting.getUnique().notifySending(2);
				}
			}
        });  
	}
	
	
	/**
	 * A multi callback supplies an array; otherwise the single parameter is wrapped in a
	 * one-element array. Any exception yields an empty array, so Send then sends and queues
	 * nothing for that tag.
	 */
	public static String[] LoadParams(Setting setting, String tag, Object obj)
	{
		String[] lss_params;
		try
		{
			IUniqueCallback uc = setting.getUnique().getMessage(tag);
			if (uc.isMulti()) {
				lss_params = uc.AskParams(obj);
			} else {
				String ls_param = uc.AskParam(obj);
				lss_params = new String[1];
				lss_params[0] = ls_param;
			}
		}
		catch(Exception e)
		{
			lss_params = new String[0];
		}
		return lss_params;
	}
	
	private int sendCount = 0;
	/**
	 * Returns true whenever CanSend allowed the attempt, even if every parameter was empty. It
	 * returns false for a null message or when sending is refused. Parameters are loaded before
	 * the CanSend check, and empty strings are skipped in both branches.
	 */
	public boolean Send(final UniqueMessage uniqueMessage, final Object obj)
	{
		boolean lb_return = false;
		
		if(uniqueMessage != null)
		{
			String tag = uniqueMessage.getTag();
			String[] lss_params = LoadParams(mSetting, uniqueMessage.getTag(), obj);
			
			if (!this.CanSend())
			{
				mSetting.getUnique().notifySending(0);
			} else {
				if (mSetting.getTags().AllowSendUnique(tag))
				{
					for(int i = 0; i < lss_params.length; i ++)
					{
						if(!lss_params[i].equals(""))
							sendSingle(uniqueMessage, lss_params[i], obj);
					}
				} else {
					// Queued messages with this tag are deleted first, so only the latest
					// parameters remain queued.
					mQueue.DeleteByTag(uniqueMessage.getTag());
					for (int i = 0; i < lss_params.length; i++)
					{
						if (!lss_params[i].equals(""))
							mQueue.addSend(new TextMessage(tag, lss_params[i]));
					}
				}
				lb_return = true;
			} 
		}
		
		return lb_return;
	}
}
