/*
 * Sends the feedback text to the server and shows the outcome on screen. startNetWork builds an
 * MpsFeedBackRequestor from the activity's fields, shows a cancelable progress dialog and starts
 * an MNMpsDataProvider with this object as its callback. The data callback posts message 1001 and
 * the error callback posts 1002 to handler_net, which dismisses the dialog and then shows a
 * success dialog or an error toast. All of these paths share net_data_provider_ and
 * progress_dialog_, and each is set to null once it is cancelled or dismissed.
 */
package com.autonavi.minimap.feedback;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.autonavi.amap.R;
import com.autonavi.minimap.protocol.MNMpsDataProvider;
import com.autonavi.minimap.protocol.MNNetDataCallBack;
import com.autonavi.minimap.protocol.Requestor;
import com.autonavi.minimap.protocol.Responsor;
import com.autonavi.minimap.protocol.mps.MpsFeedBackRequestor;
import com.autonavi.minimap.protocol.mps.MpsFeedBackResponsor;
import com.autonavi.minimap.util.ToastUtil;
import com.autonavi.minimap.widget.CustomDialog;
import com.autonavi.minimap.widget.ProgressDlg;

public class FeedBackNet implements MNNetDataCallBack {
	
	private MNMpsDataProvider net_data_provider_ = null;
	private ProgressDlg progress_dialog_;
	
	private BaseFeedBackActivity activity_;
	/**
	 * Built with the looper of the constructing thread, so messages posted from the provider
	 * callbacks are handled on that thread. Nothing is shown when activity_ is null.
	 */
	private Handler handler_net = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{	
			if (progress_dialog_ != null)
			{
				progress_dialog_.dismiss();
				progress_dialog_ = null;
			}		
			if (haveError() == false)
			{
				if (progress_dialog_ != null)
				{
					progress_dialog_.dismiss();
					progress_dialog_ = null;
				}
				switch (msg.what) 
				{
					case 1001:
					{
						
						CustomDialog dialog = new CustomDialog(activity_);
						dialog.setDlgTitle(R.string.alert_tip).setMsg(R.string.act_feedback_submitok)
						.setPositiveButton(R.string.alert_button_confirm, new View.OnClickListener()
						{
							public void onClick(View v)
							{
								// Confirming the success dialog closes the feedback screen.
								activity_.finish();
							}
						}).show();
						break;
					}
					case 1002:
					{
						ToastUtil.makeToast(activity_, msg.obj.toString(), Toast.LENGTH_SHORT).show();
						break;
					}
					default:
						break;
				}
			}
		}
	};
	
	public FeedBackNet(BaseFeedBackActivity activity){
		activity_ = activity;
	}
	
	private boolean haveError(){
		return activity_ == null;
	}
	
	void cancelNetWork(){
	    // Acts only while a request is running and not yet cancelled; otherwise the dialog is left
	    // as it is.
	    if(net_data_provider_ != null && net_data_provider_.isRunning() && !net_data_provider_.isCanceled())
	    {
		    net_data_provider_.cancel();
		    net_data_provider_ = null;

		    if (progress_dialog_ != null)
		    {
		    	progress_dialog_.dismiss();
		    	progress_dialog_ = null;
		    }
	    }
	}
	
	public void startNetWork(){
	    // A request already in flight is not started again; a repeated call only shows the
	    // progress dialog again.
	    if ((net_data_provider_ != null) && (net_data_provider_.isRunning()) && (!net_data_provider_.isCanceled()))
	    {
	      if (progress_dialog_ != null)
	        progress_dialog_.show();
	      
	      return;
	    }
		if (progress_dialog_ != null)
		{
			progress_dialog_.dismiss();
			progress_dialog_ = null;
		}		
		
		if (haveError())
			return;

		
		FeedBackActivity feed_back_activity = null;
		// The cast requires the owning activity to be a FeedBackActivity, whose trimmed text and
		// phone fields form the body. For example, "slow map" and "" give "slow map\n".
		feed_back_activity = (FeedBackActivity)activity_;
		MpsFeedBackRequestor requestor = new MpsFeedBackRequestor();
		MpsFeedBackResponsor responser = new MpsFeedBackResponsor();
		
		requestor.setContent(feed_back_activity.feed_back_str_ + "\n" + feed_back_activity.tel_str_);
		
		net_data_provider_ = new MNMpsDataProvider(this.activity_);
		net_data_provider_.setRequestor(requestor);
		net_data_provider_.setResponseor(responser);
		net_data_provider_.setNetDataCallBack(this);

		if (progress_dialog_ == null)
		{
			progress_dialog_ = new ProgressDlg(activity_, null);
			progress_dialog_.setCancelable(true);
			progress_dialog_.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface arg0) {
					if (net_data_provider_!= null)
					{
						net_data_provider_.cancel();
						net_data_provider_ = null;
					}
					progress_dialog_.dismiss();
					progress_dialog_ = null;
				}	
			});
			// The search key cancels the request but leaves the dialog showing.
			progress_dialog_.setOnSearchKeyEvent(new ProgressDlg.OnSearchKeyEvent(){
				public void onSearchKeyEvent() {
					if (net_data_provider_!= null)
					{
						net_data_provider_.cancel();
						net_data_provider_ = null;
					}
				}
			});
		}
		progress_dialog_.show();
		net_data_provider_.start();
	}
	
	public void onNetCanceled(Requestor requestor) {
		
	}

	public void onNetDataError(Requestor requestor, Responsor response) {
		Message m = handler_net.obtainMessage(1002,"网络错误");
		handler_net.sendMessage(m);		
	}

	public void onNetDataFinished(Requestor requestor) {
		
	}

	public void onNetDataReceived(Requestor requestor, Responsor response) {
		Message m = handler_net.obtainMessage(1001);
		handler_net.sendMessage(m);
	}

	public void onNetProcess(Requestor requestor, Responsor response,
			int dataSize, int receivedSize) {
		
	}
}
