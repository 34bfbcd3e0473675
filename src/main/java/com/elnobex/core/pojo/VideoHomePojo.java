/*
 * Five public string fields without annotations or constructor logic, all null until set.
 */
package com.elnobex.core.pojo;

public class VideoHomePojo {
    
    public String title;
    public String testina;
    public String url;
    public String image;
    public String imageMobile; 

}
