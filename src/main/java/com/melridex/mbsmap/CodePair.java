/*
 * Pairs a short numeric code with one char symbol.
 */
package com.melridex.mbsmap;

public final class CodePair {
	short code;
	char symbol;

	CodePair(short code, char symbol) {
		this.code = code;
		this.symbol = symbol;
	}
}
