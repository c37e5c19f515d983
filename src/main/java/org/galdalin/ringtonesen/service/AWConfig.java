/*
 * Fetches a remote key-value configuration as JSON, keeps it in a static map and in shared
 * preferences, and serves typed lookups with caller-supplied defaults. initialization starts a GET
 * request. On failure, that request re-enters itself against the next numbered host until the
 * attempt counter runs out or a load succeeds. A successful parse replaces the map, caches the raw
 * JSON text and broadcasts AWConfigUpdateAction so listeners can read fresh values. Before any
 * remote success, lookups fall back to cached JSON from an earlier run, and to the defaults when
 * neither exists.
 */
package org.galdalin.ringtonesen.service;

import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

import org.json.JSONObject;
import org.galdalin.ringtonesen.RingtonesBoxApplication;
import org.galdalin.ringtonesen.data.SharedPreferencesManager;
import org.galdalin.ringtonesen.manager.VolleyRequestQueueManager;
import org.galdalin.ringtonesen.utils.AWUtils;

public class AWConfig {
    /**
     * Created on the first getInstance call; the double-checked lock on a volatile field lets
     * concurrent callers share one object and one request queue.
     */
    private static volatile AWConfig instance = null;

    /**
     * Preference key under which the raw JSON of the last successful load is stored, and from
     * which getValueByName rereads it.
     */
    private static final String CacheName = "ConfigCacheName";
    /**
     * Null until a remote load succeeds or cached JSON is parsed; once set, lookups stop reading
     * preferences.
     */
    private static Map<String, Object> configMaps = null;

    public static final String AWConfigUpdateAction = "org.galdalin.ringtonesen.awconfigupdate";

    /**
     * Counts queued attempts and picks the host for the next one; this class never resets it, so
     * the retry budget is spent only once.
     */
    private static int loadCount = 0;
    /**
     * Set only after a non-empty response parses to a map; it makes later initialization calls do
     * nothing and stops the retry chain.
     */
    private static boolean isLoaded = false;

    RequestQueue requestQueue;

    private AWConfig() {

    }

    public static AWConfig getInstance() {
        if (instance == null) {
            synchronized (AWConfig.class) {
                if (instance == null) {
                    instance = new AWConfig();
                    instance.requestQueue = VolleyRequestQueueManager
                            .getInstance().getOtherRequestQueue();
                }
            }
        }
        return instance;
    }

    private void loadRemoteConfig() {
        loadRemoteConfigInBG();
    }

    /**
     * After a success this does nothing; while a chain is still retrying, it starts one more
     * request using the current counter.
     */
    public void initialization() {
        if (!isLoaded) {
            loadRemoteConfig();
        }
    }

    private void loadRemoteConfigInBG() {

        // Each failed attempt retries on the next numbered host, up to a fixed number of tries
        if (loadCount > 5 || isLoaded) {
            return;
        }

        // Attempt 0 uses the unnumbered host and attempts 1 to 5 use conf1 to conf5, so with the
        // guard above at most six requests go out; after three failures, for example, loadCount is
        // 3 and the URL targets conf3.
        String url = loadCount == 0 ? "http://conf.vendor-api.example/conf?" + AWUtils.getAppParams()
                : String.format("http://conf%d.vendor-api.example/conf?%s", loadCount,
                AWUtils.getAppParams());

        JsonObjectRequest jsonRequest = new JsonObjectRequest(
                Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (null != response) {
                    // An empty JSON object counts as neither success nor error, so it ends the
                    // chain without setting isLoaded or retrying.
                    if (response.length() > 0) {
                        String str = response.toString();
                        if (null != str) {
                            Gson gson = new Gson();
                            // Gson turns JSON numbers into Double when the map's value type is
                            // Object, which is why the typed getters below convert from Double.
                            Map<String, Object> retData = gson.fromJson(str,
                                    new TypeToken<Map<String, Object>>() {
                                    }.getType());
                            if (null != retData) {

                                // The map and flag are set before the broadcast goes out, so
                                // receivers already see the new values through the static getters.
                                configMaps = retData;
                                isLoaded = true;
                                SharedPreferencesManager
                                        .getInstance()
                                        .updateString(
                                                CacheName, str);
                                RingtonesBoxApplication.getInstance().sendBroadcast(new Intent(AWConfigUpdateAction));
                            }
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Retries through the same guard, using the counter that was advanced when this
                // request was queued.
                loadRemoteConfigInBG();
            }
        });

        requestQueue.add(jsonRequest);
        // Because the counter advances right after queuing, the retry started from the error
        // listener reads the next host number.
        loadCount++;

    }

    /**
     * Parses the cached JSON lazily, and only while the map is null; returns null for unknown
     * names or when nothing was ever loaded.
     */
    private static Object getValueByName(String name) {
        if (null == configMaps) {
            String cachedData = SharedPreferencesManager.getInstance()
                    .getString(CacheName, null);
            if (null != cachedData) {
                Gson gson = new Gson();
                Map<String, Object> retData = gson.fromJson(cachedData,
                        new TypeToken<Map<String, Object>>() {
                        }.getType());
                if (null != retData) {
                    configMaps = retData;
                }
            }
        }
        if (null != configMaps) {
            return configMaps.get(name);
        }
        return null;
    }

    public static String getStringByName(String name, String defaultVal) {
        Object tmp = getValueByName(name);
        // Requires an exact class match, so a numeric or boolean value under this name yields the
        // default.
        if (null != tmp && tmp.getClass().equals(String.class)) {
            return (String) tmp;
        } else {
            return defaultVal;
        }
    }

    public static int getIntByName(String name, int defaultVal) {
        try {
            Object tmp = getValueByName(name);
            if (null == tmp) {
                return defaultVal;
            } else if (tmp.getClass().equals(Integer.class)) {
                return (Integer) tmp;
            } else if (tmp.getClass().equals(Double.class)) {
                // Remote numbers take this branch: 10000 arrives as 10000.0 and becomes 10000,
                // while 2.9 truncates to 2.
                return ((Double) tmp).intValue();
            } else {
                return defaultVal;
            }
        } catch (Exception e) {
        }
        return defaultVal;
    }

    public static float getFloatByName(String name, float defaultVal) {
        try {
            Object tmp = getValueByName(name);
            if (null == tmp) {
                return defaultVal;
            } else if (tmp.getClass().equals(Float.class)) {
                return (Float) tmp;
            } else if (tmp.getClass().equals(Double.class)) {
                // A Double such as 0.5 is narrowed to 0.5f.
                return ((Double) tmp).floatValue();
            } else {
                return defaultVal;
            }
        } catch (Exception e) {
        }
        return defaultVal;
    }

}
