/*
 * Holds five ints set by the constructor. Its type code and its parameter-only match decide which
 * queued messages postMessage drops.
 */
package unnamed;

import com.sydedex.minimap.map.gmap.MapMessage;

/** Sets one engine parameter (such as 2011, satellite on or off). */
public class ParameterMessage extends MapMessage {
	public int parameter;
	public int value;
	public int action;
	public int level;
	public int mapId;

	public ParameterMessage(int parameter, int value, int action, int level, int mapId) {
		this.parameter = parameter;
		this.value = value;
		this.action = action;
		this.level = level;
		this.mapId = mapId;
	}

	@Override
	public int getType() {
		return 19;
	}

	/** Only a message for the same parameter is replaced. */
	@Override
	public boolean bMessgeEqauls(MapMessage other) {
		// postMessage calls this only for a queued message with the same type code. Two messages
		// for the same parameter match whatever their values are, so the later value wins.
		return parameter == ((ParameterMessage) other).parameter;
	}
}
