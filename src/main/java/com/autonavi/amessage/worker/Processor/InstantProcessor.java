/*
 * Sends single instant messages on a pool of two threads, so at most two uploads run at once and
 * later ones wait in the pool's queue. The submitted task does the network work; Send returns only
 * whether the task was submitted.
 */
package com.autonavi.amessage.worker.Processor;

import android.content.Context;
import android.os.Handler;

import com.autonavi.amessage.cache.Setting;
import com.autonavi.amessage.intf.IMsgProtocal;
import com.autonavi.amessage.net.AHttpClient;
import com.autonavi.amessage.queue.MsgQueue;
import com.autonavi.amessage.queue.MsgReceive;
import com.autonavi.amessage.queue.MsgSend;
import com.autonavi.amessage.worker.CallbackManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class InstantProcessor extends AbstractProcessor {

	private ExecutorService executorService = Executors.newFixedThreadPool(2);
	
	public InstantProcessor(Context context,Setting setting,MsgQueue queue,Handler handler,IMsgProtocal protocal,CallbackManager cManager){
		super(context,setting,queue,handler,protocal,cManager);
		
	}
	
	public boolean Send(final MsgSend sender){

		boolean res = false;
		if (sender == null) return false;
		// When nothing can be sent, the sender is marked idle and the call returns false without
		// submitting.
		if (!CanSend()){
			sender.setIdel();
			return false;
		}
		
		
		executorService.submit(new Runnable(){

			@Override
			public void run() {
				AHttpClient client = new AHttpClient(mContext);
				// On success, the first decoded response is attached to the message and callbacks
				// run. On failure, SendFail gets the tag's try count.
				if (HttpSend(client,mProtocal,sender.CreateTime,sender)){
					//读取返回消息
					MsgReceive[] msgs = mProtocal.Decode(client.getResponse());
					if (msgs.length > 0)
					{
						sender.AMessage.setResponse(msgs[0].getResponse());
					}
					
					mCallbackManager.doCallback();
				}else{
					sender.SendFail(mSetting.getTags().getTryCount(sender.AMessage.tag()));
				}
			}
			
		});
		
		res = true;
		return res;
	}

}
