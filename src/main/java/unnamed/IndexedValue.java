/*
 * Plain holder pairing an int index with an arbitrary object.
 */
package unnamed;

public class IndexedValue {
	public int index;
	public Object value;
}
