/*
 * An immutable pair: x and y are set once in the constructor and are only read after that.
 */
package unnamed;

/**
 * A point with float coordinates.
 */
public class FloatPoint {
	private float x;
	private float y;

	public FloatPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
}
