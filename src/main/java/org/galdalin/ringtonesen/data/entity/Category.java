/*
 * Holds one category or topic as Gson reads it from the server's JSON. Each field maps to the JSON
 * key of its own name, except forwardType, which is read from forward_type. forwardType and
 * ringtones have getters only, so only Gson fills them; app code can also set the other fields.
 */
package org.galdalin.ringtonesen.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A category or topic shown in a page section. forwardType holds the index of a
 * PageItemForwardTypeEnum as text.
 */
public class Category {
    @Expose
    private String description;
    @SerializedName("forward_type")
    @Expose
    private String forwardType;
    @Expose
    private String icon;
    /**
     * Set only by the app, for a link entry taken from the config.
     */
    @Expose
    private String linkUrl;
    @Expose
    private String name;
    /**
     * The field has no initial value, so it stays null when the JSON has no ringtones key, and
     * callers must check for null.
     */
    @Expose
    private List<Ringtone> ringtones;
    @Expose
    private String sort;
    @Expose
    private String title;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getForwardType() {
        return forwardType;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Ringtone> getRingtones() {
        return ringtones;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
