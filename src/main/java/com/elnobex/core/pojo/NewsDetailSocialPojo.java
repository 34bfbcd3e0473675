/*
 * Social profile fields of an author, each a plain string filled by Jackson, which ignores any
 * other keys in the object.
 */
package com.elnobex.core.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class NewsDetailSocialPojo {
    
    @JsonProperty
    public String twitter;
    @JsonProperty
    public String facebook;
    @JsonProperty
    public String gplus;
    @JsonProperty
    public String instagram;

}
