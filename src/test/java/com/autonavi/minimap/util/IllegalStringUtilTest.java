/*
 * Checks which search texts IllegalStringUtil refuses. Spaces, brackets, digits and a hyphen pass,
 * while any of & ? = / makes the text refused.
 */
package com.autonavi.minimap.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IllegalStringUtilTest {

	@Test
	public void searchTextWithQuerySymbolsIsRefused() {
		// A text mixing spaces, parentheses, a hyphen and a digit is still accepted.
		assertFalse(IllegalStringUtil.IllegalString("北京 西站 (南广场)-1"));
		assertTrue(IllegalStringUtil.IllegalString("a&b"));
		assertTrue(IllegalStringUtil.IllegalString("what?"));
		assertTrue(IllegalStringUtil.IllegalString("x=1"));
		assertTrue(IllegalStringUtil.IllegalString("1/2"));
	}
}
