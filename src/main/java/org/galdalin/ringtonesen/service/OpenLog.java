/*
 * Sends a single fire-and-forget GET that reports an app open, carrying the shared app parameters
 * plus the market channel name. Both the response body and any error are ignored, and no retry is
 * made.
 */
package org.galdalin.ringtonesen.service;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;
import org.galdalin.ringtonesen.AppConstants;
import org.galdalin.ringtonesen.manager.VolleyRequestQueueManager;
import org.galdalin.ringtonesen.utils.AWUtils;

public class OpenLog {

    RequestQueue requestQueue;

    private static volatile OpenLog instance = null;

    /**
     * The root ends in a question mark, so the query string from AWUtils.getAppParams is appended
     * directly.
     */
    public static final String AWConfigURLRoot = "http://sa.vendor-api.example/1/openlog?";

    private OpenLog() {

    }

    public static OpenLog getInstance() {
        if (instance == null) {
            synchronized (OpenLog.class) {
                if (instance == null) {
                    // The queue is set on a local object before it is published, so a thread that
                    // reads the volatile instance never sees a null queue.
                    OpenLog openLog = new OpenLog();
                    openLog.requestQueue = VolleyRequestQueueManager
                            .getInstance().getOtherRequestQueue();
                    instance = openLog;
                }
            }
        }
        return instance;
    }

    public void sendOpenLog() {
        // For params P and channel C, the URL becomes the root, then P, then "&channel=" and C.
        String rootURL =AWConfigURLRoot + AWUtils.getAppParams()+"&channel="+ AppConstants.MarketName;
        JsonObjectRequest jsonRequest = new JsonObjectRequest(
                Request.Method.GET, rootURL, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (null != response) {
                    if (response.length() > 0) {
                        String str = response.toString();

                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        requestQueue.add(jsonRequest);
    }
}
