package unnamed;

/** An entry in the pending tile table. Identifies which tile we're after. */
class TileEntry {
	String key;
	/**
	 * TileLoadTracker.addPending always creates entries with a count of 0.
	 */
	int loadCount;

	/**
	 * Construct a TileEntry.
	 *
	 * @param key
	 *            The tile key.
	 * @param count
	 *            The tile load count.
	 */
	public TileEntry(String key, int count) {
		this.key = key;
		loadCount = count;
	}
}
