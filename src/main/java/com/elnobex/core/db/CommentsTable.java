/*
 * Maps one comment record in two directions: Jackson reads it from JSON, where each field takes
 * the JSON key of the same name and keys with no matching field are skipped, and ORMLite stores it
 * in the comments table.
 */
package com.elnobex.core.db;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * The persistent class for the comments database table.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "comments")
public class CommentsTable {
    /**
     * The comment id is the primary key, so two records with the same comment_ID refer to one row.
     */
    @DatabaseField(id = true) @JsonProperty
    public String comment_ID;

    /**
     * Id of the post the comment belongs to, kept as a string like every other id here.
     */
    @DatabaseField @JsonProperty
    public String comment_post_ID;

    /**
     * Both dates are parsed as "yyyy-MM-dd HH:mm:ss", comment_date in the Europe/Rome zone and
     * comment_date_gmt in GMT. A string in another format fails the whole comment.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", shape = JsonFormat.Shape.STRING, timezone = "Europe/Rome") @JsonProperty
    @DatabaseField
    public Date comment_date;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", shape = JsonFormat.Shape.STRING, timezone = "GMT") @JsonProperty
    @DatabaseField
    public Date comment_date_gmt;

    @DatabaseField @JsonProperty
    public String comment_content;

    /**
     * Kept as a string, so it is stored and read back as the exact JSON text with no numeric
     * parsing.
     */
    @DatabaseField @JsonProperty
    public String comment_karma;

    @DatabaseField @JsonProperty
    public String comment_approved;

    @DatabaseField @JsonProperty
    public String comment_agent;

    @DatabaseField @JsonProperty
    public String comment_type;

    @DatabaseField @JsonProperty
    public String comment_parent;

    @DatabaseField @JsonProperty
    public String user_id;

    @DatabaseField @JsonProperty
    public String comment_author;

    @DatabaseField @JsonProperty
    public String comment_author_email;

    @DatabaseField @JsonProperty
    public String idruna;

    @DatabaseField @JsonProperty
    public String comment_author_url;

    @DatabaseField @JsonProperty
    public String comment_author_IP;

}
