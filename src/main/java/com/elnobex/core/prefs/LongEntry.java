/*
 * Typed handle for one long key in SharedPreferences.
 */
package com.elnobex.core.prefs;

import android.content.SharedPreferences;

public class LongEntry extends FieldDatastore<Long> {

    protected LongEntry(String fieldName, SharedPreferences preferences) {
        
        super(preferences, fieldName);
        
    }

    @Override
    public Long get() {
        
        // The int literal 0 widens to 0L as the fallback for an absent key.
        return mPrefs.getLong(mFieldName,  0);
        
    }

    @Override
    public Long get(Long defaultVal) {
        
        // A null defaultVal throws when it is unboxed.
        return mPrefs.getLong(mFieldName,  defaultVal);
    
    }

    @Override
    public void put(Long val) {
        
        // Unboxes val and commits synchronously, ignoring the commit result.
        mPrefs.edit().putLong(mFieldName, val).commit();
    
    }

}
