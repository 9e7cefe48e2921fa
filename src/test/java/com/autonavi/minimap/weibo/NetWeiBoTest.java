package com.autonavi.minimap.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;

import com.autonavi.minimap.sso.CameraUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;
import localserver.ShareEndpoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;

@RunWith(RobolectricTestRunner.class)
public class NetWeiBoTest {
	private final LinkedBlockingQueue<Object> told = new LinkedBlockingQueue<Object>();

	/** the share screen: it is the context and the listener of its requests */
	private class Screen extends ContextWrapper implements NetWeiBoListener {
		Screen(Context base) {
			super(base);
		}

		public void onConnectionError(int code, String error) {
			told.add("error " + code);
		}

		public void onConnectionOver() {
		}

		public void onConnectionRecieveData(Document document) {
			told.add(document);
		}
	}

	private Document send(Screen screen, int type, HashMap<String, String> params, String image) throws Exception {
		NetWeiBo net = new NetWeiBo(screen, image == null ? 0 : 1, type, params);
		net.SetImagePath(image);
		net.start();
		return (Document) told.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void aBoundAccountSharesAPoiWithAPhotoAndAWrongPasswordBindsNothing() throws Exception {
		LocalServer.start();
		Context app = RuntimeEnvironment.getApplication();
		Screen screen = new Screen(app);
		WeiBoDB db = new WeiBoDB(app);
		String dev = WeiBoDB.getDerviceID(app);

		HashMap<String, String> bind = new HashMap<String, String>();
		bind.put("provider", "sina");
		bind.put("username", "xiaoming_wb");
		bind.put("password", "wrong");
		assertNull(db.getRegisterReturn(send(screen, 0, bind, null), dev));
		assertFalse(db.ifRegister(dev, "sina"));

		bind.put("password", "wb123456");
		WeiBo wb = db.getRegisterReturn(send(screen, 0, bind, null), dev);
		db.newUser(dev, wb.getProvider(), wb.getUsername(), wb.getPwd());
		assertTrue(db.getUserRegisterProvider(dev).contains("sina"));

		// the photo goes up compressed, as WeiBoActivity sends it
		File photo = new File(app.getCacheDir(), "poi.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		String compressed = CameraUtil.saveMyBitmap(CameraUtil.getCompressBitmap(photo.getPath(), 400, 400));
		HashMap<String, String> pub = new HashMap<String, String>();
		pub.put("provider[]", "sina");
		pub.put("accecss_token[]", db.getUserInfo(dev, "sina").getUsername());
		pub.put("accecss_token_secret[]", db.getUserInfo(dev, "sina").getPwd());
		pub.put("status", "天安门 @示例导航");
		pub.put("lat", "39.908692");
		pub.put("long", "116.397477");
		pub.put("poi_id", "B0001");
		assertEquals(200, db.getPubReturn(send(screen, 1, pub, compressed), "sina"));
		String shared = ShareEndpoint.published.get(ShareEndpoint.published.size() - 1);
		assertTrue(shared, shared.startsWith("sina|xiaoming_wb|天安门 @示例导航|39.908692|116.397477|B0001|"));
		assertFalse(shared.endsWith("|0"));
	}
}
