/*
 * Loads the keyword list and reports each step to a KeywordsDataModelListenter. A load queues a
 * network request. While no list is held, it also parses at once the cached reply or, failing
 * that, bundled default data. The listener may therefore get a success callback from the cache
 * before the one from the server. A successful server reply replaces the list and is written back
 * to the cache.
 */
package org.galdalin.ringtonesen.data.network;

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
import org.galdalin.ringtonesen.data.entity.Keyword;
import org.galdalin.ringtonesen.data.listenter.KeywordsDataModelListenter;
import org.galdalin.ringtonesen.utils.AWUtils;

/**
 * 取关键字列表的DataModel
 */
public class KeywordsDataModel extends BaseDataModel implements BaseDataInterface {

    public ArrayList<Keyword> keywords;
    /**
     * May be null; every callback checks it first.
     */
    public KeywordsDataModelListenter listenter;

    public  KeywordsDataModel(KeywordsDataModelListenter listenter) {
        this.listenter = listenter;
        dataHandler = new KeywordsHandler();
    }

    /**
     * 取关键字列表
     */
    public void loadKeywords() {
        // Cancel the old request first. Building the new one then fires didLoadStart
        // synchronously, so the listener's start callback comes before any cached success
        // callback.
        this.cancel();
        ((KeywordsHandler)dataHandler).loadKeywordsForName(this);
        this.getRequestQueue().add(dataHandler.request);
        // The cache is consulted only while no list is held; once a list exists, later loads leave
        // updates to the server reply.
        if (keywords == null) {
            String cacheKeywords = DBJsonCacheManager.getDBJsonCacheManager().getJsonFromCache("default_keywords");
            if (cacheKeywords == null)
                cacheKeywords = AWUtils.getDefaultDataByName("default_keywords");
            JSONObject jsonObject = null;
            if (cacheKeywords != null) {
                try {
                    jsonObject = new JSONObject(cacheKeywords);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                this.parseKeywords(jsonObject);
            }
        }
    }

    /**
     * 解析取到的数据
     */
    private void parseKeywords(JSONObject jsonObject) {
        Gson gson = new Gson();
        JSONArray jsonArray = null;
        try {
            if (jsonObject != null && jsonObject.getInt("status") == 0) {

                if (jsonObject.get("data") instanceof JSONArray) {
                    jsonArray = jsonObject.getJSONArray("data");
                } else {
                    Logger.e("not array");
                }

                if (jsonArray != null && jsonArray.length() > 0) {
                    String jsonArrayString = jsonArray.toString();

                    if (jsonArrayString != null && !"".equalsIgnoreCase(jsonArrayString)) {
                        // The listener hears success only when a non-empty array was parsed. A
                        // non-zero status, a missing key or an empty array ends silently, with no
                        // fail callback.
                        this.keywords = gson.fromJson(jsonArrayString, new TypeToken<ArrayList<Keyword>>() {
                        }.getType());
                        if (listenter != null)
                            listenter.didLoadKeywordsSuccess(this, keywords);
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void didLoadStart(BaseNetworkHandler dataHandler) {
        if (listenter != null) {
            listenter.didLoadKeywordsStart(this);
        }
    }

    @Override
    public void didLoadSuccess(BaseNetworkHandler dataHandler, JSONObject jsonObject) {
        try {
            if (jsonObject != null && jsonObject.getInt("status") == 0) {
                this.parseKeywords(jsonObject);
                // Stored after parsing, so a later instance with no list starts from this reply.
                DBJsonCacheManager.getDBJsonCacheManager().cacheJson("default_keywords", jsonObject.toString(), true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void didLoadFail(BaseNetworkHandler dataHandler, VolleyError error) {
        // Only network errors reach here; JSON problems are printed, not reported.
        if (listenter != null)
            listenter.didLoadKeywordsFail(this, error);
    }
}
