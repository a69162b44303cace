/*
 * Builds a static key-to-text map from two CSV files and answers lookups from it. The language
 * check picks the Japanese or the English pair of files. get goes through getTable, which calls
 * load on first use, and again on the next lookup after clear. Rows from the second file are read
 * after the first, so a key found in both keeps the second file's text. Each "%@" placeholder
 * becomes "%s" so the text works with String.format.
 */
package com.valvirio.config.dialog;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.fentevan.payment.EnvironmentConfig;
import jp.co.bellatix.view.GlUtils;

public class LocalizedStrings {
	private static HashMap table = null;
	
	public static String get(String key)
	{
		return lookup(key);
	}

	public static void clear() {
		table = null;
	}

	private static String lookup(String key) {
		return (String)getTable().get(key);
	}
	
	public static void load() {
		String path1, path2;
		ArrayList csvArray1, csvArray2;
		String[] lineArray = null;
		int idx;
		
		if (table == null) {
			table = null;
		}
		
		if (EnvironmentConfig.isLanguageReady()) {
			path1 = "system_ja.csv";
			path2 = "android_system_ja.csv";
		} else {
		    path1 = "system_en.csv";
		    path2 = "android_system_en.csv";
		}

		csvArray1 = CsvLoader.loadCsv(path1);
		csvArray2 = CsvLoader.loadCsv(path2);

		HashMap dic = new HashMap();

		for (idx = 0; idx < 2; idx += 1) {
			ArrayList array = null;
			if (idx == 0) {
				array = csvArray1;
			} else {
				array = csvArray2;
			}
			
			if (array != null) {
				for (int i = 0; i < array.size(); i++) {
					lineArray = (String[]) array.get(i);
					// Only empty rows are skipped here; a one-cell row fails when cell 1 is read,
					// and the catch logs it and moves on to the next row.
					if ((lineArray == null || lineArray.length < 1)) {
						continue;
					}
					try {
						String key = (String) lineArray[0];
						String value = (String) lineArray[1];
						if (value != null && value.indexOf("%@") >= 0) {
							value = value.replace("%@", "%s");
						}
						dic.put(key, value);
					}
					catch(Exception e) {
						GlUtils.logError(LocalizedStrings.class.getSimpleName(), e);
					}
				}
			}
		}
		
		// The static table is assigned only after both files are read, so no lookup sees a
		// half-filled map.
		table = new HashMap(dic);
	}

	private static HashMap getTable() {
		if (table == null) {
			load();
		}
		return table;
	}
}
