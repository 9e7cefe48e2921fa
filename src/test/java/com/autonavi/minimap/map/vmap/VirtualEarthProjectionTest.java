/*
 * Checks VirtualEarthProjection's pixel-to-degree conversions at zoom 20, and the distance and
 * angle helpers applied to its pixel points. The first test converts fixed pixels to degrees and
 * back within one pixel, then derives the tile and its 20-character quadkey. The second test
 * places points a tenth of a degree north and east of a base point and measures between them.
 */
package com.autonavi.minimap.map.vmap;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import android.graphics.Point;

import com.autonavi.minimap.map.CDPoint;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.util.AngleUtil;
import com.autonavi.minimap.util.ProjectionUtil;

public class VirtualEarthProjectionTest {

	@Test
	public void zoom20PixelsAndDegreesRoundTrip() {
		// MapActivity's default centre lies in Beijing.
		CDPoint c = VirtualEarthProjection.PixelsToLatLong(221010326, 101713397, 20);
		assertEquals(116.397, c.x, 0.01);
		assertEquals(39.908, c.y, 0.01);
		Point p = VirtualEarthProjection.LatLongToPixels(c.y, c.x, 20);
		assertEquals(221010326, p.x, 1);
		assertEquals(101713397, p.y, 1);
		// The tile of that point and its quadkey at zoom 20, as MapActivity.getTileId forms them.
		GeoPoint tile = VirtualEarthProjection.PixelsToTile(p.x, p.y);
		// The tile x is the pixel x divided by 256, so tiles are 256 pixels wide; for example,
		// 221010326 / 256 gives 863321.
		assertEquals(p.x / 256, tile.x);
		String key = VirtualEarthProjection.TileToQuadKey(tile.x, tile.y, 20);
		assertEquals(20, key.length());
		assertEquals("1", key.substring(0, 1));
	}

	@Test
	public void distanceAndDirectionBetweenMapPoints() {
		Point a = VirtualEarthProjection.LatLongToPixels(39.9, 116.4, 20);
		Point north = VirtualEarthProjection.LatLongToPixels(40.0, 116.4, 20);
		Point east = VirtualEarthProjection.LatLongToPixels(39.9, 116.5, 20);
		CDPoint ca = VirtualEarthProjection.PixelsToLatLong(a.x, a.y, 20);
		CDPoint cn = VirtualEarthProjection.PixelsToLatLong(north.x, north.y, 20);
		// A tenth of a degree of latitude is about 11.1 km.
		assertEquals(11132, new ProjectionUtil().ComputeFormCD(ca.y, ca.x, cn.y, cn.x), 20);
		// The compass arrows take 90 as north and 0 as east.
		assertEquals(90, AngleUtil.getAngleDegree(a.x, a.y, north.x, north.y), 0.01);
		assertEquals(0, AngleUtil.getAngleDegree(a.x, a.y, east.x, east.y), 0.01);
	}
}
