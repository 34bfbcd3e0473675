/*
 * Holds a push notification as a row and converts it to and from an Android Bundle using the same
 * eight string keys. newData(toBundle()) therefore restores every field except timestamp and read.
 */
package com.elnobex.core.db;

import android.os.Bundle;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * The persistent class for the notification database table.
 * 
 */

@DatabaseTable(tableName = "notitification")
public class NotificationTable {

    /**
     * Primary key taken from the articleId extra, so a second notification with the same article
     * id refers to the same row.
     */
    @DatabaseField(id = true)
    public String idarticle;

    @DatabaseField
    public String idBlog;

    @DatabaseField
    public String idPost;

    @DatabaseField
    public Date timestamp;

    @DatabaseField
    public String title;

    @DatabaseField
    public String message;

    @DatabaseField
    public String memberId;

    @DatabaseField
    public String type;

    @DatabaseField
    public String tipoDocumentoWp;

    @DatabaseField
    public boolean read;

    /**
     * timestamp and read are not put in the bundle, so receivers see only the eight strings.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("articleId", this.idarticle);
        bundle.putString("title", this.title);
        bundle.putString("message", this.message);
        bundle.putString("memberId", this.memberId);
        bundle.putString("idBlog", this.idBlog);
        bundle.putString("idPost", this.idPost);
        bundle.putString("type", this.type);
        bundle.putString("tipoDocumentoWp", this.tipoDocumentoWp);
        return bundle;
    }

    public static NotificationTable newData(final Bundle extras) {
        NotificationTable article = new NotificationTable();
        article.idarticle = extras.getString("articleId");
        article.title = extras.getString("title");
        article.message = extras.getString("message");
        article.memberId = extras.getString("memberId");
        article.idBlog = extras.getString("idBlog");
        article.idPost = extras.getString("idPost");
        article.type = extras.getString("type");
        article.tipoDocumentoWp = extras.getString("tipoDocumentoWp");
        // timestamp is the moment this object is built, not a time carried by the extras, and
        // every new row starts unread.
        article.timestamp = new Date();
        article.read = false;

        return article;

    }

}
