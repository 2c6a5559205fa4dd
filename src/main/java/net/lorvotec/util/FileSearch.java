/*
 * The pattern becomes one regex per call, and the folder's filter tests every entry name against
 * it.
 */
package net.lorvotec.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * Lists the files of one folder whose names match a wildcard pattern, where "*" stands for any run
 * of characters and "?" for one character. For example, "*_key" matches "123_key".
 */
public class FileSearch {

	/**
	 * Returns an empty array, never null, when the folder is missing or cannot be read, so callers
	 * may read length without a check.
	 */
	public File[] listFiles(String dir, String pattern) {
		// Quoting makes every other character literal, and each wildcard closes and reopens the
		// quote, so "4?_key" becomes \Q4\E.\Q_key\E; "42_key" matches but "420_key" does not,
		// because matches() needs the whole name.
		final Pattern regex = Pattern.compile(Pattern.quote(pattern).replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q"));
		File[] files = new File(dir).listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File folder, String name) {
				return regex.matcher(name).matches();
			}
		});
		return files == null ? new File[0] : files;
	}
}
