/*
 * Loads the category list for a name and sort order. A load queues a network request and returns
 * the held list, first filling it from the JSON cached under a fixed key when none is held. When
 * the server reply arrives, its list replaces the held one and the raw reply is written back to
 * that cache entry. Callers see the server list only through the return value of a later call.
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
import org.galdalin.ringtonesen.data.entity.Category;
import org.galdalin.ringtonesen.enums.CategoriesTypeEnum;

/**
 * 读取分类的DataModel
 */
public class CategoriesDataModel extends BaseDataModel implements BaseDataInterface{

    /**
     * Stays null until a cached or server reply with status 0 and a non-empty data array is
     * parsed; an empty or failed reply leaves the previous list in place.
     */
    public ArrayList<Category> categories;
    public boolean isLoading;


    public  CategoriesDataModel() {
        dataHandler = new CategoriesHandler();
    }


    /**
     * 根据关键字取分类列表
     */
    public ArrayList<Category> loadCategoriesForName(String name, String sort, CategoriesTypeEnum isVisibleType, boolean is_gen_html) {
        // Without this, an older request would still complete and overwrite the list through
        // didLoadSuccess.
        this.cancel();

        ((CategoriesHandler)dataHandler).loadCategoriesForName(name, sort, isVisibleType, this);
        RequestQueue queue = BaseDataModel.getRequestQueue();
        queue.add(dataHandler.request);
        // The cache key is the same for every name and sort, so this returns whatever list the
        // last successful load stored. With no cache entry, or JSON that cannot be read, the
        // method returns null.
        if (categories == null) {
            String cacheCategories = DBJsonCacheManager.getDBJsonCacheManager().getJsonFromCache("default_categories");
            JSONObject jsonObject = null;
            if (cacheCategories != null) {
                try {
                    jsonObject = new JSONObject(cacheCategories);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            this.parseCategories(jsonObject);
        }
        return categories;
    }

    /**
     * 解析数据
     */
    private void parseCategories(JSONObject jsonObject) {
        Gson gson = new Gson();
        JSONArray jsonArray = null;
        try {
            // Example: status 0 with a data array of one object sets the list. A non-zero status,
            // a missing status or data key (JSONException, caught), a non-array data value, or an
            // empty array leaves the list unchanged.
            if (jsonObject != null && jsonObject.getInt("status") == 0) {
                if (jsonObject.get("data") instanceof JSONArray) {
                    jsonArray = jsonObject.getJSONArray("data");
                }
                else
                    Logger.e("not array");

                if (jsonArray != null && jsonArray.length() > 0) {
                    String jsonArrayString = jsonArray.toString();

                    if (jsonArrayString != null && !"".equalsIgnoreCase(jsonArrayString)) {
                        this.categories = gson.fromJson(jsonArrayString, new TypeToken<ArrayList<Category>>() { }.getType());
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
                this.parseCategories(jsonObject);
                DBJsonCacheManager.getDBJsonCacheManager().cacheJson("default_categories", jsonObject.toString(), true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void didLoadFail(BaseNetworkHandler dataHandler, VolleyError error) {
    }
}
