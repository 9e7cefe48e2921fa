package unnamed;

/**
 * A cached tile.
 */
public class TileData {
	/** The creation time in seconds. */
	public int timestamp;

	/** The actual tile data. */
	public byte[] data;

	String key;

	/**
	 * The constructor.
	 *
	 * @param key
	 *            The tile key.
	 * @param data
	 *            The actual tile data.
	 */
	public TileData(String key, byte[] data) {
		this.key = key;
		this.data = data;
		// Milliseconds are divided by 1000 and then cast, so 5,250 ms gives 5.
		timestamp = (int) (System.currentTimeMillis() / 1000);
	}
}
