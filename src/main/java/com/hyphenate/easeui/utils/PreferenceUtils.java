package com.hyphenate.easeui.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Writes the default SharedPreferences, the ones HXManage and ChatActivity read.
 */
public class PreferenceUtils {

    public static void setPrefString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }
}
