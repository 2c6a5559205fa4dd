/*
 * Appends 16 extras after the 20 entries of Symbol07.get, so the older symbols keep positions 0 to
 * 19 and the list has 36.
 */
package net.lorvotec.util.symbol;

import java.util.Arrays;

/**
 * Symbols for the face input on API levels 11 to 13: those of Symbol07 and the signs and faces
 * that the Honeycomb fonts add.
 */
public class Symbol11 {
	public static String[] get() {
		String[] extra = {
			"\u263A", "\u263B", "\u2639", "\u2600", "\u2601", "\u2602", "\u2603", "\u260E",
			"\u2618", "\u2740", "\u273F", "\u2764", "\u266B", "\u2714", "(\u00B4\u30FB\u03C9\u30FB`)", "(\u2267\u2207\u2266)",
		};
		String[] base = Symbol07.get();
		// copyOf pads the tail with null, which arraycopy then overwrites with the extras.
		String[] symbols = Arrays.copyOf(base, base.length + extra.length);
		System.arraycopy(extra, 0, symbols, base.length, extra.length);
		return symbols;
	}
}
