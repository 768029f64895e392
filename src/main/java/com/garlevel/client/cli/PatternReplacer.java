/*
 * Replaces each "%" and the character after it with the value mapped to that character's code
 * point, so "%f.txt" with 102 mapped to "a" gives "a.txt". A pair with no value stays as written,
 * except "%%", which becomes "%", and a lone "%" at the end is kept.
 */
package com.garlevel.client.cli;

import java.util.Map;

public class PatternReplacer {
	public static String execute(String pattern, Map<Integer, String> vars) {
		int length = pattern.length();
		StringBuilder buf = new StringBuilder(length * 2);
		int index;
		int next;
		// The step skips the "%" and the whole code point after it, which is two chars for a
		// surrogate pair.
		for (index = 0; index < length-1; index = next + 2 + (Character.isHighSurrogate(pattern.charAt(next + 1)) ? 1 : 0)) {
			next = pattern.indexOf('%', index);
			if (next < 0 || next >= length - 1)
				break;
			if (next > index) {
				buf.append(pattern.substring(index, next));
			}
			int key = pattern.codePointAt(next + 1);
			String value = vars.get(key);
			if (value != null)
				buf.append(value);
			else {
				buf.append('%');
				if (key != '%')
					buf.appendCodePoint(key);
			}
		}
		if (index < length) {
			buf.append(pattern.substring(index));
		}
		return  buf.toString();
	}
}
