/*
 * Callback contract for a KeywordsDataModel load: start, success with the parsed Keyword list,
 * failure with the VolleyError, and finished. Each callback passes the model, so one listener can
 * serve several models.
 */
package org.galdalin.ringtonesen.data.listenter;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.galdalin.ringtonesen.data.entity.Keyword;
import org.galdalin.ringtonesen.data.network.KeywordsDataModel;

public interface KeywordsDataModelListenter {
    public void didLoadKeywordsStart(KeywordsDataModel model);
    public void didLoadKeywordsSuccess(KeywordsDataModel model,
                                         ArrayList<Keyword> keywords);
    public void didLoadKeywordsFail(KeywordsDataModel model, VolleyError error);
    public void didLoadKeywordsFinished(KeywordsDataModel model);
}
