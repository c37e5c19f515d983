/*
 * Loads the sections of a named page and hands them to a PageItemsDataModelListenter. The server
 * reply is parsed on a background thread. So is the cached or bundled default JSON, when a cache
 * name is given and no items are held yet. A lock and a flag let a server parse replace a cached
 * one but never the reverse. After each parse that keeps its result, the listener is called on the
 * main thread, and a successful server reply is written to the cache in the background.
 */
package org.galdalin.ringtonesen.data.network;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.arasthel.asyncjob.AsyncJob;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.galdalin.ringtonesen.data.BaseDataInterface;
import org.galdalin.ringtonesen.data.db.DBJsonCacheManager;
import org.galdalin.ringtonesen.data.entity.PageItem;
import org.galdalin.ringtonesen.data.listenter.PageItemsDataModelListenter;
import org.galdalin.ringtonesen.utils.AWUtils;

/**
 * 解析DataHandler取到的数据，获得PageItem
 */
public class PageItemsDataModel extends BaseDataModel implements BaseDataInterface {
    /**
     * Set only by loadPageForName calls with a non-null name. A later call with null keeps the old
     * name, so didLoadSuccess still caches under it.
     */
    private String cacheFileName;
    public ArrayList<PageItem> pageItems;
    /**
     * Guarded by the instance lock; once true it stays true for the life of the instance, so every
     * later cached parse is discarded.
     */
    private boolean isServerPageParsed = false;
    public PageItemsDataModelListenter listenter;

    public  PageItemsDataModel(PageItemsDataModelListenter listenter) {
        dataHandler = new PageHandler();
        this.listenter = listenter;
    }

    /**
     * 通过页面名称取Handler取到data
     * @param cacheFileName 如果需要缓存，cacheFileName 为数据保存的文件名
     */
    public void loadPageForName(String pageName, String cacheFileName) {
        // The request is queued before any cached data is parsed. The background parse and the
        // network reply can finish in either order; a cached page parsed after the server's is
        // dropped, so the server's stays.
        this.cancel();
        ((PageHandler)dataHandler).loadPageForName(pageName, this);
        RequestQueue queue = BaseDataModel.getRequestQueue();
        queue.add(dataHandler.request);

        // With a null cache name no cache is read, and nothing is written on success unless an
        // earlier call set a name.
        if (cacheFileName != null) {
            this.cacheFileName = cacheFileName;
            // The cache is only read while no items are held; a JSON string that cannot be read is
            // passed on as null, which parsePageItem ignores.
            if (pageItems == null) {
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
                    this.parsePageItem(jsonObject, true);
                }

            }
        }
    }

    /**
     * 解析PageItem
     */
    private void parsePageItem(final JSONObject jsonObject, final boolean isCache) {
        AsyncJob.doInBackground(new AsyncJob.OnBackgroundJob() {
            @Override
            public void doOnBackground() {
                try {
                    if (jsonObject != null && jsonObject.getInt("status") == 0) {

                        Gson gson = new GsonBuilder()
                                .registerTypeAdapter(PageItem.class, new PageItemDeserializer()).create();
                        // Expected shape: status 0 and an object under data that holds the item
                        // array under its own data key. A missing or non-object outer data value
                        // throws JSONException, and that parse is dropped.
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = null;
                        if (dataObject != null) {
                            if (dataObject.get("data") instanceof JSONArray) {
                                jsonArray = dataObject.getJSONArray("data");
                            } else {
                                Logger.e("not array");
                            }
                        }


                        if (jsonArray != null && jsonArray.length() > 0) {
                            String jsonArrayString = jsonArray.toString();

                            if (jsonArrayString != null && !"".equalsIgnoreCase(jsonArrayString)) {
                                synchronized (PageItemsDataModel.this) {
                                    // Example: a cached parse that finishes after the server's
                                    // sees isCache true with the flag set, and returns without
                                    // touching pageItems or the listener. A server parse that
                                    // reaches here sets the flag.
                                    if (isCache && isServerPageParsed) return;
                                    isServerPageParsed = isServerPageParsed || !isCache;
                                    PageItemsDataModel.this.pageItems = gson.fromJson(jsonArrayString, new TypeToken<ArrayList<PageItem>>() {
                                    }.getType());
                                }
                                if (PageItemsDataModel.this.listenter != null) {
                                    AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                                        @Override
                                        public void doInUIThread() {
                                            // The list is read when this runs on the main thread,
                                            // so it passes whichever result is current then.
                                            PageItemsDataModel.this.listenter.didPageItemsLoadSuccess(PageItemsDataModel.this, PageItemsDataModel.this.pageItems);
                                        }
                                    });

                                }

                            }

                        }
                    }
                } catch (JSONException | RuntimeException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void didLoadStart(BaseNetworkHandler dataHandler) {
        if (PageItemsDataModel.this.listenter != null) {
            PageItemsDataModel.this.listenter.didPageItemsLoadStart(PageItemsDataModel.this);
        }
    }

    @Override
    public void didLoadSuccess(BaseNetworkHandler dataHandler, final JSONObject jsonObject) {
        try {
            if (jsonObject != null && jsonObject.getInt("status") == 0) {
                // Parsing returns at once and runs in the background, so the cache write below may
                // finish before or after the items are set.
                this.parsePageItem(jsonObject, false);
                if (this.cacheFileName != null) {
                    AsyncJob.doInBackground(new AsyncJob.OnBackgroundJob() {
                        @Override
                        public void doOnBackground() {
                            // The whole reply, status included, is stored, which is the same shape
                            // loadPageForName parses back.
                            DBJsonCacheManager.getDBJsonCacheManager().cacheJson(PageItemsDataModel.this.cacheFileName, jsonObject.toString(), true);
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void didLoadFail(BaseNetworkHandler dataHandler, VolleyError error) {
        if (PageItemsDataModel.this.listenter != null) {
            PageItemsDataModel.this.listenter.didPageItemsLoadFail(PageItemsDataModel.this, error);
        }

    }
}
