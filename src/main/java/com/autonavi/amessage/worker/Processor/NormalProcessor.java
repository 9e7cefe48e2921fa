/*
 * Moves queued outgoing messages through an HTTP exchange and folds the replies back into the
 * shared MsgQueue. Send saves a snapshot of the queue to the cache directory, locks the pending
 * ids and posts them from a background thread. It then reports to mHandler with what=3 on success
 * or what=6 on failure, carrying the same id array. Receive and Fail apply such outcomes to each
 * MsgSend, and clearNotified removes entries whose CanDelete is true.
 */
package com.autonavi.amessage.worker.Processor;

import android.content.Context;
import android.os.Handler;

import com.autonavi.amessage.cache.FileCache;
import com.autonavi.amessage.cache.Setting;
import com.autonavi.amessage.intf.IMsgProtocal;
import com.autonavi.amessage.net.AHttpClient;
import com.autonavi.amessage.queue.MsgQueue;
import com.autonavi.amessage.queue.MsgReceive;
import com.autonavi.amessage.queue.MsgSend;
import com.autonavi.amessage.worker.CallbackManager;

import org.json.JSONException;
import org.json.JSONObject;

public class NormalProcessor extends AbstractProcessor
{

	public NormalProcessor(Context context, Setting setting, MsgQueue queue, Handler handler, IMsgProtocal protocal, CallbackManager callbackmanager)
	{
		super(context, setting, queue, handler, protocal, callbackmanager);
	}
	
	/**
	 * Returns true only when a background send was started. It returns false when CanSend refuses
	 * or LockSending yields no ids. The cache is written before the CanSend check, so a snapshot
	 * is saved even when nothing goes out.
	 */
	public boolean Send()
	{
		boolean lb_return = false;
		
		FileCache.SaveCache(mQueue, mSetting, mContext.getCacheDir().getAbsolutePath());
		
		if(this.CanSend())
		{
			// The ids are locked before the thread starts. The same array travels in the handler
			// message, so the outcome can be matched to exactly these entries.
			final Long[] sendids = mQueue.LockSending();
			if(sendids.length > 0)
			{
				new Thread()
				{
					public void run()
					{
						AHttpClient Post = new AHttpClient(mContext);
						// Several ids go through the batch HttpSend overload, which reads them
						// from the queue. A single id uses the per-message overload with its
						// MsgSend.
						if(sendids.length > 1)
						{
							if(HttpSend(Post, mProtocal, mQueue, sendids))
							{
								// Decoded replies are only added to the queue here. Nothing on
								// this thread applies them to the MsgSend entries.
								MsgReceive[] receives = mProtocal.Decode(Post.getResponse());
								mQueue.AddReceives(receives);
								mHandler.obtainMessage(3, 0, 0, sendids).sendToTarget();
							}
							else
							{
								mHandler.obtainMessage(6, 0, 0, sendids).sendToTarget();
							}
						}
						else
						{
							if(HttpSend(Post, mProtocal, sendids[0], mQueue.getMessageSend(sendids[0])))
							{
								MsgReceive[] receives = mProtocal.Decode(Post.getResponse());
								mQueue.AddReceives(receives);
								mHandler.obtainMessage(3, 0, 0, sendids).sendToTarget();
							}
							else
							{
								mHandler.obtainMessage(6, 0, 0, sendids).sendToTarget();
							}
						}
					}
				}.start();
				lb_return = true;
			}
		}
		
		return lb_return;
	}
	
	/**
	 * Expects a JSON object with a string tag. A non-empty tag files the receive under that tag,
	 * and an empty tag is skipped. A missing tag or non-JSON text raises JSONException, and the
	 * receive is dropped silently.
	 */
	public void handleNoSend(MsgReceive receive)
	{
		String ls_response = receive.getResponse();
		try
		{
			JSONObject json = new JSONObject(ls_response);
			String tag = json.getString("tag");
			if (!tag.equals("")) {
				mQueue.addHeartReceive(tag, receive);
			}
		}
		catch (JSONException e)
		{
		}
	}
	
	/**
	 * First settles the given ids: a waiting reply sets the MsgSend response, and no reply puts
	 * the entry back to wait. It then drains the general receives.
	 */
	public void Receive(Long[] receiveIds)
	{
		if (receiveIds.length > 0) {
			for (int i = 0; i < receiveIds.length; i++) {
				MsgReceive mr = this.mQueue.popReceive(receiveIds[i]);
				MsgSend ms = mQueue.getMessageSend(receiveIds[i]);
				if (ms != null) {
					if (mr == null) {
						ms.setWait();
					} else {
						ms.setResponse(mr.getResponse());
					}
				}
			}
		}
		// At most 11 receives are handled per call, because count is incremented after each one
		// and the loop breaks once it passes 10. Any remaining receives stay queued for a later
		// call.
		MsgReceive msr = this.mQueue.popReceive();
		int count = 0;
		while (msr != null)
		{
			// Positive ids refer to a sent message. Zero or negative ids have no matching send and
			// go to handleNoSend.
			if(msr.getId() > 0)
			{
				MsgSend ms = mQueue.getMessageSend(msr.getId());
				if(ms != null)
				{
					ms.setResponse(msr.getResponse());
				}
			}
			else
			{
				handleNoSend(msr);
			}
			msr = this.mQueue.popReceive();
			if(++count > 10)
				break;
		}
	}
	
	/**
	 * The try limit comes from each message's tag settings, so different tags can allow different
	 * retry counts. Ids no longer in the queue are skipped.
	 */
	public void Fail(Long[] sendids)
	{
		for(int i = 0; i < sendids.length; i ++)
		{
			MsgSend ms = mQueue.getMessageSend(sendids[i]);
			if(ms != null)
			{
				int li_TryCount = mSetting.getTags().getTryCount(ms.AMessage.tag());
				ms.SendFail(li_TryCount);
			}
		}
	}
	
	public void clearNotified()
	{
		Long[] lls_ids = mQueue.LoadKeys();
		for(int i = 0; i < lls_ids.length; i ++)
		{
			MsgSend ms = mQueue.getMessageSend(lls_ids[i]);
			if(ms.CanDelete())
			{
				mQueue.delete(lls_ids[i]);
			}
		}
	}
}
