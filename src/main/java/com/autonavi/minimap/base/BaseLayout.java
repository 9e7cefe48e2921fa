/*
 * Reports whether text contains any of a fixed set of punctuation characters.
 */
package com.autonavi.minimap.base;

public class BaseLayout{
	
	public static boolean IllegalString(String content) {
		
		// Returns false for an empty string and throws NullPointerException for null content.
		return (content.contains("~")||
				content.contains("!")||
				content.contains("#")||
				content.contains("$")||
				content.contains("%")||
				content.contains("^")||
				content.contains("&")||
				content.contains("*")||
				content.contains("+")||
				content.contains("=")||
				content.contains("*")||
				content.contains("?")||
				content.contains("/"));
		        			
	}
}
