/*
 * Snapshot of the first two pointer positions of a MotionEvent. With a single pointer the second
 * position stays 0, and any index other than 0 reads the second position.
 */
package unnamed;

import android.view.MotionEvent;

public class TouchPoints {
	float firstX;
	float firstY;
	float secondX;
	float secondY;

	public TouchPoints(MotionEvent event) {
		firstX = event.getX();
		firstY = event.getY();

		if (event.getPointerCount() > 1) {
			secondX = event.getX(1);
			secondY = event.getY(1);
		}
	}

	public float getX(int index) {
		if (index == 0)
			return firstX;
		else
			return secondX;
	}

	public float getY(int index) {
		if (index == 0)
			return firstY;
		else
			return secondY;
	}
}
