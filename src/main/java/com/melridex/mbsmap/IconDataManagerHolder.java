/*
 * Holds the single IconDataManager created when this holder class is initialized.
 */
package com.melridex.mbsmap;

final class IconDataManagerHolder {
	static final IconDataManager instance = new IconDataManager();
}
