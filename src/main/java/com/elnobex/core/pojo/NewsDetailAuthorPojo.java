/*
 * Author block of a news detail response, bound by Jackson with unknown keys ignored. social holds
 * the nested object of profile links.
 */
package com.elnobex.core.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class NewsDetailAuthorPojo {
    
    @JsonProperty
    public String id;
    @JsonProperty
    public String user;
    @JsonProperty
    public String display_name;
    @JsonProperty
    public NewsDetailSocialPojo social;

}
