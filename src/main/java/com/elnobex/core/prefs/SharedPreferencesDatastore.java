/*
 * Opens the application's default SharedPreferences once per instance and exposes it to subclasses
 * through mPrefs.
 */
package com.elnobex.core.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferencesDatastore {

    protected Context mApplicationContext;
    protected SharedPreferences mPrefs;

    public SharedPreferencesDatastore(Context applicationContext) {
        mApplicationContext = applicationContext;
        // Builds on getDefaultSharedPreferences, so all data lives in the app's single default
        // preferences file.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);
    }

}
