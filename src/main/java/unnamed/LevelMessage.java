package unnamed;

import com.sydedex.minimap.map.gmap.MapMessage;

/** Notification of a zoom level change. */
public class LevelMessage extends MapMessage {
	public int level;

	@Override
	public int getType() {
		// Each message class returns its own type code, and this one is 6.
		return 6;
	}

	/**
	 * The constructor.
	 *
	 * @param newLevel
	 *            The new level.
	 */
	public LevelMessage(int newLevel) {
		/* Save the new level. */
		level = newLevel;
	}
	/**
	 * Returns true for any message, so levels are never compared.
	 */
	public boolean bMessgeEqauls(MapMessage other)
    {
		return true;
    }
}
