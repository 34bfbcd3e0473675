/*
 * Typed handle for one boolean key in SharedPreferences.
 */
package com.elnobex.core.prefs;

import android.content.SharedPreferences;

public class BooleanEntry extends FieldDatastore<Boolean> {

    protected BooleanEntry(String fieldName, SharedPreferences preferences) {
        super(preferences, fieldName);
    }

    @Override
    public Boolean get() {
         // An absent key reads as false.
         return mPrefs.getBoolean(mFieldName, false);
    }

    @Override
    public Boolean get(Boolean defaultVal) {
         // defaultVal is unboxed, so passing null throws.
         return mPrefs.getBoolean(mFieldName, defaultVal);
    }

    @Override
    public void put(Boolean val) {
        // val is unboxed here and must not be null; commit writes synchronously and its result is
        // discarded.
        mPrefs.edit().putBoolean(mFieldName, val).commit();
    }

}
