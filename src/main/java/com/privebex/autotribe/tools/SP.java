/*
 * Stores and reads strings in one app-private SharedPreferences file, "autotribe", so every caller
 * sees the same values.
 */
package com.privebex.autotribe.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户名、密码、user_id 等保存在应用自己的 SharedPreferences 里。
 */
public class SP {
	private static final String NAME = "autotribe";

	public static String getString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		// commit() writes synchronously, so the value is saved before putString returns.
		prefs(context).edit().putString(key, value).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}
}
