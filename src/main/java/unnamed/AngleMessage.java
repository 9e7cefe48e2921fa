/*
 * Map message carrying an angle; it reports type code 2 and treats any other message as equal.
 */
package unnamed;

import com.sydedex.minimap.map.gmap.MapMessage;

public class AngleMessage extends MapMessage {
	public int angle;

	@Override
	public int getType() {
		return 2;
	}

	public boolean bMessgeEqauls(MapMessage other) {
		return true;
	}
}
