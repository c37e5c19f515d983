package org.galdalin.ringtonesen.data.entity;

/**
 * A row of the JSON cache table: a server response kept under a name. The database maps each
 * field to a column of the same name, and id is the auto-increment key.
 */
public class JsonCacheItem {
    private int id;
    private String name;
    private String json;

    public void setName(String name) {
        this.name = name;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
