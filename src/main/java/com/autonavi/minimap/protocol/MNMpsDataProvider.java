/*
 * Points the provider at the MPS server. setRequestor stores the requestor and then reads the
 * address from the settings only when none is set yet; the parent does everything else.
 */
package com.autonavi.minimap.protocol;

import android.content.Context;

import com.autonavi.minimap.util.ConfigerHelper;

/**
 * Requests to the MPS server (setting "mpsurl"), answered in the binary frame that
 * MNNetDataProvider reads.
 */
public class MNMpsDataProvider extends MNNetDataProvider {
	public MNMpsDataProvider(Context context) {
		super(context);
	}

	@Override
	public void setRequestor(Requestor requestor) {
		super.setRequestor(requestor);
		if (baseURL == null) {
			baseURL = ConfigerHelper.getInstance(mContext).getKeyValue(ConfigerHelper.Mps_Url_Key);
		}
	}
}
