/*
 * Adds 12 extras after the 36 entries of Symbol11.get in the same copy-and-append way, giving 48,
 * with ":-)" still first.
 */
package net.lorvotec.util.symbol;

import java.util.Arrays;

/**
 * Symbols for the face input from API level 14: those of Symbol11 and a set of emoji.
 */
public class Symbol14 {
	public static String[] get() {
		// Each extra is written as a UTF-16 surrogate pair, so its length() is 2.
		String[] extra = {
			"\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0A", "\uD83D\uDE0D", "\uD83D\uDE0E", "\uD83D\uDE22",
			"\uD83D\uDE21", "\uD83D\uDC4D", "\uD83C\uDF38", "\uD83C\uDF1F", "\uD83D\uDC31", "\uD83C\uDF82",
		};
		String[] base = Symbol11.get();
		String[] symbols = Arrays.copyOf(base, base.length + extra.length);
		System.arraycopy(extra, 0, symbols, base.length, extra.length);
		return symbols;
	}
}
