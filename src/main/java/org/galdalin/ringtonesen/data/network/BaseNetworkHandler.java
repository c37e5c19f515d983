/*
 * Builds Volley JSON requests for a URL and routes their outcome to a BaseDataInterface listener:
 * start, success with the parsed JSON object, or failure with the Volley error. The request is
 * only built and kept in the public request field. The owning data model must add it to the
 * request queue, as the models here do right after calling a load method.
 */
package org.galdalin.ringtonesen.data.network;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.galdalin.ringtonesen.data.BaseDataInterface;

/**
 *
 * 所有NetworkHandler的基类
 */

public abstract class BaseNetworkHandler {
    /**
     * Holds only the most recently built request; each load or post call replaces it, so cancel
     * reaches just that one.
     */
    public JsonObjectRequest request = null;

    /**
     * 根据url加载数据
     */
    public void loadDataForUrl(String url, final BaseDataInterface listener) {
        // Start is reported synchronously, before the request exists and before the caller queues
        // it.
        if (listener != null)
            listener.didLoadStart(this);
        request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (listener != null)
                    listener.didLoadSuccess(BaseNetworkHandler.this, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null)
                    listener.didLoadFail(BaseNetworkHandler.this, error);
            }
        });
    }

    public void postDataForUrl(String url, Map<String, String> post, final BaseDataInterface listener) {
        // The listener is called on start, success and failure without a null check, so it must be
        // non-null here.
        listener.didLoadStart(this);
        Logger.i(url);
        // The map becomes the JSON request body, with each value sent as a JSON string.
        request = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(post), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.didLoadSuccess(BaseNetworkHandler.this, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.didLoadFail(BaseNetworkHandler.this, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                return headers;
            }
        };
    }


    public void cancel() {
        if (request != null) request.cancel();
    }
}
