/*
 * Tests how Tts gets its voice data before starting. The data is copied from the bundled asset
 * when the file has another size, or resumed through a dialog when an unfinished download is
 * recorded; a failed download offers another try or cancel. Each test begins with Tts
 * uninitialised and a fresh activity, and the observer's last report lands in reported and
 * reportedObject.
 */
package com.iflytek.tts.TtsService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.autonavi.amap.R;
import com.autonavi.minimap.MapScreen;
import com.autonavi.minimap.protocol.ass.AssTTSFile_Responsor;
import com.iflytek.tts.DownloadTTSFile;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import host.AppHost;
import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TtsTest {
	private Activity activity;
	private File voiceFile;

	@Before
	public void setUp() {
		// The init state is reset through a static call, so a state left by an earlier test
		// doesn't carry over.
		Tts.SetInitializeType(Tts.TTS_UNINIT);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		voiceFile = new File(Tts.GetFileFullName(activity));
	}

	@Test
	public void theMapStartCopiesTheBundledVoiceDataAndStartsTheEngine() throws Exception {
		MapScreen.open();
		assertTrue(AppHost.runUntil(3000, new AppHost.Condition() {
			public boolean holds() {
				return Tts.TTS_GetInitState() == Tts.TTS_INITED;
			}
		}));
		assertTrue(Tts.JniIsCreated());
		// Equal lengths are the only check that the asset was copied whole.
		assertEquals(activity.getAssets().openFd("Resource.png").getLength(), voiceFile.length());
	}

	@Test
	public void aVoiceFileOfAnotherSizeIsCopiedAgainWithoutAsking() throws Exception {
		voiceFile.getParentFile().mkdirs();
		FileOutputStream os = new FileOutputStream(voiceFile);
		os.write(new byte[3]);
		os.close();
		Tts.InitializeTTsDlg(activity, observer);
		// No dialog was shown, and the engine is initialised and the file copied by the time
		// InitializeTTsDlg returns.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(Tts.TTS_INITED, Tts.TTS_GetInitState());
		assertEquals(activity.getAssets().openFd("Resource.png").getLength(), voiceFile.length());
	}

	@Test
	public void anUnfinishedDownloadIsOfferedAndGoesOnWhereItStopped() throws Exception {
		LocalServer.start();
		byte[] whole = Files.readAllBytes(new File(LocalServer.DATA, "download/tts/Resource.irf").toPath());
		voiceFile.getParentFile().mkdirs();
		FileOutputStream os = new FileOutputStream(voiceFile);
		// The first 10 bytes of the served file, matching the record's currentSize of 10, form the
		// part already downloaded.
		os.write(whole, 0, 10);
		os.close();
		AssTTSFile_Responsor record = new AssTTSFile_Responsor();
		record.url = LocalServer.base() + "/download/tts/Resource.irf";
		record.size = whole.length;
		record.currentSize = 10;
		record.SaveTTSDownFile(activity);

		observer.SetObject("navi");
		Tts.InitializeTTsDlg(activity, observer);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Until the offer is accepted, the engine stays uninitialised.
		assertEquals(Tts.TTS_UNINIT, Tts.TTS_GetInitState());
		dialog.findViewById(R.id.btn_left).performClick();
		// Polls for up to 4 s (200 × 20 ms), idling the main looper each time so callbacks posted
		// to it run. A value of 0, the field's initial value, means nothing has been reported yet.
		for (int i = 0; i < 200 && reported == 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(DownloadTTSFile.IDOK, reported);
		assertEquals("navi", reportedObject);
		assertArrayEquals(whole, Files.readAllBytes(voiceFile.toPath()));

		Tts.TTS_Txt(activity, "开始导航");
		assertEquals(Tts.TTS_INITED, Tts.TTS_GetInitState());
	}

	@Test
	public void aFailedDownloadOffersAnotherTryOrCancel() throws Exception {
		LocalServer.start();
		voiceFile.getParentFile().mkdirs();
		// An empty voice file, with a recorded download of 75 bytes from missing.irf.
		new FileOutputStream(voiceFile).close();
		AssTTSFile_Responsor record = new AssTTSFile_Responsor();
		record.url = LocalServer.base() + "/download/tts/missing.irf";
		record.size = 75;
		record.SaveTTSDownFile(activity);

		Tts.InitializeTTsDlg(activity, observer);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_left).performClick();
		for (int i = 0; i < 200 && dialog.findViewById(R.id.btn_again).getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.down_error_txt).getVisibility());
		// The failure alone reports nothing to the observer; only the cancel below does.
		assertEquals(0, reported);
		dialog.findViewById(R.id.cancel_down).performClick();
		assertEquals(DownloadTTSFile.IDCANCEL, reported);
		assertFalse(dialog.isShowing());
	}

	/**
	 * JUnit makes a new instance for each test, so these start at 0 and null every time.
	 */
	private int reported;
	private Object reportedObject;
	private TTSIntitialDlgObserver observer = new TTSIntitialDlgObserver() {
		public void TTSIntitialType(int aType, Object obj) {
			reported = aType;
			reportedObject = obj;
		}
	};
}
