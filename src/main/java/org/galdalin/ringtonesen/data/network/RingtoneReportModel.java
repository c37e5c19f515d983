/*
 * Submits a report about a ringtone and ignores the outcome. reportRingtone calls cancel, has the
 * RingtoneReportHandler build the POST with this model as callback, and queues the handler's
 * request; all three callbacks are empty.
 */
package org.galdalin.ringtonesen.data.network;

import com.android.volley.VolleyError;

import org.json.JSONObject;
import org.galdalin.ringtonesen.data.BaseDataInterface;

public class RingtoneReportModel extends BaseDataModel implements BaseDataInterface {

    /**
     * Reason id values, kept as strings because reasonId travels as a form parameter string.
     */
    public static final String INDECENT = "101";
    public static final String COPYRIGHT = "301";

    public RingtoneReportModel() {
        dataHandler = new RingtoneReportHandler();
    }

    public void reportRingtone(String ringtoneId, String reasonId, String reason, String email) {
        cancel();
        RingtoneReportHandler ringtoneReportHandler = (RingtoneReportHandler) dataHandler;
        ringtoneReportHandler.reportRingtone(ringtoneId, reasonId, reason, email, this);
        getRequestQueue().add(ringtoneReportHandler.request);
    }

    @Override
    public void didLoadStart(BaseNetworkHandler handler) {

    }

    @Override
    public void didLoadSuccess(BaseNetworkHandler handler, JSONObject jsonObject) {

    }

    @Override
    public void didLoadFail(BaseNetworkHandler handler, VolleyError error) {

    }
}
