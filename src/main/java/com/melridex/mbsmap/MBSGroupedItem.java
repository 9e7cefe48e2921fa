/*
 * A mutable pair of label and position. For example, ('B', 3) marks a group that starts at the
 * fourth store of the full list.
 */
package com.melridex.mbsmap;

/**
 * A group label of the store list and the position of the group's first store.
 */
public final class MBSGroupedItem {
	public char mLabel;
	public int mIndex;

	public MBSGroupedItem(char label, int index) {
		mLabel = label;
		mIndex = index;
	}
}
