/*
 * Typed handle for one string key in SharedPreferences.
 */
package com.elnobex.core.prefs;

import android.content.SharedPreferences;

public class StringEntry extends FieldDatastore<String> {

    protected StringEntry(String fieldName, SharedPreferences preferences) {
        super(preferences, fieldName);
    }

    @Override
    public String get() {
        // An absent key reads as null.
        return mPrefs.getString(mFieldName, null);
    }

    @Override
    public String get(String defaultVal) {
        // defaultVal is returned as is when the key is absent, null included.
        return mPrefs.getString(mFieldName, defaultVal);
    }

    @Override
    public void put(String val) {
        // On Android, putString with a null value removes the key, so put(null) makes later get()
        // return null.
        mPrefs.edit().putString(mFieldName, val).commit();
    }

}
