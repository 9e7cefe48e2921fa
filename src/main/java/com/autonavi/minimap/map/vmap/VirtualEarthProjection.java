/*
 * Converts between geographic degrees, global pixel coordinates at a zoom level, 256-pixel tiles
 * and quadkey strings, for a spherical Mercator world that is 256 << zoom pixels on each side.
 * LatLongToPixels and PixelsToLatLong undo each other up to rounding. Both measure from the
 * top-left corner of the map, where x grows east and y grows south. PixelsToTile and
 * TileToPixelsRect move between pixels and tiles, and TileToQuadKey and QuadKeyToTile encode a
 * tile as one base-4 digit per level. Every member is static and no method keeps state between
 * calls.
 */
package com.autonavi.minimap.map.vmap;

import android.graphics.Point;

import com.autonavi.minimap.map.CDPoint;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.map.VRect;

/*
 * EarthRadiusInMeters * pi * 2 * 分米(分度)
 * x (0 - MaxPixel）　->  180 - (-180) = 360度  => (x / MaxPixel) * 360 - 180 (度) => (分度)
 * EarthRadiusInMeters * pi * 2 = EarthCircumferenceInMeters 周长
 */
public class VirtualEarthProjection {
	/**
	 * The deepest level the projection is sized for; MaxPixel is derived from it.
	 */
	public static final int MAXZOOMLEVEL = 20;
	/**
	 * Extra levels added to the zoom in MaxPixel and in the quadkey length; at 0 a quadkey has
	 * exactly zoomLevel digits.
	 */
	public static final int TileSplitLevel = 0;
	public static final int PixelsPerTile = 256;
	/**
	 * 256 << 20 = 268,435,456 pixels per side at the deepest level, which still fits in an int.
	 */
	public static final int MaxPixel = (int)(PixelsPerTile * (1 << (MAXZOOMLEVEL + TileSplitLevel)));
	
	/**
	 * At ±85.0511287798 degrees the Mercator y range equals the x range, so the projected world is
	 * square.
	 */
	public static final double MinLatitude = -85.0511287798; 
	public static final double MaxLatitude = 85.0511287798;
	public static final double MinLongitude = -180; 
	public static final double MaxLongitude = 180;
	/**
	 * This is 2π × 6378137 ≈ 40,075,016.69 m, the equator length for EarthRadiusInMeters.
	 */
	public static final double EarthCircumferenceInMeters = 4.007501668557849E07;
	public static final int EarthRadiusInMeters = 6378137;
	 
	/**
	 * Bounds n to [minValue, maxValue]; for example Clip(90, MinLatitude, MaxLatitude) gives
	 * 85.0511287798.
	 */
	public static double Clip(double n, double minValue, double maxValue)  {    
        return Math.min(Math.max(n, minValue), maxValue);  
    }
	
	public static int getTileWidth() {
		return PixelsPerTile;
	}
	
	public static Point LatLongToPixels(int mapX, int mapY, int zoomLevel) {	
		// Map units are 1/3,600,000 degree. mapY becomes latitude and mapX becomes longitude, so
		// the order is swapped here. For example, 116° becomes 417,600,000.
		return LatLongToPixels((double)mapY / 3600000, (double)mapX / 3600000, zoomLevel);
	}	
	
    /*
     * latitude, longitude 传入的是 度
     */

	public static Point LatLongToPixels(double latitude, double longitude, int zoomLevel) {	
		Point p = new Point();		
        // Clipping keeps the log below finite: at ±90 degrees the sine is ±1, and the ratio would
        // be 0 or infinite.
        latitude = Clip(latitude, MinLatitude, MaxLatitude);
        longitude = Clip(longitude, MinLongitude, MaxLongitude);

        // Degrees to radians; for example 90 becomes π/2.
        double x = (longitude * Math.PI) / 180;
        double y = (latitude * Math.PI) / 180;
        // This is Mercator northing in meters, R·ln(tan(π/4 + φ/2)), written in its log form.
        y = (EarthRadiusInMeters / 2) * Math.log((1.0 + Math.sin(y)) / (1.0 - Math.sin(y)));

        // The shift is done on a long, so zoom 23 and above do not overflow an int.
        long mapSize = (long) PixelsPerTile << zoomLevel;
        // Meters covered by one pixel at this zoom; at zoom 0 that is 40,075,016.69 / 256 ≈
        // 156,543 m.
        double MetersPerUnit = EarthCircumferenceInMeters / mapSize;
        // Moves x from [−half, +half] of the circumference to [0, circumference], so longitude
        // −180 lands on pixel 0.
        x = x * EarthRadiusInMeters + EarthCircumferenceInMeters / 2;
        // the y offset is truncated to whole meters before scaling
        y = (long) (EarthCircumferenceInMeters / 2 - y);

        // Adding 0.5 rounds to the nearest pixel. For example, longitude 0 at zoom 0 gives 128.5,
        // which becomes 128. The clip keeps results in [0, mapSize-1].
        x = Clip(x / MetersPerUnit + 0.5, 0, mapSize - 1);

        y = Clip(y / MetersPerUnit + 0.5, 0, mapSize - 1);
         
        // Truncating the values that already carry the +0.5 completes the rounding to whole
        // pixels.
        p.x = (int)x;
        p.y = (int)y;
		return p;	
	}
	
