/*
 * Callback contract for a PageItemsDataModel load: start, success with the PageItem list, failure
 * with the VolleyError, and finished. Each callback receives the calling model, so one listener
 * can tell several models apart.
 */
package org.galdalin.ringtonesen.data.listenter;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.galdalin.ringtonesen.data.entity.PageItem;
import org.galdalin.ringtonesen.data.network.PageItemsDataModel;

public interface PageItemsDataModelListenter {
    public void didPageItemsLoadStart(PageItemsDataModel model);
    public void didPageItemsLoadSuccess(PageItemsDataModel model,
                                          ArrayList<PageItem> pageItems);
    public void didPageItemsLoadFail(PageItemsDataModel model, VolleyError error);
    public void didPageItemsLoadFinished(PageItemsDataModel model);
}
