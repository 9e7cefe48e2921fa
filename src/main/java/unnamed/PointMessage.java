package unnamed;

import com.sydedex.minimap.map.gmap.MapMessage;

/**
 * Notification of a change in some point.
 */
public class PointMessage extends MapMessage {
	/** The X-coordinate of the point. */
	public int tileX;

	/** The Y-coordinate of the point. */
	public int tileY;

	public int zoomLevel;

	public int getType() {
		return 0;
	}

	/**
	 * The constructor
	 *
	 * @param x
	 *            The X-coordinate of the point.
	 * @param y
	 *            The Y-coordinate of the point.
	 */
	public PointMessage(int x, int y, int z) {
		// setValues lets an existing instance be updated in place.
		setValues(x, y, z);
	}

	/**
	 * Change the values in this instance.
	 *
	 * @param x
	 *            The new X-coordinate.
	 * @param y
	 *            The new Y-coordinate.
	 */
	public void setValues(int x, int y, int z) {
		tileX = x;
		tileY = y;
		zoomLevel = z;
	}

	@Override
	public boolean bMessgeEqauls(MapMessage other) {
		// Casts other to PointMessage, so any other message type throws ClassCastException. Only
		// zoomLevel is compared, not tileX or tileY.
		return this.zoomLevel == ((PointMessage) other).zoomLevel;
	}
}
