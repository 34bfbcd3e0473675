/*
 * Holds a result count and a list of NewsTable items.
 */
package com.elnobex.core.pojo;

import com.elnobex.core.db.NewsTable;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class SearchPojo {
    
    public int count;
    
    /**
     * Starts as an empty list, so code that adds items needs no null check.
     */
    public List<NewsTable> response = new ArrayList<NewsTable>();

}
