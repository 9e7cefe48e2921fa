/*
 * Orders UpdateItems by mState compared as strings, then letter by letter by jianpin ignoring
 * case, or by first pinyin letter when either jianpin is null.
 */
package com.autonavi.minimap.update;

import java.util.Comparator;

/**
 * 强制状态排序 从小到大
 */
public class UpdateComparator implements Comparator<UpdateItem> {

	@Override
	public int compare(UpdateItem object1, UpdateItem object2) {
		int key;
		// String order matches numeric order for states -1 to 9: "-1" sorts before "0" because '-'
		// comes before '0'.
		String s1 = String.valueOf(object1.mState);
		String s2 = String.valueOf(object2.mState);
		int x =s1.compareTo(s2);
		if (x == 0) {
			char py1,py2;
			if (object1.jianpin != null && object2.jianpin != null) {
				try {
					int x1,x2 ,l;
					// Only the shared prefix is compared, so "bj" and "bjs" count as equal and
					// return 0.
					if (object1.jianpin.length() > object2.jianpin.length())
						l = object2.jianpin.length();
					else 
						l = object1.jianpin.length();
					
					for (int i = 0; i < l; i++) {
						x1 = object1.jianpin.toUpperCase().charAt(i);
						x2 = object2.jianpin.toUpperCase().charAt(i);
						key = x1 - x2;
						if(key !=0)
						return key;
					}
				} catch (Exception e) {
					// 比较失败时视为相等
				}
			}
			else {
				py1 = object1.getPinyin().charAt(0);
				py2 = object2.getPinyin().charAt(0);
				x = String.valueOf(py1).compareTo(String.valueOf(py2));
				return x;
			}
		}
		else
			return x;

		return 0;
	}
}
