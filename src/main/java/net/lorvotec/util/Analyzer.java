/*
 * Records each given string once as a true flag in a private preference file; existing keys are
 * left alone and any exception is ignored.
 */
package net.lorvotec.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Analyzer {
	static String PREF_ANALYZE = "analyzer";

	public static void save(Context context, String wd) {
		try {
			SharedPreferences sp = context.getSharedPreferences(PREF_ANALYZE, Context.MODE_PRIVATE);
			String key = wd;
			if (!sp.contains(key)) {
				SharedPreferences.Editor spe = sp.edit();
				spe.putBoolean(key, true);
				spe.commit();
			}
		} catch (Exception e) {
		}
	}

}
