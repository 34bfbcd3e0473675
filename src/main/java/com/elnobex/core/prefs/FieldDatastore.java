/*
 * Base for a handle to one key in a SharedPreferences store. Subclasses read with get, with or
 * without a fallback, and write with put.
 */
package com.elnobex.core.prefs;

import android.content.SharedPreferences;

public abstract class FieldDatastore<T> {
    
    protected SharedPreferences mPrefs;
    /**
     * Key used by every read and write of this handle.
     */
    protected String mFieldName;

    protected FieldDatastore(SharedPreferences prefs, String name) {
        mPrefs = prefs;
        mFieldName = name;
    }

    public abstract T get();

    public abstract T get(T defaultVal);

    public abstract void put(T val);
    
}
