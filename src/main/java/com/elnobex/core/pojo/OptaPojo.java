/*
 * Three string fields, competition, year and matchDay, decoded by Jackson with unknown keys
 * ignored.
 */
package com.elnobex.core.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class OptaPojo {
    
    @JsonProperty
    public String competition;
    @JsonProperty
    public String year;
    @JsonProperty
    public String matchDay;

}
