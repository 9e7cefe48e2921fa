/*
 * Sends a bus error report for a BaseErrorBackActivity through MNMpsDataProvider and shows a
 * cancelable progress dialog while it runs. The provider's callbacks post message 1001 (success)
 * or 1002 (error text) to a Handler. That Handler dismisses the progress dialog and shows the
 * result dialog. net_data_provider_ and progress_dialog_ are shared by startNetWork,
 * cancelNetWork, the dialog listeners and the Handler, and null in either one means nothing is
 * pending.
 */
package com.autonavi.minimap.errorback;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.autonavi.amap.R;
import com.autonavi.minimap.MNProcessDialog;
import com.autonavi.minimap.protocol.MNMpsDataProvider;
import com.autonavi.minimap.protocol.MNNetDataCallBack;
import com.autonavi.minimap.protocol.Requestor;
import com.autonavi.minimap.protocol.Responsor;
import com.autonavi.minimap.protocol.mps.MpsErrorReportRequestor;
import com.autonavi.minimap.protocol.mps.MpsErrorReportResponsor;
import com.autonavi.minimap.util.DialogUtil;
import com.autonavi.minimap.widget.CustomDialog;

public class ErrorBackNet implements MNNetDataCallBack {
	private BaseErrorBackActivity activity_;
	private MNProcessDialog progress_dialog_;
	private MNMpsDataProvider net_data_provider_ = null;
	private String errbacktype_;

	/**
	 * A Handler built without a Looper binds to the thread that creates this object. Posting to it
	 * moves result handling from the provider callbacks onto that thread.
	 */
	private Handler handler_net = new Handler() {
		public void handleMessage(Message msg) {
			if (progress_dialog_ != null) {
				progress_dialog_.dismiss();
				progress_dialog_ = null;
			}
			// The progress dialog is dismissed first, even when there is no activity left to show
			// a result on.
			if (haveError())
				return;

			switch (msg.what) {
			case 1001: {
				CustomDialog successDlg = new CustomDialog(
						activity_);
				successDlg
						.setDlgTitle(R.string.alert_tip)
						.setMsg(R.string.act_errback_submitok)
						.setPositiveButton(R.string.alert_button_confirm, null)
						.show();
				break;
			}
			case 1002:
				// msg.obj is the error text that onNetDataError placed in the message.
				DialogUtil.resultError(activity_, msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};

	public ErrorBackNet(BaseErrorBackActivity activity, String errType) {
		this.activity_ = activity;
		this.errbacktype_ = errType;
	}

	/**
	 * True only when no activity was given.
	 */
	private boolean haveError() {
		if (activity_ == null) {
			return true;
		} else
			return false;
	}

	void cancelNetWork() {
		// Only a running, not-yet-cancelled request is stopped. A finished request leaves the
		// provider and dialog references unchanged.
		if (net_data_provider_ != null && net_data_provider_.isRunning()
				&& !net_data_provider_.isCanceled()) {
			net_data_provider_.cancel();
			net_data_provider_ = null;
			if (progress_dialog_ != null) {
				progress_dialog_.dismiss();
				progress_dialog_ = null;
			}
		}
	}

	public void startNetWork() {

		// While a request is in flight, tapping again only shows its dialog again. No second
		// report is sent.
		if (net_data_provider_ != null && net_data_provider_.isRunning()
				&& !net_data_provider_.isCanceled()) {
			if (progress_dialog_ != null) {
				progress_dialog_.show();
			}
		} else {
			// A dialog left over from an earlier request is dropped so a fresh one is built below.
			if (progress_dialog_ != null) {
				progress_dialog_.dismiss();
				progress_dialog_ = null;
			}
			if (haveError())
				return;
			MpsErrorReportRequestor mpsErrorReportRequestor = new MpsErrorReportRequestor();
			MpsErrorReportResponsor mpsErrorReportResponsor = new MpsErrorReportResponsor();
			// Only the bus type fills the request fields. Any other type sends the requestor as
			// newly constructed.
			if (errbacktype_.equals(BusErrorBackActivity.ERROR_TYPE)) {
				SharedPreferences perf = activity_.getSharedPreferences(
						"SharedPreferences",
						Context.MODE_PRIVATE);
				// The cast requires the activity to be a BusErrorBackActivity whenever the type is
				// "bus".
				BusErrorBackActivity busErr = ((BusErrorBackActivity) activity_);
				// This overwrites the city code taken from the intent extras with the "CityCode"
				// preference, falling back to "010".
				busErr.city_code = perf.getString(
						"CityCode",
						"010");
				// ERROR_TYPE is "bus", so "bus".equals("pos") is false and the type set is 2.
				mpsErrorReportRequestor
						.setType(Integer
								.parseInt(BusErrorBackActivity.ERROR_TYPE.equals("pos") ? "0"
										: "2"));
				mpsErrorReportRequestor.setCityCode(busErr.city_code);
				// The description is "name:text". String.valueOf turns a null name into "null", so
				// name "1" and text "late" give "1:late".
				mpsErrorReportRequestor.setDesc(new StringBuilder(String.valueOf(busErr.bus_name)).append(":").append(busErr.err_txt).toString());
			}

			net_data_provider_ = new MNMpsDataProvider(activity_);
			net_data_provider_.setRequestor(mpsErrorReportRequestor);
			net_data_provider_.setResponseor(mpsErrorReportResponsor);
			net_data_provider_.setNetDataCallBack(this);
			// The listeners below read the shared fields at the time they fire, so they act on
			// whichever request is current.
			if (progress_dialog_ == null) {
				progress_dialog_ = new MNProcessDialog(activity_);
				progress_dialog_.setTitle(activity_.getResources()
						.getText(R.string.ic_net_proc_waiting).toString());
				progress_dialog_.setMessage(activity_.getResources()
						.getText(R.string.act_errback_netsubmiting).toString());
				progress_dialog_.setCancelable(true);
				progress_dialog_
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// When the user cancels the dialog, both references are cleared so
								// the next startNetWork builds a new request.
								if (net_data_provider_ != null) {
									net_data_provider_.cancel();
									net_data_provider_ = null;
								}
								progress_dialog_.dismiss();
								progress_dialog_ = null;
							}
						});
				progress_dialog_
						.setOnSearchKeyEvent(new MNProcessDialog.OnSearchKeyEvent() {
							@Override
							public void onSearchKeyEvent() {
								// The search key cancels the request but leaves the dialog for the
								// Handler or a cancel to dismiss.
								if (net_data_provider_ != null) {
									net_data_provider_.cancel();
									net_data_provider_ = null;
								}
							}
						});
			}

			progress_dialog_.show();
			net_data_provider_.start();
		}
	}

	@Override
	public void onNetCanceled(Requestor requestor) {

	}

	@Override
	public void onNetDataError(Requestor requestor, Responsor response) {
        // The error text from the resource travels as the message object.
        Message m = handler_net.obtainMessage(1002,
				activity_.getResources().getString(R.string.ic_net_error_tipinfo));
        handler_net.sendMessage(m);
	}

	@Override
	public void onNetDataFinished(Requestor requestor) {

	}

	@Override
	public void onNetDataReceived(Requestor requestor, Responsor response) {
        // Any received response counts as success. Its content is not inspected.
        Message m = handler_net.obtainMessage(1001);
        handler_net.sendMessage(m);
	}

	@Override
	public void onNetProcess(Requestor requestor, Responsor response,
			int dataSize, int receivedSize) {

	}
}
