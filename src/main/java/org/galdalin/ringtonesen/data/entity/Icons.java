/*
 * Carries a single string that Gson binds to the JSON key "1", read and written only through get1
 * and set1.
 */
package org.galdalin.ringtonesen.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Icons {

    @SerializedName("1")
    @Expose
    private String one;

    public String get1() {
        return one;
    }

    public void set1(String one) {
        this.one = one;
    }
}
