/*
 * Builds rows for the ORMLite table "video" from a map of response fields, filling the columns
 * inherited from NewsTable. It reads the same keys through MapUtils and copies them the same way
 * as the top-news builder. The only difference is the table the rows are written to.
 */
package com.elnobex.core.db;

import com.elnobex.core.utils.MapUtils;
import com.j256.ormlite.table.DatabaseTable;

import java.text.ParseException;
import java.util.Map;

@DatabaseTable(tableName = "video")
public class VideoTable extends NewsTable {

    /**
     * Defaults to topnews false and a null categoryId.
     */
    public static VideoTable createFromMap(Map<String, Object> item) throws ParseException {

        return createFromMap(item, false, null);

    }

    /**
     * MapUtils.getDate may raise ParseException for a date that does not fit the yyyy-MM-dd
     * HH:mm:ss layout, and it propagates unchanged.
     */
    public static VideoTable createFromMap(Map<String, Object> item, boolean topnews, String categoryId)
        throws ParseException {

        VideoTable table = new VideoTable();

        // pk and idDocumento both take news_id and therefore always match.
        table.pk = MapUtils.getString(item, "news_id");
        table.idDocumento = MapUtils.getString(item, "news_id");
        table.idPost = MapUtils.getString(item, "id");
        table.idBlog = MapUtils.getString(item, "main_site");
        table.nomeBlog = null;
        table.titolo = MapUtils.getString(item, "post_title");
        table.tipoDocumentoWp = MapUtils.getString(item, "news_type");
        // testata and testo both receive lead.
        table.testata = MapUtils.getString(item, "lead");
        table.testo = MapUtils.getString(item, "lead");
        table.thumbImage = MapUtils.getString(item, "image_url");
        table.autore = MapUtils.getString(item, "news_author");
        table.indirizzoUrl = MapUtils.getString(item, "url");
        table.dataCreazione = MapUtils.getDate(item, "news_creation_date", "yyyy-MM-dd HH:mm:ss");
        table.dataModifica = MapUtils.getDate(item, "news_modified_date", "yyyy-MM-dd HH:mm:ss");
        // data copies news_modified_date rather than the creation date.
        table.data = MapUtils.getDate(item, "news_modified_date", "yyyy-MM-dd HH:mm:ss");
        table.topnews = topnews;
        table.categoryId = categoryId;

        return table;

    }

}
