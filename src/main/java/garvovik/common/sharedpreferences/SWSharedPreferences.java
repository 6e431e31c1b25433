/*
 * Stores booleans and strings in one private preferences file and runs each value through
 * EncryptionUtil on write and read, so every entry on disk is an encrypted string. init must run
 * after CommonUtil has a context and before any put or get, because prefs stays null until then.
 */
package garvovik.common.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import garvovik.common.CommonUtil;
import garvovik.common.util.EncryptionUtil;

public class SWSharedPreferences {
    private static String NAME = "GARVOVIK";
    private static SharedPreferences prefs;

    public static void init() {
        prefs = CommonUtil.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putBoolean(String key, boolean value) {
        prefs.edit().putString(key, EncryptionUtil.encrypt(Boolean.toString(value))).commit();
    }

    public static void putString(String key, String value) {
        prefs.edit().putString(key, EncryptionUtil.encrypt(value)).commit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        // Booleans are stored as encrypted strings too, so a missing key returns defValue without
        // any decryption.
        String v = prefs.getString(key, null);
        return v != null ? Boolean.parseBoolean(EncryptionUtil.decrypt(v)) : defValue;
    }

    public static String getString(String key, String defValue) {
        String v = prefs.getString(key, null);
        return v != null ? EncryptionUtil.decrypt(v) : defValue;
    }
}
