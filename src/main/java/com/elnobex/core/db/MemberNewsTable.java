/*
 * Builds membersNews rows, which reuse every NewsTable column, from a news map entry, using the
 * same key mapping as NewsTable.createFromMap.
 */
package com.elnobex.core.db;

import com.elnobex.core.utils.MapUtils;
import com.j256.ormlite.table.DatabaseTable;

import java.text.ParseException;
import java.util.Map;

/**
 * The persistent class for the membersNews database table.
 * 
 */
@DatabaseTable(tableName = "membersNews")
public class MemberNewsTable extends NewsTable {

    /**
     * Default form with topnews false and a null category id.
     */
    public static MemberNewsTable createFromMap(Map<String, Object> mapEntry) throws ParseException {
        return createFromMap(mapEntry, false, null);
    }

    public static MemberNewsTable createFromMap(Map<String, Object> mapEntry, boolean topnews, String categoryId) throws ParseException {
        MemberNewsTable article = new MemberNewsTable();

        // Controllare usare idDocumento come pk 
        article.pk = MapUtils.getString(mapEntry, "news_id");

        // Campi WP Database
        article.idDocumento = MapUtils.getString(mapEntry, "news_id");
        // pk and idDocumento share news_id while idPost takes id, so a row is found by its news id
        // and still records the post id.
        article.idPost = MapUtils.getString(mapEntry, "id");
        article.idBlog = MapUtils.getString(mapEntry, "main_site");
        article.nomeBlog = null;
        article.titolo = MapUtils.getString(mapEntry, "post_title");
        article.tipoDocumentoWp = MapUtils.getString(mapEntry, "news_type");

        article.testata = MapUtils.getString(mapEntry, "lead");
        // Both text columns receive the lead; nomeBlog is always null, and categoria, categorie,
        // occhiello and keywords are never set here.
        article.testo = MapUtils.getString(mapEntry, "lead");
        article.thumbImage = MapUtils.getString(mapEntry, "image_url");
        article.autore = MapUtils.getString(mapEntry, "news_author");
        article.indirizzoUrl = MapUtils.getString(mapEntry, "url");

        article.dataCreazione = MapUtils.getDate(mapEntry, "news_creation_date", "yyyy-MM-dd HH:mm:ss");
        article.dataModifica = MapUtils.getDate(mapEntry, "news_modified_date", "yyyy-MM-dd HH:mm:ss");
        // data copies the modified date; any date that fails to parse throws ParseException, and
        // no row is built.
        article.data = MapUtils.getDate(mapEntry, "news_modified_date", "yyyy-MM-dd HH:mm:ss");
        
        // Campi App
        article.topnews = topnews;
        article.categoryId = categoryId;

        return article;
    }

}
