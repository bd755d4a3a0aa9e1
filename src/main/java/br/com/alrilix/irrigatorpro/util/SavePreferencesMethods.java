package br.com.alrilix.irrigatorpro.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Writes single values to the app's default shared preferences, where the screens read them back
 * with PreferenceManager.getDefaultSharedPreferences. Each write is committed before the method
 * returns.
 */
public class SavePreferencesMethods {

    public void SavePreferencesBoolean(String key, Boolean value, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // A null value throws on unboxing, here in putBoolean and below in putInt.
        editor.putBoolean(key, value);
        // commit writes synchronously on the calling thread, so the value is stored by the time
        // the method returns.
        editor.commit();
    }

    public void SavePreferencesInteger(String key, Integer value, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void SavePreferencesString(String key, String value, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.commit();
    }
}
