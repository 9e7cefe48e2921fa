package com.autonavi.minimap.protocol.mps;

import static org.junit.Assert.assertEquals;

import com.autonavi.minimap.protocol.MNMpsDataProvider;
import com.autonavi.minimap.protocol.MNNetDataCallBack;
import com.autonavi.minimap.protocol.Requestor;
import com.autonavi.minimap.protocol.Responsor;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MpsErrorReportRequestorTest {

	@Test
	public void aReportIsTakenOnlyWithADescription() {
		LocalServer.start();
		assertEquals("received", send("1路(复兴门-东单)", "末班车时间不对"));
		assertEquals("error 1", send("1路(复兴门-东单)", " "));
	}

	/** Sends a bus line report as ErrorBackNet does, on this thread; returns how it ended. */
	private String send(String busName, String text) {
		MpsErrorReportRequestor requestor = new MpsErrorReportRequestor();
		requestor.setType(2);
		requestor.setCityCode("010");
		requestor.setDesc(text.trim().length() == 0 ? text : busName + ":" + text);
		final String[] outcome = new String[1];
		MNMpsDataProvider provider = new MNMpsDataProvider(RuntimeEnvironment.getApplication());
		provider.setRequestor(requestor);
		provider.setResponseor(new MpsErrorReportResponsor());
		provider.setNetDataCallBack(new MNNetDataCallBack() {
			public void onNetCanceled(Requestor r) {
			}

			public void onNetDataError(Requestor r, Responsor response) {
				outcome[0] = "error " + response.resultCode;
			}

			public void onNetDataFinished(Requestor r) {
			}

			public void onNetDataReceived(Requestor r, Responsor response) {
				outcome[0] = "received";
			}

			public void onNetProcess(Requestor r, Responsor response, int total, int position) {
			}
		});
		provider.run();
		return outcome[0];
	}
}
