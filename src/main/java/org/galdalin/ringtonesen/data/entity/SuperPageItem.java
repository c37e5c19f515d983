/*
 * Bundles one list entry with optional references to a Category, PageItem or Ringtone, plus style
 * strings, position indexes and a free-form userInfo map, all marked for Gson. Apart from
 * toString, every method is a plain getter or setter. The defaults set in the field declarations
 * are therefore what a fresh or partly parsed instance reports.
 */
package org.galdalin.ringtonesen.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.internal.LinkedTreeMap;

public class SuperPageItem {
    @Expose
    private Category category;

    /**
     * -1 means no index has been assigned. Gson runs the implicit no-arg constructor, so this
     * default survives when the key is absent.
     */
    @Expose
    private int     childIndex      =-1;
    /**
     * Boxed, so setIsSection(null) is accepted and getIsSection can then return null; callers that
     * unbox it must allow for that.
     */
    @Expose
    private Boolean isSection       =false;
    @Expose
    private String  localStyleType  ;
    @Expose
    private PageItem   pageItem;
    @Expose
    private String  pageName;
    @Expose
    private Ringtone ringtone;
    @Expose
    private int     sectionIndex    =-1;
    @Expose
    private String  styleType;
    /**
     * Starts as an empty, insertion-ordered map so callers can add entries without a null check,
     * but setUserInfo can replace it with null.
     */
    @Expose
    private LinkedTreeMap<String,Object> userInfo=new LinkedTreeMap<String,Object>();
    /**
     * Typed as Object, so Gson reads any JSON value here into its generic form (maps, lists,
     * strings, numbers) and writes it by its runtime type.
     */
    @Expose
    private Object  userObject;




    public String getLocalStyleType() {
        return localStyleType;
    }

    public void setLocalStyleType(String localStyleType) {
        this.localStyleType = localStyleType;
    }

    public String getStyleType() {
        return styleType;
    }

    public void setStyleType(String styleType) {
        this.styleType = styleType;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public PageItem getPageItem() {
        return pageItem;
    }

    public void setPageItem(PageItem pageItem) {
        this.pageItem = pageItem;
    }

    public Ringtone getRingtone() {
        return ringtone;
    }

    public void setRingtone(Ringtone ringtone) {
        this.ringtone = ringtone;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public int getChildIndex() {
        return childIndex;
    }

    public void setChildIndex(int childIndex) {
        this.childIndex = childIndex;
    }

    public int getSectionIndex() {
        return sectionIndex;
    }

    public void setSectionIndex(int sectionIndex) {
        this.sectionIndex = sectionIndex;
    }

    public Boolean getIsSection() {
        return isSection;
    }

    public void setIsSection(Boolean isSection) {
        this.isSection = isSection;
    }

    public LinkedTreeMap<String, Object> getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(LinkedTreeMap<String, Object> userInfo) {
        this.userInfo = userInfo;
    }

    public Object getUserObject() {
        return userObject;
    }

    public void setUserObject(Object userObject) {
        this.userObject = userObject;
    }



    @Override
    public String toString() {
        return "SuperPageItem{" +
                "category=" + category +
                ", childIndex=" + childIndex +
                ", isSection=" + isSection +
                ", localStyleType='" + localStyleType + '\'' +
                ", pageItem=" + pageItem +
                ", pageName='" + pageName + '\'' +
                ", ringtone=" + ringtone +
                ", sectionIndex=" + sectionIndex +
                ", styleType='" + styleType + '\'' +
                ", userInfo=" + userInfo +
                ", userObject=" + userObject +
                '}';
    }
}
