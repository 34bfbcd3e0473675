/*
 * Turns a category map entry into a categories row whose primary key is a slug made from its
 * label.
 */
package com.elnobex.core.db;

import com.elnobex.core.utils.MapUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Map;

/**
 * The persistent class for the categories database table.
 * 
 */

@DatabaseTable(tableName = "categories")
public class CategoriesTable {
    
    @DatabaseField(id = true)
    public String pk;
    @DatabaseField
    public String name;
    @DatabaseField
    public String site;
    @DatabaseField
    public String slug;
    @DatabaseField
    public String subject;
    @DatabaseField
    public String parent;

    public static CategoriesTable createFromMap(Map<String, Object> mapEntry) {
        CategoriesTable category = new CategoriesTable();
        // pk and slug hold the same derived value, e.g. label "Serie A" gives "serie_a", so labels
        // that differ only in case, or in a space versus an underscore, land on one key; parent is
        // left null.
        category.pk = sluggify(MapUtils.getString(mapEntry, "label"));
        category.name = MapUtils.getString(mapEntry, "label");
        category.subject = MapUtils.getString(mapEntry, "subject");
        category.site = MapUtils.getString(mapEntry, "site");
        category.slug = category.pk;
        return category;
    }

    /**
     * Lower-cases with the default locale and turns each space into an underscore; a null label
     * throws NullPointerException.
     */
    private static String sluggify(String in) {
        return in.toLowerCase().replace(" ", "_");
    }
    
}
