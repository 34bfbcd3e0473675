/*
 * Pair of strings, key and value. Jackson can fill it through the empty constructor, and it
 * ignores extra properties.
 */
package com.elnobex.core.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class KeyValuePojo {

    public String key;
    public String value;
    
    public KeyValuePojo() {
        
    }
    
    public KeyValuePojo(String key, String value) {
        
        this.key = key;
        this.value = value;
        
    }

}
