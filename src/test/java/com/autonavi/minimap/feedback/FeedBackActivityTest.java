package com.autonavi.minimap.feedback;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.autonavi.amap.R;
import com.autonavi.minimap.MapScreen;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

	@Test
	public void feedbackIsSentAndTheUrlEntryShowsTheServers() {
		MapScreen.open();
		MapScreen.tap(R.id.btn_more);
		MapScreen.tap("设置");
		MapScreen.tap(R.id.about);
		MapScreen.tap(R.id.feedback_layout);
		final FeedBackActivity feedback = (FeedBackActivity) AppHost.current();
		EditText text = (EditText) feedback.findViewById(R.id.txtFeedback);
		text.setText("?URL");
		MapScreen.tap(R.id.feedbacksubmit);
		assertTrue(AppHost.texts().contains("\"?URL\""));
		String shown = AppHost.texts().toString();
		assertTrue(shown.contains("mps_url = http://127.0.0.1:18080/MPS"));
		assertTrue(shown.contains("sns_url = http://127.0.0.1:18080/sns/"));
		MapScreen.tap(feedback.getString(R.string.alert_button_confirm));

		text.setText("公交换乘结果很好");
		((EditText) feedback.findViewById(R.id.txtTel)).setText("13800000001");
		MapScreen.tap(R.id.feedbacksubmit);
		assertTrue(AppHost.runUntil(5000, new AppHost.Condition() {
			public boolean holds() {
				return AppHost.texts().contains(feedback.getString(R.string.act_feedback_submitok));
			}
		}));
		MapScreen.tap(feedback.getString(R.string.alert_button_confirm));
		assertTrue(feedback.isFinishing());
	}
}
