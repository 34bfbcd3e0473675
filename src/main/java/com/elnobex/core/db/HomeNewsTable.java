/*
 * Builds home_news rows, which reuse every NewsTable column, from a news map entry.
 */
package com.elnobex.core.db;

import com.elnobex.core.utils.MapUtils;
import com.j256.ormlite.table.DatabaseTable;

import java.text.ParseException;
import java.util.Map;

/**
 * The persistent class for the home_news database table.
 * 
 */
@DatabaseTable(tableName = "home_news")
public class HomeNewsTable extends NewsTable {

    /**
     * Default form with topnews false and no category id.
     */
    public static HomeNewsTable createFromMap(Map<String, Object> mapEntry) throws ParseException {
        return createFromMap(mapEntry, false, null);
    }

    public static HomeNewsTable createFromMap(Map<String, Object> mapEntry, boolean topnews, String categoryId) throws ParseException {
        HomeNewsTable article = new HomeNewsTable();

        // Here pk and idPost come from the id key while idDocumento comes from news_id. Two
        // entries with the same news_id but different id values are therefore stored as separate
        // rows, unlike in NewsTable, where pk is news_id.
        article.pk = MapUtils.getString(mapEntry, "id");

        // Campi WP Database
        article.idDocumento = MapUtils.getString(mapEntry, "news_id");
        article.idPost = MapUtils.getString(mapEntry, "id");
        article.idBlog = MapUtils.getString(mapEntry, "main_site");
        article.nomeBlog = null;
        article.titolo = MapUtils.getString(mapEntry, "post_title");
        article.tipoDocumentoWp = MapUtils.getString(mapEntry, "news_type");

        article.testata = MapUtils.getString(mapEntry, "lead");
        // testata and testo both hold the lead text; categoria, categorie, occhiello and keywords
        // stay unset.
        article.testo = MapUtils.getString(mapEntry, "lead");
        article.thumbImage = MapUtils.getString(mapEntry, "image_url");
        article.autore = MapUtils.getString(mapEntry, "news_author");
        article.indirizzoUrl = MapUtils.getString(mapEntry, "url");

        article.dataCreazione = MapUtils.getDate(mapEntry, "news_creation_date", "yyyy-MM-dd HH:mm:ss");
        article.dataModifica = MapUtils.getDate(mapEntry, "news_modified_date", "yyyy-MM-dd HH:mm:ss");
        // data repeats news_modified_date, and a ParseException from any of the three dates aborts
        // the whole entry.
        article.data = MapUtils.getDate(mapEntry, "news_modified_date", "yyyy-MM-dd HH:mm:ss");
        
        // Campi App
        article.topnews = topnews;
        article.categoryId = categoryId;

        return article;
    }

}
