/*
 * Fetches details for one ringtone by its full name and reports them to a single listener.
 * getRingtoneInfo calls cancel, has the RingtoneInfoHandler build the request with this model as
 * callback, and queues it. The callbacks then drive the listener: start and network failure are
 * passed through, and a successful reply is parsed into a RingtoneInfo with Gson.
 */
package org.galdalin.ringtonesen.data.network;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;
import org.galdalin.ringtonesen.data.BaseDataInterface;
import org.galdalin.ringtonesen.data.entity.RingtoneInfo;
import org.galdalin.ringtonesen.data.listenter.RingtoneInfoDataModelListenter;

public class RingtoneInfoDataModel extends BaseDataModel implements BaseDataInterface {

    /**
     * May be null; every callback checks it before use.
     */
    private RingtoneInfoDataModelListenter listenter;

    public RingtoneInfoDataModel(RingtoneInfoDataModelListenter l) {
        listenter = l;
        dataHandler = new RingtoneInfoHandler();
    }

    public void getRingtoneInfo(String fullName) {
        cancel();
        RingtoneInfoHandler ringtoneInfoHandler = (RingtoneInfoHandler) dataHandler;
        ringtoneInfoHandler.getRingtoneInfo(fullName, this);
        getRequestQueue().add(ringtoneInfoHandler.request);
    }

    private void parseRingtoneInfo(JSONObject jsonObject) {
        try {
            // Only status 0 with a non-empty data value counts as success. A missing status or
            // data key throws JSONException, which is printed and then falls to the failure call
            // below, so a malformed reply also ends in didLoadRingtoneInfoFail.
            if (jsonObject != null && jsonObject.getInt("status") == 0) {
                Gson gson = new Gson();
                String ringtoneInfoString = jsonObject.get("data").toString();
                if (ringtoneInfoString != null && !"".equalsIgnoreCase(ringtoneInfoString)) {
                    RingtoneInfo ringtoneInfo = gson.fromJson(ringtoneInfoString, new TypeToken<RingtoneInfo>() {
                    }.getType());
                    if (listenter != null)
                        listenter.didLoadRingtoneInfoSuccess(this, ringtoneInfo);
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A reply without info (no status or data, or a non-zero status) fails the request.
        if (listenter != null) listenter.didLoadRingtoneInfoFail(this, new VolleyError("no ringtone info"));
    }

    @Override
    public void didLoadStart(BaseNetworkHandler handler) {
        if (listenter != null)
            listenter.didLoadRingtoneInfoStart(this);
    }

    @Override
    public void didLoadSuccess(BaseNetworkHandler handler, JSONObject jsonObject) {
        parseRingtoneInfo(jsonObject);
    }

    @Override
    public void didLoadFail(BaseNetworkHandler handler, VolleyError error) {
        if (listenter != null) listenter.didLoadRingtoneInfoFail(this, error);
    }
}
