/*
 * Defines the columns shared by the news, home_news, membersNews, teamsNews and bookmark tables,
 * since each of those classes extends this one and declares its own table name. It also builds a
 * news row from a map entry, filling ids, title, type, lead, image, author, url and three dates
 * from the map and the two app-side fields from its arguments.
 */
package com.elnobex.core.db;

import com.elnobex.core.utils.MapUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.ParseException;
import java.util.Date;
import java.util.Map;

/**
 * The persistent class for the news database table.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "news")
public class NewsTable {


    /**
     * Default form: not a top story and no category id.
     */
    public static NewsTable createFromMap(Map<String, Object> mapEntry) throws ParseException {
        return createFromMap(mapEntry, false, null);
    }

    public static NewsTable createFromMap(Map<String, Object> mapEntry, boolean topnews, String categoryId) throws ParseException {
        NewsTable article = new NewsTable();

        // news_id feeds both pk and idDocumento, while idPost takes the separate id key.
        article.pk = MapUtils.getString(mapEntry, "news_id");

        // Campi WP Database
        article.idDocumento = MapUtils.getString(mapEntry, "news_id");
        article.idPost = MapUtils.getString(mapEntry, "id");
        article.idBlog = MapUtils.getString(mapEntry, "main_site");
        // nomeBlog is always null from a map. categoria, categorie, occhiello and keywords are
        // never filled here and only get values by copying, as in BookmarkTable.createFromNews.
        article.nomeBlog = null;
        article.titolo = MapUtils.getString(mapEntry, "post_title");
        article.tipoDocumentoWp = MapUtils.getString(mapEntry, "news_type");

        article.testata = MapUtils.getString(mapEntry, "lead");
        article.testo = MapUtils.getString(mapEntry, "lead");
        article.thumbImage = MapUtils.getString(mapEntry, "image_url");
        article.autore = MapUtils.getString(mapEntry, "news_author");
        article.indirizzoUrl = MapUtils.getString(mapEntry, "url");

        article.dataCreazione = MapUtils.getDate(mapEntry, "news_creation_date", "yyyy-MM-dd HH:mm:ss");
        article.dataModifica = MapUtils.getDate(mapEntry, "news_modified_date", "yyyy-MM-dd HH:mm:ss");
        // data mirrors the modified date, not the creation date.
        article.data = MapUtils.getDate(mapEntry, "news_modified_date", "yyyy-MM-dd HH:mm:ss");
        
        // Campi App
        article.topnews = topnews;
        article.categoryId = categoryId;

        return article;
    }

    // UNIQUE MANDATORY FIELD
    @DatabaseField(id = true)
    public String pk;

    // FIELDS - IDs APP CORE - DOCUMENTO
    @DatabaseField
    public String idDocumento;
    @DatabaseField
    public String idPost;
    @DatabaseField
    public String idBlog;
    @DatabaseField
    public String nomeBlog;

    // FIELDS - APP CORE DOCUMENT
    // Summary Fields:
    @DatabaseField
    public String titolo;
    @DatabaseField
    public String tipoDocumentoWp;

    // Main Text Fields:
    @DatabaseField
    public String testata;
    @DatabaseField
    public String categoria;
    @DatabaseField
    public String categorie;
    @DatabaseField
    public String occhiello;
    @DatabaseField
    public String testo;
    // Main Image Fields: ThumbImage
    @DatabaseField
    public String thumbImage;
    // Author Fields:
    @DatabaseField
    public String autore;

    // Link to Web Fields:
    @DatabaseField
    public String indirizzoUrl;

    // SEARCH FIELDS, INVISIBLES:
    @DatabaseField
    public String keywords;

    // TIME STAMPS:
    @DatabaseField
    public Date data;
    @DatabaseField
    public Date dataCreazione;
    @DatabaseField
    public Date dataModifica;

    /**
     * Set from the caller's arguments rather than from the map, so the same map can produce rows
     * for different categories.
     */
    @DatabaseField
    public String categoryId;
    /**
     * A primitive, so rows built without the flag read as false.
     */
    @DatabaseField
    public boolean topnews;
}
