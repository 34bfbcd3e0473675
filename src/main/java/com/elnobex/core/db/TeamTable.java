/*
 * Maps one team both to the ORMLite table "team" and to JSON, so an object Jackson fills from a
 * response can be stored as is. Unknown JSON properties are skipped rather than failing the parse.
 */
package com.elnobex.core.db;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "team")
@JsonIgnoreProperties(ignoreUnknown=true)
public class TeamTable {

    /**
     * term_id is the table's id column, so each stored team is identified by it alone.
     */
    @DatabaseField(id=true)
    @JsonProperty
    public String term_id;
    @DatabaseField
    @JsonProperty
    public String name;
    @DatabaseField
    @JsonProperty
    public String slug;
    @DatabaseField
    @JsonProperty
    public String parent;
    @DatabaseField
    @JsonProperty
    public String logopng;

}
