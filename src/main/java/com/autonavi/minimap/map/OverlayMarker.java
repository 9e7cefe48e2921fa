/*
 * Builds and caches map marker drawables keyed by an integer icon id, taking the image from app
 * resources, from a bitmap returned by AsynImageLoader for a URL, or from a rendered text bubble.
 * Each getter first checks the shared static cache. On a miss it builds the drawable, sets its
 * bounds, stores it and returns it. Ids under 1000, and all web and text icons, are anchored at
 * their bottom center; ids of 1000 and up are anchored at their center. When MapContainer is in GL
 * mode, each newly cached drawable is also turned into a bitmap and registered with the static
 * mMapView under the same id.
 */
package com.autonavi.minimap.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.autonavi.amap.R;
import com.autonavi.minimap.map.mapinterface.MapView;
import com.autonavi.minimap.util.AsynImageLoader;

import java.util.Hashtable;

public class OverlayMarker {
	/**
	 * Shared by every call; putMarkerBitmap skips registration when it is null, but the web and
	 * text getters read its context whenever they have a bitmap, so those paths need it set first.
	 */
	public static MapView mMapView;
	/**
	 * The numeric range, not these groupings, decides the anchor: below 1000 means bottom center,
	 * 1000 and up means center.
	 */
	public static final int MARKER_POI = 0;
	public static final int MARKER_POI_1 = 1;
	public static final int MARKER_POI_2 = 2;
	public static final int MARKER_POI_3 = 3;
	public static final int MARKER_POI_4 = 4;
	public static final int MARKER_POI_5 = 5;
	public static final int MARKER_POI_6 = 6;
	public static final int MARKER_POI_7 = 7;
	public static final int MARKER_POI_8 = 8;
	public static final int MARKER_POI_9 = 9;
	public static final int MARKER_POI_10 = 10;
	public static final int MARKER_GEOINTENT = 11;
	public static final int MARKER_START = 12;
	public static final int MARKER_END = 13;
	public static final int MARKER_NAVIDST = 15;
	public static final int MARKER_MID = 16;

	public static final int MARKER_INDOORMAP_POI = 20;
	public static final int MARKER_INDOORMAP_POI_1 = 21;
	public static final int MARKER_INDOORMAP_POI_2 = 22;
	public static final int MARKER_INDOORMAP_POI_3 = 23;
	public static final int MARKER_INDOORMAP_POI_4 = 24;
	public static final int MARKER_INDOORMAP_POI_5 = 25;
	public static final int MARKER_INDOORMAP_POI_6 = 26;
	public static final int MARKER_INDOORMAP_POI_7 = 27;
	public static final int MARKER_INDOORMAP_POI_8 = 28;
	public static final int MARKER_INDOORMAP_POI_9 = 29;
	public static final int MARKER_INDOORMAP_POI_10 = 30;

	public static final int MARKER_USER_TOPIC = 200;
	public static final int MARKER_ACCIDENT = 300;
	public static final int MARKER_POLICE = 301;
	public static final int MARKER_JAM = 302;

	public static final int MARKER_MOOD = 310;
	public static final int MARKER_MOOD_1 = 311;
	public static final int MARKER_MOOD_2 = 312;
	public static final int MARKER_MOOD_3 = 313;	 
	public static final int MARKER_MOOD_4 = 314;
	public static final int MARKER_MOOD_5 = 315;
	public static final int MARKER_MOOD_6 = 316;
	public static final int MARKER_MOOD_7 = 317;	 
	public static final int MARKER_MOOD_8 = 318;
	public static final int MARKER_MOOD_9 = 319;


	public static final int MARKER_COUNT_N = 400;
	public static final int MARKER_COUNT_2 = 402;
	public static final int MARKER_COUNT_3 = 403;
	public static final int MARKER_COUNT_4 = 404;
	public static final int MARKER_COUNT_5 = 405;
	public static final int MARKER_COUNT_6 = 406;
	public static final int MARKER_COUNT_7 = 407;
	public static final int MARKER_COUNT_8 = 408;
	public static final int MARKER_COUNT_9 = 409;

