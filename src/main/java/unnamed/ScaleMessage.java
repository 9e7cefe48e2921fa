package unnamed;

import com.sydedex.minimap.map.gmap.MapMessage;

/** Notification of a zoom scale change. */
public class ScaleMessage extends MapMessage {
	public float scale;

	@Override
	public int getType() {
		// Type code 1 marks scale messages.
		return 1;
	}

	/**
	 * The constructor.
	 *
	 * @param scale
	 *            The new scale value.
	 */
	public ScaleMessage(float scale) {
		/* Save the new scale. */
		this.scale = scale;
	}
	/**
	 * Returns true for any message, so the scale value is never compared.
	 */
	public boolean bMessgeEqauls(MapMessage other)
    {
		return true;
    }
}
