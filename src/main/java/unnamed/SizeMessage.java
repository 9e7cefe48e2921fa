package unnamed;

import com.sydedex.minimap.map.gmap.MapMessage;

/** Notification of a pixel size change. */
public class SizeMessage extends MapMessage {
	public int width;
	public int height;

	@Override
	public int getType() {
		// Type code 4 marks size messages.
		return 4;
	}

	public SizeMessage(int newWidth, int newHeight) {
		/* Save the new size. */
		width = newWidth;
		height = newHeight;
	}
	/**
	 * True for any message, so width and height are never compared.
	 */
	public boolean bMessgeEqauls(MapMessage other)
    {
		return true;
    }
}
