/*
 * String key and value pair that Jackson can build through the empty constructor, skipping unknown
 * properties.
 */
package com.elnobex.core.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SpinnerPojo {

    public String key;
    public String value;
    
    public SpinnerPojo() {
        
    }
    
    public SpinnerPojo(String key, String value) {
        
        this.key = key;
        this.value = value;
        
    }

}
