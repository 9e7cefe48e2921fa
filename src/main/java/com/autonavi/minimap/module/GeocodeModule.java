/*
 * Turns an address string into a GeoPoint through an MPS data provider. startGeoCodeTask starts at
 * most one request at a time, showing the address in the progress dialog. Callbacks post 1001 with
 * the GeoPoint or 1002 with the module's error text, and both dismiss the dialog.
 */
package com.autonavi.minimap.module;

import android.content.Context;
import android.os.Message;

import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.protocol.MNMpsDataProvider;
import com.autonavi.minimap.protocol.MNNetDataCallBack;
import com.autonavi.minimap.protocol.Requestor;
import com.autonavi.minimap.protocol.Responsor;
import com.autonavi.minimap.protocol.mps.MpsGeocodeRequestor;
import com.autonavi.minimap.protocol.mps.MpsGeocodeResponsor;

public class GeocodeModule extends BaseModule implements MNNetDataCallBack {
	public String mAddress;
	private GeoPoint geoPoint;

	public GeocodeModule(Context context, String address) {
		super(context);
		mAddress = address;
	}

	public void startGeoCodeTask() {
		// While a request is in flight and not cancelled, the call only shows the dialog again.
		// Otherwise the old dialog is destroyed first, so that the new title and message below
		// take effect, because createProgressBar reuses an existing dialog.
		if ((netDataProvider != null) && netDataProvider.isRunning() && !netDataProvider.isCanceled()) {
			if (mProgressDialog != null)
				mProgressDialog.show();
			return;
		}else{
			destroyProgressBar();

			MpsGeocodeRequestor requestor = new MpsGeocodeRequestor();
			MpsGeocodeResponsor rsp = new MpsGeocodeResponsor();
			requestor.setAddr(mAddress);
			requestor.setProtocolVersion(2);
			//don't setcity
			
			netDataProvider = new MNMpsDataProvider(mContext);
			netDataProvider.setRequestor(requestor);
			netDataProvider.setResponseor(rsp);
			netDataProvider.setNetDataCallBack(this);
			// The dialog uses a fixed title and the address being searched as its message.
			setProgessMessage("正在搜索:", mAddress);
			createProgressBar();
			netDataProvider.start();
		}
	}

	@Override
	public void onNetCanceled(Requestor requestor) {

	}

	@Override
	public void onNetDataError(Requestor requestor, Responsor response) {
		Message msg = mHandler.obtainMessage(1002, getErrorMessage());
		mHandler.sendMessage(msg);
		destroyProgressBar();
	}

	@Override
	public void onNetDataFinished(Requestor requestor) {

	}

	@Override
	public void onNetDataReceived(Requestor requestor, Responsor response) {
		MpsGeocodeResponsor responsor = (MpsGeocodeResponsor) response;
		// The GeoPoint is stored and forwarded exactly as the responsor returns it, with no null
		// check.
		geoPoint = responsor.getResult();
		Message msg = mHandler.obtainMessage(1001);
		msg.obj = geoPoint;
		mHandler.sendMessage(msg);
		destroyProgressBar();
	}

	@Override
	public void onNetProcess(Requestor requestor, Responsor response,
			int datalength, int position) {

	}
}
