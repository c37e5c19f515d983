/*
 * Holds three JSON strings for Gson: in_server_v2 and out_server_v2 are bound to camelCase fields
 * by @SerializedName, while type uses its own field name as the key. Each accessor only reads or
 * writes its field.
 */
package org.galdalin.ringtonesen.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Monitor {

    @SerializedName("in_server_v2")
    @Expose
    private String inServerV2;
    @SerializedName("out_server_v2")
    @Expose
    private String outServerV2;
    @Expose
    private String type;

    public String getInServerV2() {
        return inServerV2;
    }

    public void setInServerV2(String inServerV2) {
        this.inServerV2 = inServerV2;
    }

    public String getOutServerV2() {
        return outServerV2;
    }

    public void setOutServerV2(String outServerV2) {
        this.outServerV2 = outServerV2;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
