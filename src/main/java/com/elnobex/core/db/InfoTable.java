/*
 * Stores string key/value settings in the info table, with the key as primary key.
 */
package com.elnobex.core.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The persistent class for the info database table.
 * 
 */

@DatabaseTable(tableName = "info")
public class InfoTable {

    @DatabaseField(id = true)
    public String key;

    @DatabaseField
    public String value;

    /**
     * Key names for snapshot ids; a second build with the same key targets the same row.
     */
    public static final String LAST_SNAPSHOT_ID = "LAST_SNAPSHOTID";
    public static final String SNAPSHOT_ID = "SNAPSHOTID";

    public static InfoTable build(String key, String value) {
        InfoTable article = new InfoTable();
        article.key = key;
        article.value = value;
        return article;
    }

}
