/*
 * Reads and writes strings in one private preferences file named app. Writes use apply, so they
 * land in memory at once and reach disk asynchronously.
 */
package com.renrimex.common.tools.sp;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("app", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return preferences(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }
}
