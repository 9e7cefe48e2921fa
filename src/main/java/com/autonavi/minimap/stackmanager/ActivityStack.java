/*
 * Keeps a process-wide back stack of activity class names in a static LinkedList, reached through
 * the lazily created singleton from getActivityStack. Pushes append to the tail, and popActivity
 * and peekActivity read the tail. reorderToFront, clearToActivity and clearTop treat index 0 as a
 * root they never remove. pushActivity and reorderToFront then call resetStack to collapse
 * adjacent MapActivity entries, and save and read carry the list through a Bundle.
 */
package com.autonavi.minimap.stackmanager;

import android.app.Activity;
import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Activity 堆栈管理类
 * 
 */
public class ActivityStack {		
	/**
	 * Only the private constructor creates this list, so getActivityStack must run before anything
	 * touches the field.
	 */
	public static LinkedList<String> backStack;
	private static ActivityStack instance;	
	
	public void save(Bundle bundle) {			
		bundle.putSerializable("backStack", backStack);		
	}
	
	@SuppressWarnings("unchecked")
	public void read(Bundle bundle) {
		Serializable back = bundle.getSerializable("backStack");
		if (back instanceof ArrayList) {
			ArrayList<String> temp = (ArrayList)back;
			// Restores only into an empty stack, so saved entries are never merged into a live
			// one.
			if (backStack.size() == 0) {
				for (String ss : temp) {
					backStack.add(ss);
				}
			}
		}	
	}
	
	private ActivityStack() {
		backStack = new LinkedList<String>();
	}
	
	public static ActivityStack getActivityStack() {		
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}
	
	public String popActivity() {
		if (!backStack.isEmpty()) {
			return backStack.removeLast();
		}
		return null;
	}
	
	public void pushActivity(Activity activity) {
		backStack.addLast(activity.getClass().getName());
		resetStack(false);
	}
	
	public void pushActivity(String activity) {
		backStack.addLast(activity);
		resetStack(false);
	}
		
	public String peekActivity() {
		if (!backStack.isEmpty()) {
			return backStack.getLast();
		}
		return null;
	}
	
	public void reorderToFront(Activity activity) {
		// Skips the root, removes the first later match and appends the class at the tail, e.g.
		// [Map, A, B] with A gives [Map, B, A]; the class is appended even when it was absent.
		Iterator<String> iter = backStack.iterator();
		boolean bModified = false;
		int i = 0;
		while ( iter.hasNext()) {
			String itm = iter.next();
			if (i==0) {
				i++;
				continue;
			}
			if (itm.equals(activity.getClass().getName())) {
				iter.remove();
				bModified = true;
				break;
			}
		}
		backStack.addLast(activity.getClass().getName());
		if (bModified) {
			resetStack(false);
		}
	}
	
	public void clearStack() {
		backStack.clear();
	}
	
	public void clearToActivity(String activity) {
		int size = backStack.size();
		// Stops at index 1 so the root survives, and matching ignores case: [Map, A, B, C] with
		// "A" pops C and B, leaving [Map, A].
		for (int i = size-1;i > 0;i--) {
			String itm = backStack.get(i);
			if (itm.equalsIgnoreCase(activity)) {
				break;
			}
			backStack.removeLast();
		}
	}
	
	public void clearTop(String activity) {
		// Keeps the root plus every entry equal to activity: [Map, A, B, A] with "A" becomes [Map,
		// A, A].
		Iterator<String> iter = backStack.iterator();
		int i= 0 ;
		while ( iter.hasNext()) {
			String itm = iter.next();
			if (i==0) {
				i++;
				continue;
			}
			if (!itm.equals(activity)) {
				iter.remove();
			}
		}
	}
	
	public boolean isShouldFinish(String activity) {
		boolean shouldFinish = true;
		Iterator<String> iter = backStack.iterator();
		while ( iter.hasNext()) {
			String itm = iter.next();
			if (itm.equals(activity)) {
				shouldFinish = false;
			}
		}
		return shouldFinish;
	}
	
	public boolean isEmpty() {
		return backStack.isEmpty();
	}
	
	public boolean isRoot() {
		return backStack.size() == 1;
	}
	
	public int getSize() {
		return backStack.size();
	}
	
	private static final String MAP_PACKAGE_REGEX = "com.autonavi.minimap.MapActivity&com.autonavi.minimap.MapActivity";
	public static final String MAP_PACKAGE = "com.autonavi.minimap.MapActivity";
	/**
	 * Joins entries with & (skipping the root unless includeRoot), replaces each adjacent
	 * MapActivity pair with one name, then splits and rebuilds. Without includeRoot, the rebuilt
	 * root is always MAP_PACKAGE. For example, [Root, X, Map, Map] gives "X&Map&Map", then
	 * "X&Map", then [Map, X, Map].
	 */
	public void resetStack(boolean includeRoot) {
		if (!backStack.isEmpty()) {
			boolean bFirst = true;
			StringBuilder stackSb = new StringBuilder();
			for (String itm: backStack) {
				if (bFirst && !includeRoot) {
					bFirst = false;
					continue;
				}
				if (stackSb.length() == 0) {
					stackSb.append(itm);
				} else {
					stackSb.append("&" + itm);
				}
			}
			String stackStr = stackSb.toString();
			Pattern p = Pattern.compile(MAP_PACKAGE_REGEX);
			Matcher m = p.matcher(stackStr);
			boolean bFound = m.find();
			if (bFound) {
				String replStr = stackStr.replace(MAP_PACKAGE_REGEX, MAP_PACKAGE);
				String[] backStackArray = replStr.split("&");
				backStack.clear();
				if (!includeRoot) {
					backStack.addLast(MAP_PACKAGE);
				}
				for (String item : backStackArray) {
					backStack.addLast(item);
				}
			}
		}
	}

}
