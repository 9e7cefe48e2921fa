/*
 * Builds the map container from the show_map layout and checks tap handling on the vector map
 * view. A tap on an item's pin opens its tip without reaching the map listener. A tap elsewhere
 * closes the tip and reaches onSingleTapUp, which Listener records as text. The GL test feeds the
 * renderer name a GLView reports, plus two fixed names, to MapContainer.getMapModeWithRender.
 */
package com.autonavi.minimap.map.vmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.ShapeDrawable;
import android.os.SystemClock;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.View;

import com.autonavi.amap.R;
import com.autonavi.minimap.GLView;
import com.autonavi.minimap.map.MapContainer;
import com.autonavi.minimap.map.MapListener;
import com.autonavi.minimap.map.TipItemizedOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VMapViewTest {

	@Test
	public void aPressOnAnItemOpensItsTipAndATapElsewhereClosesIt() throws Exception {
		MapContainer container = showMapContainer();
		VMapView map = (VMapView) container.mVMap;
		final ArrayList<String> calls = new ArrayList<String>();
		map.setMapListener(new Listener(calls));
		ShapeDrawable pin = new ShapeDrawable();
		pin.setIntrinsicWidth(20);
		pin.setIntrinsicHeight(30);
		TipItemizedOverlay overlay = new TipItemizedOverlay(map.getContext(), map, pin, -1);
		map.getOverlays().add(overlay);
		// the item at the map centre: its pin stands on the centre (240, 400)
		overlay.setItem(map.getCenterX(), map.getCenterY(), null, -1, "Item");

		// (240, 390) lies 10 above the centre point, inside the 30-high pin standing on it, so
		// this tap lands on the item.
		tap(map, 240, 390);
		assertEquals(View.VISIBLE, overlay.mTipOverlayView.getVisibility());
		// No listener call is recorded, so the tap on the item never reaches the listener's
		// single-tap callback.
		assertTrue(calls.isEmpty());

		tap(map, 100, 700);
		// The looper is idled for a second so that work the tap posted with a delay has run before
		// the tip's visibility is read.
		ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, overlay.mTipOverlayView.getVisibility());
		assertEquals("[tap 100,700]", calls.toString());
	}

	/** The map as the map screen's layout makes it, laid out at 480 x 800. */
	private static MapContainer showMapContainer() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Skips ahead until the parser sits on the MapContainer start tag, so asAttributeSet
		// yields that element's attributes.
		XmlResourceParser parser = context.getResources().getLayout(R.layout.show_map);
		while (!(parser.next() == XmlPullParser.START_TAG
				&& parser.getName().equals(MapContainer.class.getName()))) {
		}
		// Measuring and laying out at exactly 480 by 800 fixes the map's size, which puts its
		// centre at (240, 400).
		MapContainer container = new MapContainer(context, Xml.asAttributeSet(parser));
		container.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		container.layout(0, 0, 480, 800);
		return container;
	}

	@Test
	public void theSplashGlCheckPicksTheMap() {
		// the splash's GL view reports the GPU's name once its surface exists
		final String[] renderer = new String[1];
		GLView glView = new GLView(RuntimeEnvironment.getApplication(), null);
		glView.SetGlInfoGeterh(new GLView.GLInfoGether() {
			@Override
			public void onGetInfo(String glRenderer) {
				renderer[0] = glRenderer;
			}
		});
		// Idling lets the GL view deliver its callback, which must have set a renderer name for
		// the assertions below.
		ShadowLooper.idleMainLooper();
		assertNotNull(renderer[0]);
		assertEquals(MapContainer.MODE_VMAP, MapContainer.getMapModeWithRender(renderer[0]));
		assertEquals(MapContainer.MODE_GLMAP, MapContainer.getMapModeWithRender("Adreno (TM) 330"));
		assertEquals(MapContainer.MODE_VMAP, MapContainer.getMapModeWithRender("Android PixelFlinger 1.4"));
	}

	/**
	 * Sends a down and an up at the same point, 50 ms apart with a shared down time, so the view
	 * receives one short tap.
	 */
	private static void tap(View v, int x, int y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static class Listener implements MapListener {
		private ArrayList<String> calls;

		Listener(ArrayList<String> calls) {
			this.calls = calls;
		}

		public void onUserMapTouchEvent(MotionEvent ev) {
		}

		public void onMapLevelChange(boolean isZoom) {
			calls.add(isZoom ? "level in" : "level out");
		}

		public void onMapSizeChange() {
		}

		public void onCompassClicked() {
		}

		public void onMapTipInfo(String tip) {
		}

		public void onMapTipClear() {
		}

		public boolean onSingleTapUp(MotionEvent e) {
			calls.add("tap " + (int) e.getX() + "," + (int) e.getY());
			return true;
		}

		public void onShowPress(MotionEvent e) {
		}

		public void onLongPress(MotionEvent e) {
		}
	}
}
