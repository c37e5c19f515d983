/*
 * Loads the list of pages for a name, with no listener. A load queues a network request and, while
 * no list is held, returns a list parsed at once from the JSON cached under the given file name or
 * from bundled default data. The server reply later replaces the list and is cached under the same
 * name. Callers see that list only through the return value of a later call.
 */
package org.galdalin.ringtonesen.data.network;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.galdalin.ringtonesen.data.BaseDataInterface;
import org.galdalin.ringtonesen.data.db.DBJsonCacheManager;
import org.galdalin.ringtonesen.data.entity.Page;
import org.galdalin.ringtonesen.utils.AWUtils;

public class PagesDataModel extends BaseDataModel implements BaseDataInterface {
    private ArrayList<Page> pages;
    /**
     * Overwritten on every load, even with null, and used as the cache key when the reply arrives.
     */
    private String cacheFileName;

    public  PagesDataModel() {
        dataHandler = new PagesHandler();
    }

    public ArrayList<Page> loadPagesForName(String name, String cacheFileName) {
        this.cacheFileName = cacheFileName;
        // The old request is stopped so its reply cannot overwrite the list after this new load
        // begins.
        this.cancel();

        ((PagesHandler)dataHandler).loadPagesForName(name, this);
        RequestQueue queue = BaseDataModel.getRequestQueue();
        queue.add(dataHandler.request);
        if (pages == null) {
            String cacheKeywords = DBJsonCacheManager.getDBJsonCacheManager().getJsonFromCache(this.cacheFileName);
            if (cacheKeywords == null)
                cacheKeywords = AWUtils.getDefaultDataByName(this.cacheFileName);
            JSONObject jsonObject = null;
            if (cacheKeywords != null) {
                try {
                    jsonObject = new JSONObject(cacheKeywords);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                this.parsePages(jsonObject);
            }

        }
        // May be null when no list is held and neither the cache nor the default data parses to a
        // non-empty array.
        return pages;
    }

    private void parsePages(JSONObject jsonObject) {
        Gson gson = new Gson();
        // A null object, from missing cached JSON or JSON that cannot be read, leaves the list
        // unchanged.
        if (jsonObject == null)
            return;
        JSONArray jsonArray = null;
        try {
            // As in the other models, only status 0 with a non-empty data array replaces the list.
            if (jsonObject.getInt("status") == 0) {

                if (jsonObject.get("data") instanceof JSONArray) {
                    jsonArray = jsonObject.getJSONArray("data");
                } else {
                    Logger.e("not array");
                }

                if (jsonArray != null && jsonArray.length() > 0) {
                    String jsonArrayString = jsonArray.toString();

                    if (jsonArrayString != null && !"".equalsIgnoreCase(jsonArrayString)) {
                        this.pages = gson.fromJson(jsonArrayString, new TypeToken<ArrayList<Page>>() {
                        }.getType());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void didLoadStart(BaseNetworkHandler dataHandler) {

    }

    @Override
    public void didLoadSuccess(BaseNetworkHandler dataHandler, JSONObject jsonObject) {
        try {
            if (jsonObject != null && jsonObject.getInt("status") == 0) {
                this.parsePages(jsonObject);
                DBJsonCacheManager.getDBJsonCacheManager().cacheJson(this.cacheFileName, jsonObject.toString(), true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void didLoadFail(BaseNetworkHandler dataHandler, VolleyError error) {

    }
}
