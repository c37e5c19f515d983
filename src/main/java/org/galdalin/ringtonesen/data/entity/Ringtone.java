/*
 * Maps one ringtone record from JSON through Gson, with snake_case keys such as created_utc bound
 * to camelCase fields by @SerializedName and a nested Link object. Most accessors just read or
 * write a field, but getName and getDescription share a lazy split. The first time either runs
 * while description is null and name is set, the name is cut at its first hyphen into a shorter
 * name and a description. Because both getters change fields, what callers see depends on whether
 * either has been called, and toString reads the raw fields without triggering the split.
 */
package org.galdalin.ringtonesen.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Ringtone {

    @Expose
    private String author;
    /**
     * Numeric fields are boxed Integers, so a key absent from the JSON leaves null rather than 0,
     * and callers that unbox them must check for null first. A number outside the int range makes
     * Gson's parse of the record fail.
     */
    @Expose
    private Integer copyright;
    @Expose
    private Integer crbt;
    @SerializedName("created_utc")
    @Expose
    private Integer createdUtc;
    /**
     * Stays null until set from JSON or derived by the name split. Null is what triggers that
     * split, and an empty string marks a name that had no hyphen.
     */
    @Expose
    private String description;
    @Expose
    private Integer download;
    @SerializedName("download_url")
    @Expose
    private String downloadUrl;
    @Expose
    private Integer duration;
    @Expose
    private Integer favourite;
    @Expose
    private Integer fullname;
    @Expose
    private String hints;
    @Expose
    private Integer hot;
    @Expose
    private String icon;
    @SerializedName("is_crbt")
    @Expose
    private Integer isCrbt;
    @SerializedName("is_vip")
    @Expose
    private Integer isVip;
    /**
     * Nested JSON object bound to a Link instance; null when the key is missing.
     */
    @Expose
    private Link link;
    @Expose
    private Integer listen;
    @SerializedName("modified_utc")
    @Expose
    private Integer modifiedUtc;
    /**
     * Holds the raw value from JSON until getName or getDescription splits it, after which it
     * keeps only the part before the first hyphen.
     */
    @Expose
    private String name;
    @SerializedName("original_url")
    @Expose
    private String originalUrl;
    @Expose
    private Integer share;
    @Expose
    private Integer size;
    @Expose
    private String source;
    @Expose
    private Integer sync;
    @Expose
    private String tags;
    @Expose
    private String url;

    /**
     * 
     * @return
     *     The author
     */
    public String getAuthor() {
        return author;
    }

    /**
     * 
     * @param author
     *     The author
     */
    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * 
     * @return
     *     The copyright
     */
    public Integer getCopyright() {
        return copyright;
    }

    /**
     * 
     * @param copyright
     *     The copyright
     */
    public void setCopyright(Integer copyright) {
        this.copyright = copyright;
    }

    /**
     * 
     * @return
     *     The crbt
     */
    public Integer getCrbt() {
        return crbt;
    }

    /**
     * 
     * @param crbt
     *     The crbt
     */
    public void setCrbt(Integer crbt) {
        this.crbt = crbt;
    }

    /**
     * 
     * @return
     *     The createdUtc
     */
    public Integer getCreatedUtc() {
        return createdUtc;
    }

    /**
     * 
     * @param createdUtc
     *     The created_utc
     */
    public void setCreatedUtc(Integer createdUtc) {
        this.createdUtc = createdUtc;
    }

    /**
     * 
     * @return
     *     The download
     */
    public Integer getDownload() {
        return download;
    }

    /**
     * 
     * @param download
     *     The download
     */
    public void setDownload(Integer download) {
        this.download = download;
    }

    /**
     * 
     * @return
     *     The downloadUrl
     */
    public String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * 
     * @param downloadUrl
     *     The download_url
     */
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * 
     * @return
     *     The duration
     */
    public Integer getDuration() {
        return duration;
    }

    /**
     * 
     * @param duration
     *     The duration
     */
    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    /**
     * 
     * @return
     *     The favourite
     */
    public Integer getFavourite() {
        return favourite;
    }

    /**
     * 
     * @param favourite
     *     The favourite
     */
    public void setFavourite(Integer favourite) {
        this.favourite = favourite;
    }

    /**
     * 
     * @return
     *     The fullname
     */
    public Integer getFullname() {
        return fullname;
    }

    /**
     * 
     * @param fullname
     *     The fullname
     */
    public void setFullname(Integer fullname) {
        this.fullname = fullname;
    }

    /**
     * 
     * @return
     *     The hints
     */
    public String getHints() {
        return hints;
    }

    /**
     * 
     * @param hints
     *     The hints
     */
    public void setHints(String hints) {
        this.hints = hints;
    }

    /**
     * 
     * @return
     *     The hot
     */
    public Integer getHot() {
        return hot;
    }

    /**
     * 
     * @param hot
     *     The hot
     */
    public void setHot(Integer hot) {
        this.hot = hot;
    }

    /**
     * 
     * @return
     *     The icon
     */
    public String getIcon() {
        return icon;
    }

    /**
     * 
     * @param icon
     *     The icon
     */
    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * 
     * @return
     *     The isCrbt
     */
    public Integer getIsCrbt() {
        return isCrbt;
    }

    /**
     * 
     * @param isCrbt
     *     The is_crbt
     */
    public void setIsCrbt(Integer isCrbt) {
        this.isCrbt = isCrbt;
    }

    /**
     * 
     * @return
     *     The isVip
     */
    public Integer getIsVip() {
        return isVip;
    }

    /**
     * 
     * @param isVip
     *     The is_vip
     */
    public void setIsVip(Integer isVip) {
        this.isVip = isVip;
    }

    /**
     * 
     * @return
     *     The link
     */
    public Link getLink() {
        return link;
    }

    /**
     * 
     * @param link
     *     The link
     */
    public void setLink(Link link) {
        this.link = link;
    }

    /**
     * 
     * @return
     *     The listen
     */
    public Integer getListen() {
        return listen;
    }

    /**
     * 
     * @param listen
     *     The listen
     */
    public void setListen(Integer listen) {
        this.listen = listen;
    }

    /**
     * 
     * @return
     *     The modifiedUtc
     */
    public Integer getModifiedUtc() {
        return modifiedUtc;
    }

    /**
     * 
     * @param modifiedUtc
     *     The modified_utc
     */
    public void setModifiedUtc(Integer modifiedUtc) {
        this.modifiedUtc = modifiedUtc;
    }

    /**
     * 
     * @return
     *     The name
     */
    public String getName() {
        // The split runs only when no description is stored yet and there is a name to split, so
        // once description is set by JSON or an earlier call, the name is returned unchanged.
        // Example: "Morning-Calm Tune" becomes name "Morning" and description "Calm Tune"; "A-B-C"
        // splits at the first hyphen into "A" and "B-C".
        if (description==null && name!=null)
        {
            // Keeps the unsplit text, because setName below overwrites the field before the
            // description is cut from it.
            String strName = name;
            int position = strName.indexOf("-");
            if(position != -1) {
                setName(strName.substring(0, position));
                // A trailing hyphen leaves nothing after it, so description stays null. For
                // example, "Tune-" becomes name "Tune", and a later call finds no hyphen and
                // stores an empty description.
                if(strName.length() > (position+1)) {
                    setDescription(strName.substring(position+1));
                }
            }else {
                // With no hyphen, the empty string marks the split as done, so later calls skip it
                // and the name stays whole.
                setDescription("");
            }
        }
        return name;
    }

    /**
     * 
     * @param name
     *     The name
     */
    public void setName(String name) {
        // Setting a name does not reset description, so a new hyphenated name is only split if
        // description is still null.
        this.name = name;
    }

    /**
     * Repeats the split in getName, adding its own null check on name because only description is
     * tested first. With both fields null it returns null and changes nothing. Whichever getter
     * runs first does the split, so the other sees the settled values.
     */
    public String getDescription() {
        if (description==null)
        {
            String strName = name;
            if (strName!=null)
            {
                int position = strName.indexOf("-");
                if(position != -1) {
                    setName(strName.substring(0, position));
                    if(strName.length() > (position+1)) {
                        setDescription(strName.substring(position+1));
                    }
                }else {
                    setDescription("");
                }
            }
        }
        return description;
    }

    /**
     * Storing any non-null value, even an empty string, stops both getters from splitting name
     * later.
     */
    public void setDescription(String description) {
        this.description = description;
    }



    /**
     * 
     * @return
     *     The originalUrl
     */
    public String getOriginalUrl() {
        return originalUrl;
    }

    /**
     * 
     * @param originalUrl
     *     The original_url
     */
    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    /**
     * 
     * @return
     *     The share
     */
    public Integer getShare() {
        return share;
    }

    /**
     * 
     * @param share
     *     The share
     */
    public void setShare(Integer share) {
        this.share = share;
    }

    /**
     * 
     * @return
     *     The size
     */
    public Integer getSize() {
        return size;
    }

    /**
     * 
     * @param size
     *     The size
     */
    public void setSize(Integer size) {
        this.size = size;
    }

    /**
     * 
     * @return
     *     The source
     */
    public String getSource() {
        return source;
    }

    /**
     * 
     * @param source
     *     The source
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * 
     * @return
     *     The sync
     */
    public Integer getSync() {
        return sync;
    }

    /**
     * 
     * @param sync
     *     The sync
     */
    public void setSync(Integer sync) {
        this.sync = sync;
    }

    /**
     * 
     * @return
     *     The tags
     */
    public String getTags() {
        return tags;
    }

    /**
     * 
     * @param tags
     *     The tags
     */
    public void setTags(String tags) {
        this.tags = tags;
    }

    /**
     * 
     * @return
     *     The url
     */
    public String getUrl() {
        return url;
    }

    /**
     * 
     * @param url
     *     The url
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Reads fields directly rather than through the getters, so it never triggers the name split.
     * Before either getter runs, name appears unsplit and description may be null; link is printed
     * by its own toString.
     */
    @Override
    public String toString() {
        return "Ringtone{" +
                "author='" + author + '\'' +
                ", copyright=" + copyright +
                ", crbt=" + crbt +
                ", createdUtc=" + createdUtc +
                ", description='" + description + '\'' +
                ", download=" + download +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", duration=" + duration +
                ", favourite=" + favourite +
                ", fullname=" + fullname +
                ", hints='" + hints + '\'' +
                ", hot=" + hot +
                ", icon='" + icon + '\'' +
                ", isCrbt=" + isCrbt +
                ", isVip=" + isVip +
                ", link=" + link +
                ", listen=" + listen +
                ", modifiedUtc=" + modifiedUtc +
                ", name='" + name + '\'' +
                ", originalUrl='" + originalUrl + '\'' +
                ", share=" + share +
                ", size=" + size +
                ", source='" + source + '\'' +
                ", sync=" + sync +
                ", tags='" + tags + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
