package unnamed;

import com.sydedex.minimap.map.gmap.MapMessage;

/** What we can make a composite out of. */
public class CompositeMessage extends MapMessage {
	/**
	 * Each part stays null unless assigned by the caller.
	 */
	public AngleMessage angle = null;
	public SizeMessage size = null;
	public ScaleMessage scale = null;
	public LevelMessage level = null;

	public int getType() {
		return 5;
	}

	/**
	 * Always true, so the parts are never compared.
	 */
	public boolean bMessgeEqauls(MapMessage other)
    {
		return true;
    }
}
