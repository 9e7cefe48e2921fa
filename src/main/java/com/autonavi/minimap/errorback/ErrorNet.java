/*
 * Sends a POI error report built from the fields of a PosErrorBackActivity and shows the outcome
 * as a short toast, with no progress dialog. startNetWork builds the request and starts an
 * MNMpsDataProvider with this object as its callback. The provider's callbacks post message 1001
 * or 1002 to a Handler on the creating thread, which shows the toast.
 */
package com.autonavi.minimap.errorback;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.autonavi.amap.R;
import com.autonavi.minimap.protocol.MNMpsDataProvider;
import com.autonavi.minimap.protocol.MNNetDataCallBack;
import com.autonavi.minimap.protocol.Requestor;
import com.autonavi.minimap.protocol.Responsor;
import com.autonavi.minimap.protocol.mps.MpsErrorReportRequestor;
import com.autonavi.minimap.protocol.mps.MpsErrorReportResponsor;
import com.autonavi.minimap.util.ToastUtil;

/**
  * POI检索返回纠错
  */
public class ErrorNet implements MNNetDataCallBack {
	private Context activity_;
	private MNMpsDataProvider net_data_provider_ = null;
	private String errbacktype_;
	/**
	 * Source of every report field. It is read when startNetWork runs, not when this object is
	 * constructed.
	 */
	private PosErrorBackActivity posError;
	
	/**
	 * Bound to the Looper of the thread that constructs this object, so toasts appear on that
	 * thread.
	 */
	private Handler	handler_net = new Handler() {
		public void handleMessage(Message msg) {
			if(haveError()) {
				return;
			}
		
			switch(msg.what)
			{
                case 1001:
                {
                    ToastUtil.makeToast(activity_,R.string.act_errback_submitok,Toast.LENGTH_SHORT).show();
                    break;
                }
                case 1002:
                {
                    ToastUtil.makeToast(activity_,msg.obj.toString(),Toast.LENGTH_SHORT).show();
                    break;
                }
				default:
					break;
			}
		}
	};
	
	public ErrorNet(Context activity, String errType, PosErrorBackActivity aPosError) {
		activity_ = activity;
		this.errbacktype_ = errType;
		posError = aPosError;
	}

	private boolean haveError(){
		if (activity_ == null) {
			return true;
		}else
			return false;
	}
	
	void cancelNetWork(){
		// Only a running, not-yet-cancelled request is stopped and forgotten.
		if (net_data_provider_ != null && net_data_provider_.isRunning() && !net_data_provider_.isCanceled()) {
			net_data_provider_.cancel();
			net_data_provider_ = null;
		}
	}
	
	public void startNetWork(){
		
		// A request already in flight makes this call do nothing.
		if (net_data_provider_ != null && net_data_provider_.isRunning() && !net_data_provider_.isCanceled()) {
			return;
		}else{
			if (haveError()) {
				return;
			}
			MpsErrorReportRequestor mpsErrorReportRequestor =
				new MpsErrorReportRequestor();
			
			MpsErrorReportResponsor mpsErrorReportResponsor =
				new MpsErrorReportResponsor();
			
			// Only the "pos" type fills the request, with type 0.
			if(errbacktype_.equals(PosErrorBackActivity.ERROR_TYPE)){
				PosErrorBackActivity posErr= posError;
				mpsErrorReportRequestor.setType(0);
				mpsErrorReportRequestor.setName(posErr.pos_name);
				mpsErrorReportRequestor.setID(posErr.poi_id);
				mpsErrorReportRequestor.setCityCode(posErr.city_code);
				mpsErrorReportRequestor.setAddr(posErr.pos_address);
				mpsErrorReportRequestor.setTel(posErr.pos_tel);
				// pos_err_txt holds the error-type label chosen in the list dialog.
				mpsErrorReportRequestor.setDesc(posErr.pos_err_txt);
			}
			
			net_data_provider_ = new MNMpsDataProvider(activity_);
			net_data_provider_.setRequestor(mpsErrorReportRequestor);
			net_data_provider_.setResponseor(mpsErrorReportResponsor);
			net_data_provider_.setNetDataCallBack(this);
			net_data_provider_.start();
		}
	}

	@Override
	public void onNetCanceled(Requestor requestor) {
		
	}

	@Override
	public void onNetDataError(Requestor requestor, Responsor response) {
         Message m =  handler_net.obtainMessage(1002,
				activity_.getResources().getString(R.string.ic_net_error_tipinfo));
         handler_net.sendMessage(m);
	}

	@Override
	public void onNetDataFinished(Requestor requestor) {

	}

	@Override
	public void onNetDataReceived(Requestor requestor, Responsor response) {
        // Any received response is reported as success.
        Message m =  handler_net.obtainMessage(1001);
        handler_net.sendMessage(m);
	}

	@Override
	public void onNetProcess(Requestor requestor, Responsor response,
			int dataSize, int receivedSize) {
		
	}
}
