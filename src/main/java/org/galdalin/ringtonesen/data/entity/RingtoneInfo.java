package org.galdalin.ringtonesen.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The ringback tone data of a ringtone, from /proxy/crbt/info.
 */
public class RingtoneInfo {
    @SerializedName("music_id")
    @Expose
    private String musicId;

    public String getMusicId() {
        return musicId;
    }
}
