/*
 * Map message of type 13 that bundles an overlay's id, its point arrays (main, outline and hole),
 * pixel size, zoom level, anchor, flags, target and screen offset. The constructor stores each
 * argument as given, keeping the array and point references themselves. bMessgeEqauls returns true
 * for any message.
 */
package unnamed;

import android.graphics.Point;

import com.autonavi.minimap.map.GeoPoint;
import com.sydedex.minimap.map.gmap.MapMessage;

public class OverlayMessage extends MapMessage {
	public int overlayId;
	public GeoPoint[] points;
	public GeoPoint[] outlinePoints;
	public GeoPoint[] holePoints;
	public int pixelWidth;
	public int pixelHeight;
	public int zoomLevel;
	public GeoPoint anchor;
	public int flags;
	public GeoPoint target;
	public Point offset;

	@Override
	public int getType() {
		return 13;
	}

	public OverlayMessage(int id, GeoPoint[] points,
			GeoPoint[] outlinePoints, GeoPoint[] holePoints,
			int pixelWidth, int pixelHeight,
			int zoomLevel, GeoPoint anchor, int flags,
			GeoPoint target, Point offset) {
		this.overlayId = id;
		this.points = points;
		this.outlinePoints = outlinePoints;
		this.holePoints = holePoints;
		this.pixelWidth = pixelWidth;
		this.pixelHeight = pixelHeight;
		this.zoomLevel = zoomLevel;
		this.anchor = anchor;
		this.flags = flags;
		this.target = target;
		this.offset = offset;
	}
	@Override
	public boolean bMessgeEqauls(MapMessage other) {
		return true;
	}
}