	public static final int MARKER_GPSVALID = 1002;
	public static final int MARKER_SAVE = 1006;
	public static final int MARKER_GPSTRACKER = 1007;
	public static final int MARKER_BUSSTATION = 1004;
	public static final int MARKER_GPS_SHINE = 1010;
	public static final int MARKER_GPS_NO_SENSOR = 1011;
	public static final int MARKER_GPS_NO_SHINING = 1012;
	/**
	 * One entry per id, shared across all callers and contexts, so every caller of an id gets the
	 * same Drawable instance.
	 */
	private static Hashtable<Integer, Drawable> caches = new Hashtable<Integer, Drawable>();
	public static Drawable getIconDrawable(final Context context, int iconID)
	{
		// Passes false for the indoor flag; the three-argument overload never reads that flag and
		// picks indoor artwork by id (20 to 30) alone.
		return getIconDrawable(context,iconID,false);
	}
	public static Drawable getIconDrawable(final Context context, int iconID,boolean isIndoorMapPoi) {


		// On a hit the bounds are recomputed from the intrinsic size, using the same below-1000
		// split as a miss.
		Drawable resultDrawable = caches.get(iconID);;
		if (resultDrawable != null) {
			if (iconID < 1000) {
				resultDrawable = boundCenterBottom(resultDrawable);
			} else {
				resultDrawable = boundCenter(resultDrawable);
			}
		} else {
			if(iconID<1000){
				switch (iconID) {
				case MARKER_POI:
					resultDrawable = context.getResources().getDrawable(R.drawable.v3_marker_default);
					break;
				case MARKER_POI_1:
					resultDrawable = context.getResources().getDrawable(R.drawable.v3_marker_a);
					break;
				case MARKER_POI_2:
					resultDrawable = context.getResources().getDrawable(R.drawable.v3_marker_b);
					break;
				case MARKER_POI_3:
					resultDrawable = context.getResources().getDrawable(R.drawable.v3_marker_c);
					break;
				case MARKER_POI_4:
					resultDrawable = context.getResources().getDrawable(R.drawable.v3_marker_d);
					break;
				case MARKER_POI_5:
					resultDrawable = context.getResources().getDrawable(R.drawable.v3_marker_e);
					break;
				case MARKER_POI_6:
					resultDrawable = context.getResources().getDrawable(R.drawable.v3_marker_f);
					break;
				case MARKER_POI_7:
					resultDrawable = context.getResources().getDrawable(R.drawable.v3_marker_g);
					break;
				case MARKER_POI_8:
					resultDrawable = context.getResources().getDrawable(R.drawable.v3_marker_h);
					break;
				case MARKER_POI_9:
					resultDrawable = context.getResources().getDrawable(R.drawable.v3_marker_i);
					break;
				case MARKER_POI_10:
					resultDrawable = context.getResources().getDrawable(R.drawable.v3_marker_j);
					break;
				// Uses the same artwork as the default POI marker, so only the id separates the
				// two in the cache.
				case MARKER_GEOINTENT:
					resultDrawable = context.getResources().getDrawable(R.drawable.v3_marker_default);
					break;
				case MARKER_START:
					resultDrawable = context.getResources().getDrawable(R.drawable.v3_icon_qidian);
					break;
				case MARKER_END:
					resultDrawable = context.getResources().getDrawable(R.drawable.v3_icon_zhongdian);
					break; 
				case MARKER_NAVIDST:
					resultDrawable = context.getResources().getDrawable(R.drawable.restdistance);
					break;
				case MARKER_MID:
					resultDrawable = context.getResources().getDrawable(R.drawable.v3_tujindian);
					break;   
					// indoormap

				case MARKER_INDOORMAP_POI:
					resultDrawable = context.getResources().getDrawable(R.drawable.v3_indoormap_marker_default);
					break;
				case MARKER_INDOORMAP_POI_1:
					resultDrawable = context.getResources().getDrawable(R.drawable.v3_indoormap_marker_a);
					break;
				case MARKER_INDOORMAP_POI_2:
					resultDrawable = context.getResources().getDrawable(R.drawable.v3_indoormap_marker_b);
					break;
				case MARKER_INDOORMAP_POI_3:
					resultDrawable = context.getResources().getDrawable(R.drawable.v3_indoormap_marker_c);
					break;
				case MARKER_INDOORMAP_POI_4:
					resultDrawable = context.getResources().getDrawable(R.drawable.v3_indoormap_marker_d);
					break;
				case MARKER_INDOORMAP_POI_5:
					resultDrawable = context.getResources().getDrawable(R.drawable.v3_indoormap_marker_e);
					break;
				case MARKER_INDOORMAP_POI_6:
					resultDrawable = context.getResources().getDrawable(R.drawable.v3_indoormap_marker_f);
					break;
				case MARKER_INDOORMAP_POI_7:
					resultDrawable = context.getResources().getDrawable(R.drawable.v3_indoormap_marker_g);
					break;
				case MARKER_INDOORMAP_POI_8:
					resultDrawable = context.getResources().getDrawable(R.drawable.v3_indoormap_marker_h);
					break;
				case MARKER_INDOORMAP_POI_9:
					resultDrawable = context.getResources().getDrawable(R.drawable.v3_indoormap_marker_i);
					break;
				case MARKER_INDOORMAP_POI_10:
					resultDrawable = context.getResources().getDrawable(R.drawable.v3_indoormap_marker_j);
					break;

					
				case MARKER_USER_TOPIC:
					resultDrawable = context.getResources().getDrawable(R.drawable.v2_marker_user);
					break;

				case MARKER_MOOD:
					resultDrawable = context.getResources().getDrawable(R.drawable.marker_mood);
					break;

				case MARKER_JAM:
					resultDrawable = context.getResources().getDrawable(R.drawable.marker_jam);
					break;
				case MARKER_POLICE:
					resultDrawable = context.getResources().getDrawable(R.drawable.marker_police);
					break;
				case MARKER_ACCIDENT:
					resultDrawable = context.getResources().getDrawable(R.drawable.marker_accident);
					break;

				// 400 is the count marker's N artwork; 402 to 409 each map to their own image.
				case MARKER_COUNT_2:
					resultDrawable = context.getResources().getDrawable(R.drawable.marker_count_2);
					break;
				case MARKER_COUNT_3:
					resultDrawable = context.getResources().getDrawable(R.drawable.marker_count_3);
					break;
				case MARKER_COUNT_4:
					resultDrawable = context.getResources().getDrawable(R.drawable.marker_count_4);
					break;
				case MARKER_COUNT_5:
					resultDrawable = context.getResources().getDrawable(R.drawable.marker_count_5);
					break;
				case MARKER_COUNT_6:
					resultDrawable = context.getResources().getDrawable(R.drawable.marker_count_6);
					break;
				case MARKER_COUNT_7:
					resultDrawable = context.getResources().getDrawable(R.drawable.marker_count_7);
					break;
				case MARKER_COUNT_8:
					resultDrawable = context.getResources().getDrawable(R.drawable.marker_count_8);
					break;
				case MARKER_COUNT_9:
					resultDrawable = context.getResources().getDrawable(R.drawable.marker_count_9);
					break;
				case MARKER_COUNT_N:
					resultDrawable = context.getResources().getDrawable(R.drawable.marker_count_n);
					break;

				default:
					break;
				}
				// Every id under 1000 is bottom-centered here, whichever case matched.
				resultDrawable = boundCenterBottom(resultDrawable);
			}else{
				switch (iconID) {

				

				case MARKER_GPSVALID:
					resultDrawable = context.getResources().getDrawable(R.drawable.marker_gpsvalid);
					break;
				
				case MARKER_BUSSTATION:
					resultDrawable = context.getResources().getDrawable(R.drawable.v3_icon_station);
					break;
				case MARKER_SAVE:
					resultDrawable = context.getResources().getDrawable(R.drawable.save_position);
					break;
				case MARKER_GPSTRACKER:
					resultDrawable = context.getResources().getDrawable(R.drawable.marker_gpstracker);
					break;
				case MARKER_GPS_SHINE:
					resultDrawable = context.getResources().getDrawable(R.drawable.marker_gpsvalid2);
					break;
				case MARKER_GPS_NO_SENSOR:
					resultDrawable = context.getResources().getDrawable(R.drawable.marker_gps_no_sensor);
					break;
				case MARKER_GPS_NO_SHINING:
					resultDrawable = context.getResources().getDrawable(R.drawable.marker_gps_no_sharing);
					break;
				default:
					break;
				}
				resultDrawable = boundCenter(resultDrawable);
			}
			// Registration happens only on a miss, so a cache hit never pushes the bitmap again;
			// after clearCache the next miss pushes it once more.
			if(MapContainer.mMode==MapContainer.MODE_GLMAP){
				putMarkerBitmap(iconID, context, resultDrawable);
			}
			caches.put(iconID, resultDrawable);			
		}

		return resultDrawable;
	}
	/**
	 * Converts dp to pixels with the display metrics and truncates toward zero, e.g. 12dp at
	 * density 1.5 gives 18px and 4dp gives 6px.
	 */
	private static int dipToPixel(Context context,int dip){
		float pixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dip,context.getResources().getDisplayMetrics());
		return (int)pixel;

	}
	/**
	 * Traces a bubble outline clockwise from the top-left: a body of height tabHeight minus
	 * tipHeight, then a downward triangle centered at the bottom whose apex touches tabHeight.
	 * Each corner arc uses a round-by-round box, so the corner radius is round/2. Example: width
	 * 100, height 40, tip 10x4 gives a body bottom at y=36, a tip base from x=55 to x=45 and the
	 * apex at (50,40).
	 */
	private static  Path getTipPath(int tabWidth,int tabHeight,int tipWidth,int tipHeight,int round){
		Path path = new Path();
		int retH = tabHeight-tipHeight;
		path.moveTo(0, round);
		path.arcTo(new RectF(0, 0, round, round), 180, 90);
		path.lineTo(tabWidth - round, 0);
		path.arcTo(new RectF(tabWidth- round, 0, tabWidth, round), 270, 90);
		path.lineTo(tabWidth, retH - round);
		path.arcTo(new RectF(tabWidth - round, retH - round,tabWidth, retH), 0, 90);
		path.lineTo(tabWidth/2 + tipWidth/2, retH);
		path.lineTo(tabWidth/2, tabHeight);
		path.lineTo(tabWidth/2 - tipWidth/2, retH);
		path.lineTo(round, retH);
		path.arcTo(new RectF(0, retH - round, round,retH), 90, 90);
		path.close();
		return path;
	}

	/**
	 * Returns null for null or empty text. Otherwise it measures the text, sizes a bubble with 5px
	 * side padding and 8+5px vertical padding plus the tip height, and draws a shadowed fill, a
	 * black outline and white text.
	 */
	public static Bitmap genTextBitmap(Context context,String text){
		final int TITLE_TEXT_SIZE = dipToPixel(context,12);
		final int TIP_ARROW_WIDTH = dipToPixel(context,10);
		final int TIP_ARROW_HEIGHT = dipToPixel(context,4);
		final int TIP_ROUND = dipToPixel(context, 4);
		Bitmap bitmap = null;
		if(text!=null&& text.length()!=0){
			//计算字符串的长宽
			Paint tempPaint = new Paint();
			tempPaint.setAntiAlias(true);
			tempPaint.setTextSize(TITLE_TEXT_SIZE);
			FontMetrics fm = tempPaint.getFontMetrics();
			// A raw pixel limit, unlike the dp-converted sizes above, so the cap covers less
			// physical width on denser screens.
			int maxWidth =400;
			int txtWidth = (int)tempPaint.measureText(text);
			int txtHeight =(int) (fm.bottom-fm.top);
			// Example: text that measures 120px gives a bubble 130px wide.
			int tabWidth = txtWidth+5+5;
			int tabHeight  = txtHeight+8+5+TIP_ARROW_HEIGHT;
			// breakText counts how many characters fit in 400 minus the ellipsis width. tabWidth
			// then becomes the measured width of the shortened text plus the ellipsis, without the
			// 10px padding added above.
			if(tabWidth>maxWidth){
				String lastchar = "...";
				int lastcharWidth = (int)tempPaint.measureText(lastchar);
				int limitWidth = maxWidth - lastcharWidth;
				int count = tempPaint.breakText(text, true, limitWidth, null);
				text = text.substring(0, count);
				text = text + lastchar;
				tabWidth = (int)tempPaint.measureText(text);
			}
			bitmap= Bitmap.createBitmap(tabWidth, tabHeight, Bitmap.Config.ARGB_8888); 
			Canvas canvas = new Canvas(bitmap); 
			canvas.save();
			//绘制背景
			Path tippathshader = getTipPath(tabWidth, tabHeight, TIP_ARROW_WIDTH, TIP_ARROW_HEIGHT, TIP_ROUND);
			tempPaint.setColor(0x80282828);
			tempPaint.setShadowLayer(3,2,2,0xff666666);
			canvas.drawPath(tippathshader, tempPaint);
			canvas.restore();
			canvas.save();
			// Second pass strokes the same outline 1px black; the shadow is cleared first so the
			// stroke gets none.
			Path linePth = getTipPath(tabWidth, tabHeight, TIP_ARROW_WIDTH, TIP_ARROW_HEIGHT, TIP_ROUND);
			tempPaint.setShadowLayer(0, 0, 0, 0x0);
			tempPaint.setColor(Color.BLACK);
			tempPaint.setStyle(Style.STROKE);
			tempPaint.setStrokeWidth(1);
			canvas.drawPath(linePth, tempPaint);
			canvas.restore();
			//绘制文字内容
			canvas.translate(0, 0);
			Paint txtPaint = new Paint();
			txtPaint.setAntiAlias(true);
			txtPaint.setTextSize(TITLE_TEXT_SIZE);
			txtPaint.setColor(Color.WHITE);

			// x=5 matches the left padding; the baseline sits at the font's full top-to-bottom
			// height plus 4px.
			canvas.drawText(text, 5,txtHeight+4,txtPaint);
		}
		return bitmap;
	}
	
	/**
	 * A hit always returns bottom-centered bounds, whatever the id. On a miss it scales the
	 * returned bitmap by densityDpi/240, e.g. at 160dpi a 48px icon becomes 32px and at 480dpi it
	 * doubles. If the loader returns null, nothing is cached and null is returned, so the next
	 * call tries again.
	 */
	public static Drawable getWebIconDrawable(final Context context, int iconID ,String iconURL) {


		Drawable resultDrawable = caches.get(iconID);;
		if (resultDrawable != null) {
			resultDrawable = boundCenterBottom(resultDrawable);
		} else {
			final AsynImageLoader mImageLoader   =  new AsynImageLoader(context);
			Bitmap bitmap = mImageLoader.loadBitmap(iconURL);		
			if(bitmap!=null){
			       DisplayMetrics dm=context.getResources().getDisplayMetrics();
			       float scaleX= dm.densityDpi/240.f;
				int oldW = bitmap.getWidth();
				int oldH = bitmap.getHeight();
				int newWidth = (int)(oldW * scaleX);
				int newHeight = (int)(oldH * scaleX);
				Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
				// The loaded bitmap is recycled once scaled into a new bitmap, so only newBitmap may
				// be used after this.
				if (newBitmap != bitmap) {
					bitmap.recycle();
				}
				bitmap = newBitmap;
				// Resources come from mMapView's context, not the context argument.
				resultDrawable = new BitmapDrawable(mMapView.getContext().getResources(), bitmap);
				resultDrawable = boundCenterBottom(resultDrawable);		
					
			
			if(MapContainer.mMode==MapContainer.MODE_GLMAP){
				putMarkerBitmap(iconID, context, resultDrawable);
			}
			caches.put(iconID, resultDrawable);
			}
		}

		return resultDrawable;
	}
	/**
	 * Same flow as the web getter but with a bubble from genTextBitmap. Text is only read on a
	 * miss, so a cached id keeps its first bubble whatever text is passed later; null or empty
	 * text returns null and caches nothing.
	 */
	public static Drawable getTextIconDrawable(final Context context, int iconID ,String text) {


		Drawable resultDrawable = caches.get(iconID);;
		if (resultDrawable != null) {
			resultDrawable = boundCenterBottom(resultDrawable);
		} else {

			Bitmap bitmap = genTextBitmap(context, text);
			if(bitmap!=null){
			       DisplayMetrics dm=context.getResources().getDisplayMetrics();
			       float scaleX= dm.densityDpi/240.f;
				int oldW = bitmap.getWidth();
				int oldH = bitmap.getHeight();
				int newWidth = (int)(oldW * scaleX);
				int newHeight = (int)(oldH * scaleX);
				Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
				bitmap.recycle();
				bitmap = newBitmap;
				resultDrawable = new BitmapDrawable(mMapView.getContext().getResources(), bitmap);
				resultDrawable = boundCenterBottom(resultDrawable);		
					
			
			if(MapContainer.mMode==MapContainer.MODE_GLMAP){
				putMarkerBitmap(iconID, context, resultDrawable);
			}
			caches.put(iconID, resultDrawable);
			}
		}

		return resultDrawable;
	}
	/**
	 * Stores a caller-supplied drawable only when the id is free; an existing entry wins and the
	 * argument is ignored. The bounds and GL registration follow the same rules as
	 * getIconDrawable.
	 */
	public static void putIconDrawable(Context context, Drawable drawable,int iconID) {
		Drawable resultDrawable = caches.get(iconID);;
		if (resultDrawable == null) {
			resultDrawable = drawable;
			if (iconID < 1000) {
				resultDrawable = boundCenterBottom(resultDrawable);
			} else {
				resultDrawable = boundCenter(resultDrawable);
			}
			if(MapContainer.mMode==MapContainer.MODE_GLMAP){
				putMarkerBitmap(iconID, context, resultDrawable);
			}
			caches.put(iconID, resultDrawable);			
		}


	}

	/**
	 * Puts the anchor at the horizontal center, one pixel above the bottom edge: a 30x40 image
	 * gets bounds (-15,-39,15,1). With an odd width the extra pixel goes to the right: 31 wide
	 * gives -15 to 16.
	 */
	static Drawable boundCenterBottom(Drawable balloon) {
		int width = balloon.getIntrinsicWidth();
		int width2 = width / 2;
		int height = balloon.getIntrinsicHeight();
		balloon.setBounds(-width2, 1 - height, width - width2, 1);
		return balloon;
	}

	/**
	 * A 30x40 image gets bounds (-15,-20,15,20), so the anchor is the image's center.
	 */
	static Drawable boundCenter(Drawable balloon) {
		int width = balloon.getIntrinsicWidth();
		int width2 = width / 2;
		int height = balloon.getIntrinsicHeight();
		int height2 = height / 2;
		balloon.setBounds(-width2, -height2, width - width2, height - height2);
		return balloon;
	}

	/**
	 * Clears only this cache; bitmaps already registered with mMapView stay, and the next getter
	 * call rebuilds the drawable and registers it again.
	 */
	public static void clearCache() {
		caches.clear();
	}

	/**
	 * A BitmapDrawable hands over its own bitmap. A LayerDrawable is flattened into a new ARGB
	 * bitmap of intrinsic width by minimum height, with every bitmap layer drawn at the origin and
	 * any layer inset or gravity ignored. Layers of other types are skipped, and any other
	 * drawable type registers nothing.
	 */
	public static void putMarkerBitmap(int mid, Context context, Drawable balloon){


		if (balloon instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) balloon).getBitmap();
			if(mMapView != null){
				mMapView.addMarkerBitmap(mid, bitmap);
			}
		}
		else if (balloon instanceof LayerDrawable) {
			LayerDrawable layerDrawable = (LayerDrawable)balloon;
			int size = layerDrawable.getNumberOfLayers();
			int w = layerDrawable.getIntrinsicWidth();
			int h = layerDrawable.getMinimumHeight();
			Bitmap bitmap = Bitmap.createBitmap(w,h, Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			for(int i=0;i<size;i++){
				Drawable dw = layerDrawable.getDrawable(i);
				if(dw instanceof BitmapDrawable){
					Bitmap b = ((BitmapDrawable) dw).getBitmap();
					canvas.drawBitmap(b, 0, 0, paint);
				}
			}
			if(mMapView != null){
				mMapView.addMarkerBitmap(mid, bitmap);
			}
		}

	}


}
