/*
 * Builds bookmark rows, which reuse every NewsTable column under the bookmark table, either from a
 * key/value map or by copying an existing NewsTable row. The map path fills only the fields its
 * keys cover, while createFromNews copies the full set, including categoria, categorie, occhiello
 * and keywords, which the map path leaves unset.
 */
package com.elnobex.core.db;

import com.elnobex.core.utils.MapUtils;
import com.j256.ormlite.table.DatabaseTable;

import java.text.ParseException;
import java.util.Map;

/**
 * The persistent class for the bookmark database table.
 * 
 */
@DatabaseTable(tableName = "bookmark") 
public class BookmarkTable extends NewsTable {

    /**
     * Shorthand for a row that is not a top story and has no category id; a ParseException from
     * the date parsing below reaches the caller.
     */
    public static BookmarkTable createFromMap(Map<String, Object> mapEntry) throws ParseException {
        return createFromMap(mapEntry, false, null);
    }

    public static BookmarkTable createFromMap(Map<String, Object> mapEntry, boolean topnews, String categoryId) throws ParseException {
        BookmarkTable article = new BookmarkTable();

        // Here pk, idDocumento and idPost all come from news_id, while NewsTable and the other
        // news classes take idPost from the id key, so a bookmark is keyed by the news id alone.
        article.pk = MapUtils.getString(mapEntry, "news_id");

        // Campi WP Database
        article.idDocumento = MapUtils.getString(mapEntry, "news_id");
        article.idPost = MapUtils.getString(mapEntry, "news_id");
        article.idBlog = MapUtils.getString(mapEntry, "main_site");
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
        // data and dataModifica both read news_modified_date, so a bookmark is dated by its last
        // change rather than its creation.
        article.data = MapUtils.getDate(mapEntry, "news_modified_date", "yyyy-MM-dd HH:mm:ss");
        
        // Campi App
        article.topnews = topnews;
        article.categoryId = categoryId;

        return article;
    }


    /**
     * Each assignment copies a reference, so the Date fields are shared with the source row; a
     * null news throws NullPointerException.
     */
    public static BookmarkTable createFromNews(NewsTable news) {
        BookmarkTable article = new BookmarkTable();

        // Campi WP database
        article.pk = news.pk;
        article.idDocumento = news.idDocumento;
        article.idPost = news.idPost;
        article.idBlog = news.idBlog;
        article.nomeBlog = news.nomeBlog;
        article.titolo = news.titolo;
        article.tipoDocumentoWp = news.tipoDocumentoWp;
        article.testata = news.testata;
        article.categoria = news.categoria;
        article.categorie = news.categorie;
        article.occhiello = news.occhiello;
        article.testo = news.testo;
        article.thumbImage = news.thumbImage;
        article.autore = news.autore;
        article.indirizzoUrl = news.indirizzoUrl;
        article.keywords = news.keywords;
        article.dataCreazione = news.dataCreazione;
        article.dataModifica = news.dataModifica;
        article.data = news.data;
        // Campi App
        article.topnews = news.topnews;
        article.categoryId = news.categoryId;

        return article;
    }

}
