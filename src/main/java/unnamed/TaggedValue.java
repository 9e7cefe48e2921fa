package unnamed;

/** A tagged value. */
public class TaggedValue {
	/** The value. */
	public Object value;

	/** An index. */
	public int index;

	/** The tag. */
	public Object tag = null;
}
