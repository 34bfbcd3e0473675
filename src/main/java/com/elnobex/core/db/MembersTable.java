/*
 * Builds a members row from a map entry by copying each field from the key of the same name.
 */
package com.elnobex.core.db;

import com.elnobex.core.utils.MapUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Map;

/**
 * The persistent class for the members database table.
 * 
 */

@DatabaseTable(tableName = "members")
public class MembersTable {

    /**
     * blog_id is the primary key, so repeated entries for one blog refer to one row.
     */
    @DatabaseField(id = true)
    public String blog_id;
    @DatabaseField
    public String blogname;
    @DatabaseField
    public String domain;
    @DatabaseField
    public String logo;
    /**
     * The color and logo fields hold the raw strings from the map, with no parsing or checks.
     */
    @DatabaseField
    public String headercolor;
    @DatabaseField
    public String generalcolor;
    @DatabaseField
    public String secondcolor;
    @DatabaseField
    public String thirdcolor;
    @DatabaseField
    public String logomobile;
    @DatabaseField
    public String logotestatina;
    @DatabaseField
    public String testatinabkgcolor;

    /**
     * Order does not matter because each field reads only its own key; adding a column means
     * adding both the field and a line here.
     */
    public static MembersTable createFromMap(Map<String, Object> mapEntry) {
        MembersTable article = new MembersTable();
        article.blog_id = MapUtils.getString(mapEntry, "blog_id");
        article.blogname = MapUtils.getString(mapEntry, "blogname");
        article.logo = MapUtils.getString(mapEntry, "logo");
        article.domain = MapUtils.getString(mapEntry, "domain");
        article.headercolor = MapUtils.getString(mapEntry, "headercolor");
        article.generalcolor = MapUtils.getString(mapEntry, "generalcolor");
        article.secondcolor = MapUtils.getString(mapEntry, "secondcolor");
        article.thirdcolor = MapUtils.getString(mapEntry, "thirdcolor");
        article.logomobile = MapUtils.getString(mapEntry, "logomobile");
        article.logotestatina = MapUtils.getString(mapEntry, "logotestatina");
        article.testatinabkgcolor = MapUtils.getString(mapEntry, "testatinabkgcolor");
        return article;
    }

}
