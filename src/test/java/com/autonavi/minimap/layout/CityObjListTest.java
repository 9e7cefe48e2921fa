/*
 * Checks the city list and the code-to-name lookup. The first test walks the list once, asserting
 * pinyin order (ignoring case, with equal neighbours allowed) and that each initial letter forms
 * one contiguous block. The second test reads names for a few codes, including the countrywide
 * code and the empty code.
 */
package com.autonavi.minimap.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CityObjListTest {

	@Test
	public void citiesAreListedByPinyinWithOneBlockPerIndexLetter() {
		ArrayList<City> cities = new CityObjList().getCityObjList();
		Set<Character> done = new HashSet<Character>();
		// letter starts as char 0, which no lowercased initial equals, so the first city always
		// opens a block.
		char letter = 0;
		for (int i = 0; i < cities.size(); i++) {
			if (i > 0) {
				assertTrue(cities.get(i - 1).getPinyin() + " before " + cities.get(i).getPinyin(),
						cities.get(i - 1).getPinyin().compareToIgnoreCase(cities.get(i).getPinyin()) <= 0);
			}
			// the letter index (IndexView) jumps to the first city of each initial
			char c = Character.toLowerCase(cities.get(i).getInitial().charAt(0));
			if (c != letter) {
				// done.add returns false when this initial already had a block, which means the
				// letter reappeared after a different one.
				assertTrue("initial " + c + " comes back", done.add(c));
				letter = c;
			}
		}
		assertEquals("阿坝", cities.get(0).getCity());
	}

	@Test
	public void cityNamesComeFromTheCodeTables() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("北京", CityList.getCityName(context, "010"));
		assertEquals("海淀区", CityList.getCityName(context, "01006"));
		assertEquals("广州", CityList.getCityName(context, "020"));
		assertEquals(context.getString(com.autonavi.amap.R.string.ic_countrywide), CityList.getCityName(context, "9999"));
		assertEquals("", CityList.getCityName(context, ""));
	}
}
