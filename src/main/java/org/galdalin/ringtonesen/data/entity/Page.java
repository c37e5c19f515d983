package org.galdalin.ringtonesen.data.entity;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * One page of a tab: the server sends name and title, the app fills superPageItems.
 */
public class Page {
    @Expose
    private String name;
    @Expose
    private String title;
    /**
     * Starts empty, so it is never null, also after Gson reads a page without this key.
     */
    @Expose
    private ArrayList<SuperPageItem> superPageItems = new ArrayList<SuperPageItem>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<SuperPageItem> getSuperPageItems() {
        return superPageItems;
    }
}
