/*
 * Full news detail as Jackson decodes it from JSON. Unlisted properties are dropped instead of
 * failing the parse. Most values stay strings, including counts and flags such as sites_count,
 * comments and show_author_detail, so callers convert them themselves.
 */
package com.elnobex.core.pojo;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown=true)
public class NewsDetailPojo {
    
    @JsonProperty
    public String news_id;
    /**
     * id is a primitive int, so an item whose JSON lacks id keeps 0.
     */
    @JsonProperty
    public int id;
    @JsonProperty
    public String main_site;
    @JsonProperty
    public String sites_count;
    @JsonProperty
    public String post_name;
    @JsonProperty
    public String post_title;
    @JsonProperty
    public String url;
    @JsonProperty
    public String news_type;
    @JsonProperty
    public String news_author;
    /**
     * A missing array leaves the field null, not an empty array.
     */
    @JsonProperty
    public String[] images_gallery;
    @JsonProperty
    public String video_url;
    @JsonProperty
    public String lead;
    @JsonProperty
    public String post_content;
    @JsonProperty
    public String embed;
    @JsonProperty
    public String image_url;
    @JsonProperty
    public String comments;
    @JsonProperty
    public String card_type;
    @JsonProperty
    public String layout_widget;
    @JsonProperty
    public String show_author_detail;
    @JsonProperty
    public String show_author_list;
    /**
     * Both dates are parsed with the yyyy-MM-dd HH:mm:ss pattern read as Europe/Rome wall-clock
     * time. A value laid out differently makes deserialization fail.
     */
    @JsonFormat(pattern="yyyy-MM-dd HH:mm:ss", timezone = "Europe/Rome")
    @JsonProperty
    public Date news_creation_date;
    @JsonFormat(pattern="yyyy-MM-dd HH:mm:ss", timezone = "Europe/Rome")
    @JsonProperty
    public Date news_modified_date;
    /**
     * Like images_gallery, this stays null when the key is absent.
     */
    @JsonProperty
    public String[] news_related;
    

}
