package org.galdalin.ringtonesen.data.entity;

import com.google.gson.annotations.Expose;

/**
 * A search keyword, from /v2/keywords or typed by the user.
 */
public class Keyword {
    @Expose
    private String icon;
    @Expose
    private String name;

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
