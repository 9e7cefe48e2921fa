/*
 * A cursor over a path string. Callers step over command letters with advance, test hasNumber and
 * read values with nextFloat or readNumber. All of these move the same public position, so a
 * caller can also read or set it between calls.
 */
package com.melridex.mbsmap;

/**
 * Reads SVG path data one token at a time: command letters, numbers, and the spaces and commas
 * between them. position is the index of the next unread character.
 */
public final class PathTokenizer {
	private String data;
	public int position;

	public PathTokenizer(String data, int start) {
		this.data = data;
		this.position = start;
	}

	public void skipSeparators() {
		while (position < data.length()
				&& (data.charAt(position) == ',' || Character.isWhitespace(data.charAt(position)))) {
			position++;
		}
	}

	/**
	 * Whether the next character starts a number: a digit, a sign or a decimal point.
	 */
	public boolean hasNumber() {
		if (position >= data.length()) {
			return false;
		}
		char c = data.charAt(position);
		return Character.isDigit(c) || c == '-' || c == '+' || c == '.';
	}

	/**
	 * Reads one number, such as "-1.5", and the separators after it. A sign or a second
	 * decimal point starts the next number, so "1.5.5-2" is 1.5, .5 and -2. Gives 0 when no digit
	 * is found.
	 */
	public float nextFloat() {
		skipSeparators();
		int start = position;
		// hasNumber checks the bounds before the sign is read, so a string that ends here is safe.
		if (hasNumber() && (data.charAt(position) == '-' || data.charAt(position) == '+')) {
			position++;
		}
		// Digits on both sides of the point are counted. For example, ".5" gives 1 digit and "-."
		// gives 0.
		int digits = skipDigits();
		if (position < data.length() && data.charAt(position) == '.') {
			position++;
			digits += skipDigits();
		}
		// With no digit the value is 0, but any sign and point are still consumed, so "-." moves
		// the position by two and never loops in place.
		float value = digits > 0 ? Float.parseFloat(data.substring(start, position)) : 0.0f;
		// Trailing separators are skipped as well, so after a number the position rests on the
		// next token.
		skipSeparators();
		return value;
	}

	public float readNumber() {
		return nextFloat();
	}

	/**
	 * Moves on by one character, past a command letter.
	 */
	public void advance() {
		// There is no bounds or character check. The caller has to know that a command letter is
		// at the position.
		position++;
	}

	/**
	 * Returns how many digits were skipped, which nextFloat uses to tell whether a number was read
	 * at all.
	 */
	private int skipDigits() {
		int start = position;
		while (position < data.length() && Character.isDigit(data.charAt(position))) {
			position++;
		}
		return position - start;
	}
}
