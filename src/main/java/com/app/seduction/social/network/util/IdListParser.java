package com.app.seduction.social.network.util;

import android.content.Context;

import com.app.seduction.social.network.R;

import java.util.ArrayList;

/**
 * Reads stored id lists such as "1;4;": each id is a position in a string array.
 */
public class IdListParser {

	/**
	 * "1;4;" gives {1, 4}. Parts that are not numbers (for example the text "null") are skipped.
	 */
	public static Integer[] parseIds(String ids) {
		ArrayList<Integer> list = new ArrayList<>();
		if (ids != null) {
			for (String part : ids.split(";")) {
				try {
					list.add(Integer.valueOf(part.trim()));
				} catch (NumberFormatException e) {
					// not an id
				}
			}
		}
		return list.toArray(new Integer[list.size()]);
	}

	/** Names of the interests in R.array.itemsInterests, joined by ", "; "" when there are none. */
	public static String parseInterests(Context context, String ids) {
		return toNames(context.getResources().getStringArray(R.array.itemsInterests), ids);
	}

	/** Names of the languages in R.array.itemsLangs, joined by ", "; "" when there are none. */
	public static String parseLanguages(Context context, String ids) {
		return toNames(context.getResources().getStringArray(R.array.itemsLangs), ids);
	}

	private static String toNames(String[] items, String ids) {
		StringBuilder names = new StringBuilder();
		for (Integer id : parseIds(ids)) {
			if (id >= 0 && id < items.length) {
				if (names.length() > 0) {
					names.append(", ");
				}
				names.append(items[id]);
			}
		}
		return names.toString();
	}
}
