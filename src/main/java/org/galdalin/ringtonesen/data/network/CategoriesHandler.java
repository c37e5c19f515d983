/*
 * Builds the categories query URL from the encoded name and sort, the visibility type's index and
 * the shared app parameters, then starts the base GET load.
 */
package org.galdalin.ringtonesen.data.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.galdalin.ringtonesen.data.BaseDataInterface;
import org.galdalin.ringtonesen.enums.CategoriesTypeEnum;
import org.galdalin.ringtonesen.utils.AWUtils;

/**
 * 读取分类的DataHandler
 */
public class CategoriesHandler extends BaseNetworkHandler {
    public void loadCategoriesForName(String name, String sort, CategoriesTypeEnum isVisibleType, BaseDataInterface listener) {
        String url = "http://api.ringtones.example";
        try {
            // URLEncoder uses form encoding, so a name of "pop rock" becomes pop+rock; name and
            // sort must be non-null or encode throws.
            url += String.format("/v2/categories?name=%s&sort=%s&isvisible=%d&", URLEncoder.encode(name, "UTF-8"), URLEncoder.encode(sort, "UTF-8"), isVisibleType.getIndex());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        url += AWUtils.getAppParams();
        this.loadDataForUrl(url, listener);
    }
}
