/*
 * Typed handle for one int key in SharedPreferences.
 */
package com.elnobex.core.prefs;

import android.content.SharedPreferences;

public class IntEntry extends FieldDatastore<Integer> {

    protected IntEntry(String fieldName, SharedPreferences preferences) {

        super(preferences, fieldName);

    }

    @Override
    public Integer get() {

        // An absent key reads as 0.
        return mPrefs.getInt(mFieldName, 0);

    }

    @Override
    public Integer get(Integer defaultVal) {

        // defaultVal is unboxed, so a null argument throws.
        return mPrefs.getInt(mFieldName, defaultVal);
    }

    @Override
    public void put(Integer val) {

        // val must not be null; the write is committed synchronously.
        mPrefs.edit().putInt(mFieldName, val).commit();

    }

}
