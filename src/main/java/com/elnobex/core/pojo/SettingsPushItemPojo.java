/*
 * Plain carrier of four strings: name, slug, type and logo. It has no JSON annotations. The empty
 * constructor leaves all four null.
 */
package com.elnobex.core.pojo;

public class SettingsPushItemPojo {
    
    public String name;
    public String slug;
    public String type;
    public String logo;
    
    public SettingsPushItemPojo() {
        
    }
    
    public SettingsPushItemPojo(String name, String slug, String type, String logo) {
        
        this.name = name;
        this.slug = slug;
        this.type = type;
        this.logo = logo;
        
    }

}
