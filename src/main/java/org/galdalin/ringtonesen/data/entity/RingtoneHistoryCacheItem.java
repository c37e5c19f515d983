package org.galdalin.ringtonesen.data.entity;

/**
 * A row of a ringtone history: the ringtone as JSON, under its fullname and history type. The
 * database maps each field to a column of the same name, and id is the auto-increment key, so
 * the newest row has the highest id. The queries name the columns historytype and fullname.
 */
public class RingtoneHistoryCacheItem {
    private int id;
    private String fullname;
    private String json;
    private String historytype;

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setHistoryType(String historytype) {
        this.historytype = historytype;
    }
}
