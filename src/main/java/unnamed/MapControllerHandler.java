/*
 * Dispatches map commands to the controller's map view by msg.what: 0 recentres on the GeoPoint in
 * msg.obj, 1 sets the level from arg1 and stops any zoom motion, and 2 sets the angle from arg1.
 * Other codes are ignored, and handling runs on the Looper thread this Handler is bound to.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.map.MapController;

public class MapControllerHandler extends Handler {
	final MapController mapController;

	public MapControllerHandler(MapController mapController) {
		this.mapController = mapController;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			GeoPoint p = (GeoPoint) msg.obj;
			MapController.getMapView(mapController).setMapCenter(p.x, p.y);
			break;
		case 1:
			MapController.getMapView(mapController).setMapLevel(msg.arg1);
			if (MapController.getMapView(mapController).getMapMotion() != null)
				MapController.getMapView(mapController).getMapMotion().stopZoom();
			break;

		case 2:
			MapController.getMapView(mapController).setMapAngle(msg.arg1);
			break;
		}
	}
}
