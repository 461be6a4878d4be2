/*
 * Holds the shared page URLs and handle, and wraps one private SharedPreferences file with typed
 * save and read helpers. Each save opens a fresh editor, writes one key and commits it at once, so
 * a value saved here can be read straight back with the matching getter.
 */
package com.app.seduction.social.network.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {
		
	public static String facebookUrl = "https://www.facebook.com/socialnetpage";

	// Facebook application id
	public static String facebookAppId = "YOUR_FACEBOOK_APP_ID";
	public static String twitterUrl = "https://twitter.com/socialnet";
	public static String twitterHandle = "socialnet";
		

	
	public static SharedPreferences getPrefs(Context ctx) {
		// Every helper goes through this name, so all keys live in one private file; changing the
		// name would hide values stored before.
		return ctx.getSharedPreferences("APP_SEDUCTION_V2_PREF", Context.MODE_PRIVATE);
	}
	
	public static SharedPreferences.Editor getPrefsEditor(Context ctx) {
		return getPrefs(ctx).edit();
	}
	
	public static void saveBoolean(Context ctx, String key, boolean value) {
		// commit writes synchronously on the calling thread, and its boolean result is dropped, so
		// a failed write goes unnoticed.
		getPrefsEditor(ctx).putBoolean(key, value).commit();
	}
	
	public static boolean getBoolean(Context ctx, String key, boolean defValue) {
		return getPrefs(ctx).getBoolean(key, defValue);
	}
	
	public static void saveInt(Context ctx, String key, int value) {
		getPrefsEditor(ctx).putInt(key, value).commit();
	}
	
	public static void saveString(Context ctx, String key, String value) {
		getPrefsEditor(ctx).putString(key, value).commit();
	}
	
	public static String getString(Context ctx, String key, String defValue) {
		return getPrefs(ctx).getString(key, defValue);
	}

	public static void saveLong(Context ctx, String key, long value) {
		getPrefsEditor(ctx).putLong(key, value).commit();
	}
	
	public static long getLong2(Context ctx, String key, long defValue) {
		// Returns defValue when the key has never been saved.
		return getPrefs(ctx).getLong(key, defValue);
	}

	
}
