/*
 * Abbreviates text for search by initials, using pinyin4j's readings for Chinese characters.
 */
package com.autonavi.minimap.util;

import net.sourceforge.pinyin4j.PinyinHelper;

public class PinYin {
	/**
	 * The first letter of each Chinese character's pinyin; other characters stay as they are.
	 */
	public static String cn2FirstSpell(String text) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			String[] spells = PinyinHelper.toHanyuPinyinStringArray(c);
			// pinyin4j gives null for a character that is not Chinese, so it is kept. A character
			// with several readings uses the first. For example, 北京A becomes bjA.
			sb.append(spells != null && spells.length > 0 ? spells[0].charAt(0) : c);
		}
		return sb.toString();
	}
}
