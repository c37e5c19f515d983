/*
 * Sends listen, favourite, share and set feedback for a ringtone and ignores the replies. Each
 * method turns the numeric id into a string, replaces a null flag with an empty one, and has the
 * shared RingtoneFeedbackHandler build its request with this model as callback. It then adds the
 * handler's request to the request queue. All three callbacks are empty, so success and failure
 * are never reported.
 */
package org.galdalin.ringtonesen.data.network;

import com.android.volley.VolleyError;

import org.json.JSONObject;
import org.galdalin.ringtonesen.data.BaseDataInterface;

public class RingtoneFeedbackModel extends BaseDataModel implements BaseDataInterface {

    public RingtoneFeedbackModel() {
        dataHandler = new RingtoneFeedbackHandler();
    }

    public void feedbackListen(long ringtoneId, String flag) {
        // URLEncoder.encode throws NullPointerException on null, so the flag must be non-null
        // before it reaches the handler.
        if (flag == null) flag = "";
        RingtoneFeedbackHandler ringtoneHandler = (RingtoneFeedbackHandler) dataHandler;
        ringtoneHandler.feedbackListen(String.valueOf(ringtoneId), flag, this);
        getRequestQueue().add(ringtoneHandler.request);
    }

    /**
     * Takes action before flag, while the handler takes flag before action; the call below passes
     * them in the handler's order.
     */
    public void feedbackFavorite(long ringtoneId, String action, String flag) {
        if (flag == null) flag = "";
        RingtoneFeedbackHandler ringtoneHandler = (RingtoneFeedbackHandler) dataHandler;
        ringtoneHandler.feedbackFavorite(String.valueOf(ringtoneId), flag, action, this);
        getRequestQueue().add(ringtoneHandler.request);
    }

    public void feedbackShare(long ringtoneId, String flag) {
        if (flag == null) flag = "";
        RingtoneFeedbackHandler ringtoneHandler = (RingtoneFeedbackHandler) dataHandler;
        ringtoneHandler.feedbackShare(String.valueOf(ringtoneId), flag, this);
        getRequestQueue().add(ringtoneHandler.request);
    }

    public void feedbackSet(long ringtoneId, String flag, String type) {
        if (flag == null) flag = "";
        RingtoneFeedbackHandler ringtoneHandler = (RingtoneFeedbackHandler) dataHandler;
        ringtoneHandler.feedbackSet(String.valueOf(ringtoneId), flag, type, this);
        getRequestQueue().add(ringtoneHandler.request);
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
