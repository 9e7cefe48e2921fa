/*
 * Map message of type 11 carrying left, top, right and bottom edges; it matches any other message.
 */
package unnamed;

import com.sydedex.minimap.map.gmap.MapMessage;

/** Notification that a rectangle has changed. */
public class RectMessage extends MapMessage {
	public int left;
	public int top;
	public int right;
	public int bottom;

	@Override
	public int getType() {
		return 11;
	}

	public boolean bMessgeEqauls(MapMessage other)
    {
		return true;
    }
}
