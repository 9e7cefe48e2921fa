package unnamed;

import android.view.SurfaceHolder;

import com.sydedex.minimap.map.gmap.MapMessage;

/** Notification of a surface change. */
public class SurfaceMessage extends MapMessage {
	/**
	 * May be null if null is passed to the constructor.
	 */
	public SurfaceHolder surfaceHolder = null;

	@Override
	public int getType() {
		// Type code 20 marks surface messages.
		return 20;
	}

	/**
	 * The constructor.
	 *
	 * @param newSurfaceHolder
	 *            The new surface holder.
	 */
	public SurfaceMessage(SurfaceHolder newSurfaceHolder) {
		/* Save the new surface holder. */
		surfaceHolder = newSurfaceHolder;
	}
	
	/**
	 * True for any message, so holders are never compared.
	 */
	public boolean bMessgeEqauls(MapMessage other)
    {
		return true;
    }
}
