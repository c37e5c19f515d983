/*
 * Holds one page section, with every field exposed to Gson and forwardType read from forward_type.
 * The numeric fields are boxed Integers, so a missing key stays null rather than 0. limit, offset,
 * section and type have setters but no getters here. categories and ringtones are the two possible
 * holders for the section's data.
 */
package org.galdalin.ringtonesen.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One section of a page. PageItemDeserializer fills it from the server's JSON, and puts the
 * section's "data" into categories or ringtones, as its style needs.
 */
public class PageItem {
    /**
     * The styles listed by AWUtils.isNeedParseCategory and by isNeedParseRingtone don't overlap,
     * so a section that goes by them gets at most one of the two lists, and the other stays null.
     */
    @Expose
    private List<Category> categories;
    @Expose
    private String description;
    @SerializedName("forward_type")
    @Expose
    private String forwardType;
    @Expose
    private String icon;
    /**
     * This field is boxed, so null means the JSON had no isforward key. Unboxing it to an int
     * without a check would throw NullPointerException.
     */
    @Expose
    private Integer isforward;
    @Expose
    private Integer limit;
    @Expose
    private String name;
    @Expose
    private Integer offset;
    @Expose
    private Integer preload;
    @Expose
    private List<Ringtone> ringtones;
    @Expose
    private String section;
    @Expose
    private String sort;
    /**
     * The style is held as text. AWUtils.isSupportStyle turns it into a number with
     * Integer.valueOf, so a style that isn't numeric throws NumberFormatException there, and a
     * null style fails as well.
     */
    @Expose
    private String style;
    @Expose
    private String title;
    @Expose
    private String type;

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * This is null when the JSON lacks forward_type. AWUtils.isSupportForwardStyle checks for that
     * and returns false, so the item counts as having no handler.
     */
    public String getForwardType() {
        return forwardType;
    }

    public void setForwardType(String forwardType) {
        this.forwardType = forwardType;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Integer getIsforward() {
        return isforward;
    }

    public void setIsforward(Integer isforward) {
        this.isforward = isforward;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    public Integer getPreload() {
        return preload;
    }

    public void setPreload(Integer preload) {
        this.preload = preload;
    }

    public List<Ringtone> getRingtones() {
        return ringtones;
    }

    public void setRingtones(List<Ringtone> ringtones) {
        this.ringtones = ringtones;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }
}