	/**
	 * Equal zoom levels return the coordinates unchanged; after shifting, the results are narrowed
	 * to int.
	 */
	public static Point PixelsToPixels(long pixelsX, long pixelsY, int oldZoomLevel, int newZoomLevel) {
		int sh = newZoomLevel - oldZoomLevel;
		if (sh > 0)  {
			pixelsX = pixelsX >> sh;
			pixelsY = pixelsY >> sh;
		}else if (sh < 0) {
			pixelsX = pixelsX << -sh;
			pixelsY = pixelsY << -sh;		
		}
		Point p = new Point();
		p.x = (int)pixelsX;
		p.y = (int)pixelsY;
		return p;	
	}
	
	
    /*
     * return  度
     */
	public static CDPoint PixelsToLatLong(long pixelsX, long pixelsY, int zoomLevel) {	
		CDPoint cp = new CDPoint();
		
		// The world size in pixels at this zoom; at zoom 0 it is 256.
		double twoPixel = (1 << zoomLevel) * PixelsPerTile;
		double MetersPerUnit = EarthCircumferenceInMeters / twoPixel;			
		
		// Pixel y back to Mercator northing in meters: pixel row 0 gives half the circumference,
		// the top edge.
		double y = EarthCircumferenceInMeters / 2 - (MetersPerUnit * pixelsY);
        // This is inverse Mercator: φ = π/2 − 2·atan(e^(−y/R)). 57.29577951308232 is 180/π.
        y = 1.5707963267948966 - 2 * Math.atan(Math.exp(-y / EarthRadiusInMeters));
        cp.y = y * 57.29577951308232;
        // x in meters divided by R gives longitude in radians.
        cp.x = (MetersPerUnit * pixelsX - EarthCircumferenceInMeters / 2) / EarthRadiusInMeters;
        // Radians to degrees. For example, pixel x 128 at zoom 0 gives (156,543.03 × 128 −
        // 20,037,508.34) / 6,378,137 ≈ 0, so longitude 0. There is no clipping, so pixels beyond
        // the map give longitudes past ±180.
        cp.x = cp.x * 57.29577951308232;		
		
		return cp;
	}
	
	
	/**
	 * Integer division puts each 256-pixel block in one tile; for example pixel (300, 700) is in
	 * tile (1, 2).
	 */
	public static GeoPoint PixelsToTile(long pixelsX, long pixelsY) {
		GeoPoint p = new GeoPoint();
		p.x = (int)(pixelsX / PixelsPerTile);
		p.y = (int)(pixelsY / PixelsPerTile);		
		return p;		
	}
	
	public static VRect TileToPixelsRect(long tileX, long tileY) {		
		VRect r = new VRect();
		// For example, tile (1, 2) starts at pixel (256, 512).
		r.setBounds((int)(tileX * PixelsPerTile), (int)(tileY * PixelsPerTile), PixelsPerTile, PixelsPerTile);		
		return r;
	}
	
	/**
	 * Interleaves the tile's x and y bits, with x as the low bit of each digit; zoom 0 gives an
	 * empty key.
	 */
	public static String TileToQuadKey(long tileX, long tileY, int zoomLevel) {
		StringBuffer sb = new StringBuffer();
		// There is one base-4 digit per level, most significant first. For example, tile (3,5) at
		// zoom 3 gives "213".
		for(int i = zoomLevel + TileSplitLevel; i > 0; i--) {
			char digit = 0;
			long mask = 1 << (i - 1);
			if ((tileX & mask) != 0)  digit += 1;
			if ((tileY & mask) != 0)  digit += 2;
			// The digit is appended as an int so that it prints as "0"–"3", not as a control
			// character.
			sb.append((int)digit);
		}
		
		return sb.toString();
	}
	
	/**
	 * The zoom level is the key's length, and an empty key gives tile (0, 0).
	 */
	public static Point QuadKeyToTile(String quadkey) {
		long tileX = 0;
		long tileY = 0;
		int st = quadkey.length();
		for (int i = 1; i <= st; i++) {
			char digit = quadkey.charAt(i - 1);
			// The first character sets the highest bit, so "213" gives back (3,5). Characters
			// other than '0'–'3' leave both bits clear.
			long mask = 1 << (st - i);
			switch(digit) {
			case '0':
				tileX &= ~mask;
				tileY &= ~mask;
				break;
			case '1':
				tileX |= mask;
				tileY &= ~mask;
				break;
			case '2':
				tileX &= ~mask;
				tileY |= mask;
				break;
			case '3':
				tileX |= mask;
				tileY |= mask;
				break;
			default:
				break;
			}		
		}	
		Point p = new Point();
		p.x = (int)tileX;
		p.y = (int)tileY;
		return p;
	}
	

}
