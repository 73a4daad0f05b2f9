// Stand-in for the Shared preferences library: values kept in SharedPreferences; the key is kept as given.
package com.xwl.shared.library;

import android.content.Context;
import android.content.SharedPreferences;

public class Shared {
    private static String encryptionKey;
    private final SharedPreferences prefs;

    private Shared(Context context) {
        prefs = context.getSharedPreferences("shared", Context.MODE_PRIVATE);
    }

    public static void initEncryptionKey(Context context, String key) {
        encryptionKey = key;
    }

    public static Shared with(Context context) {
        return new Shared(context);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public Shared putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
        return this;
    }
}
