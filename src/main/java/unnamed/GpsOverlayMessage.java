/*
 * Carries the overlay id, method type, centre, rotation, accuracy, update count and bar number as
 * public ints set in the constructor. It keeps the base match test, so a posted one replaces every
 * queued message of its type and only the latest position reaches the engine.
 */
package unnamed;

import com.sydedex.minimap.map.gmap.MapMessage;

/** Puts the GPS position item of a GPS overlay in the engine. */
public class GpsOverlayMessage extends MapMessage {
	public int overlayId;
	public int methodType;
	public int centerX;
	public int centerY;
	public int rotateAngle;
	public int accuracy;
	public int updateTimes;
	public int barNum;

	public GpsOverlayMessage(int overlayId, int methodType, int centerX, int centerY,
			int rotateAngle, int accuracy, int updateTimes, int barNum) {
		this.overlayId = overlayId;
		this.methodType = methodType;
		this.centerX = centerX;
		this.centerY = centerY;
		this.rotateAngle = rotateAngle;
		this.accuracy = accuracy;
		this.updateTimes = updateTimes;
		this.barNum = barNum;
	}

	@Override
	public int getType() {
		return 12;
	}
}
