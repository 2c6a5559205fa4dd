/*
 * Builds a new array on each call, so a caller may change it; Symbol11 and Symbol14 start from its
 * 20 entries.
 */
package net.lorvotec.util.symbol;

/**
 * Symbols for the face input up to API level 10: text faces and the few signs that the old
 * system fonts draw.
 */
public class Symbol07 {
	public static String[] get() {
		return new String[] {
			":-)", ";-)", ":-(", ":-D", ":-P", ":-O", "^_^", "^o^",
			"(^_^)", "(>_<)", "(T_T)", "(-_-)", "m(_ _)m", "(*^_^*)",
			"\u2605", "\u2606", "\u266A", "\u2665", "\u25CB", "\u2192",
		};
	}
}
