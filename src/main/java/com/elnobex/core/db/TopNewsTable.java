/*
 * Builds rows for the ORMLite table "top_news" from a loosely typed map of response fields,
 * filling the columns inherited from NewsTable. Each map key is read through MapUtils and copied
 * into one or more inherited fields. The two topnews and categoryId values come from the caller,
 * not from the map.
 */
package com.elnobex.core.db;

import com.elnobex.core.utils.MapUtils;
import com.j256.ormlite.table.DatabaseTable;

import java.text.ParseException;
import java.util.Map;

@DatabaseTable(tableName = "top_news")
public class TopNewsTable extends NewsTable {
    
    /**
     * Shortcut for an item that is not top news and has no category: topnews is false and
     * categoryId is null.
     */
    public static TopNewsTable createFromMap(Map<String, Object> item) throws ParseException {
    
        return createFromMap(item, false, null);
        
    }
    
    /**
     * Any ParseException comes from MapUtils.getDate when a date value does not match the
     * yyyy-MM-dd HH:mm:ss pattern.
     */
    public static TopNewsTable createFromMap(Map<String, Object> item,  boolean topnews,  String categoryId) 
            throws ParseException {
        
        TopNewsTable table = new TopNewsTable();
        
        // news_id feeds both pk and idDocumento, so the two fields always hold the same value for
        // a row built here.
        table.pk = MapUtils.getString(item, "news_id");
        table.idDocumento = MapUtils.getString(item, "news_id");
        table.idPost = MapUtils.getString(item, "id");
        table.idBlog = MapUtils.getString(item, "main_site");
        table.nomeBlog = null;
        table.titolo = MapUtils.getString(item, "post_title");
        table.tipoDocumentoWp = MapUtils.getString(item, "news_type");
        // The same lead value goes into both testata and testo.
        table.testata = MapUtils.getString(item, "lead");
        table.testo = MapUtils.getString(item, "lead");
        table.thumbImage = MapUtils.getString(item, "image_url");
        table.autore = MapUtils.getString(item, "news_author");
        table.indirizzoUrl = MapUtils.getString(item, "url");
        // Creation and modification dates are read with one fixed pattern.
        table.dataCreazione = MapUtils.getDate(item, "news_creation_date", "yyyy-MM-dd HH:mm:ss");
        table.dataModifica = MapUtils.getDate(item, "news_modified_date", "yyyy-MM-dd HH:mm:ss");
        // data mirrors the modification date, not the creation date, so it moves whenever
        // news_modified_date changes.
        table.data = MapUtils.getDate(item, "news_modified_date", "yyyy-MM-dd HH:mm:ss");
        table.topnews = topnews;
        table.categoryId = categoryId;
        
        return table;
        
    }

}
