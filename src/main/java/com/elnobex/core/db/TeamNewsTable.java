/*
 * Builds teamsNews rows, which reuse every NewsTable column, from a news map entry, and creates
 * the teamsNews table with raw SQL when it is missing. createTableIfNotExists leaves an existing
 * table untouched, so calling it more than once is harmless. The map builder follows the
 * NewsTable.createFromMap key mapping.
 */
package com.elnobex.core.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnobex.core.utils.MapUtils;
import com.j256.ormlite.table.DatabaseTable;

import java.text.ParseException;
import java.util.Map;

/**
 * The persistent class for the teamsNews database table.
 * 
 */
@DatabaseTable(tableName = "teamsNews")
public class TeamNewsTable extends NewsTable {

    private static final String TABLE_NAME = "teamsNews";
    private static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " (\n" +
            "  autore varchar,\n" +
            "  categoria varchar,\n" +
            "  categorie varchar,\n" +
            "  categoryId varchar,\n" +
            "  data varchar,\n" +
            "  dataCreazione varchar,\n" +
            "  dataModifica varchar,\n" +
            "  idBlog varchar,\n" +
            "  idDocumento varchar,\n" +
            "  idPost varchar,\n" +
            "  indirizzoUrl varchar,\n" +
            "  keywords varchar,\n" +
            "  nomeBlog varchar,\n" +
            "  occhiello varchar,\n" +
            "  pk varchar PRIMARY KEY,\n" +
            "  snapshotId varchar,\n" +
            "  testata varchar,\n" +
            "  testo varchar,\n" +
            "  thumbImage varchar,\n" +
            "  tipoDocumentoWp varchar,\n" +
            "  titolo varchar,\n" +
            "  topnews smallint\n" +
            ");";

    public static void createTableIfNotExists(SQLiteDatabase db) {

        // Looks the table up in sqlite_master, so the check holds however the table was created.
        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + TABLE_NAME + "'", null);

        // Any matching row means the table exists, and nothing is changed. The cursor is closed on
        // both paths, and a null cursor falls through to creation.
        if(cursor!=null) {
            if(cursor.getCount()>0) {
                // Table exists
                cursor.close();
                return;
            }

            cursor.close();
        }
        // Table does not exist

        db.execSQL(CREATE_TABLE_SQL);
    }

    public static TeamNewsTable createFromMap(Map<String, Object> mapEntry) throws ParseException {
        return createFromMap(mapEntry, false, null);
    }

    /**
     * Same mapping as NewsTable: pk and idDocumento from news_id, idPost from id, testata and
     * testo from the lead, data from the modified date, and topnews and categoryId from the
     * arguments.
     */
    public static TeamNewsTable createFromMap(Map<String, Object> mapEntry, boolean topnews, String categoryId) throws ParseException {
        TeamNewsTable article = new TeamNewsTable();

        // Controllare usare idDocumento come pk
        article.pk = MapUtils.getString(mapEntry, "news_id");

        // Campi WP Database
        article.idDocumento = MapUtils.getString(mapEntry, "news_id");
        article.idPost = MapUtils.getString(mapEntry, "id");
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
        article.data = MapUtils.getDate(mapEntry, "news_modified_date", "yyyy-MM-dd HH:mm:ss");

        // Campi App
        article.topnews = topnews;
        article.categoryId = categoryId;

        return article;
    }

}
