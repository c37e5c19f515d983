/*
 * Builds the page URL from a page name and the shared app parameters, then starts the base GET
 * load.
 */
package org.galdalin.ringtonesen.data.network;

import org.galdalin.ringtonesen.data.BaseDataInterface;
import org.galdalin.ringtonesen.utils.AWUtils;

/**
 * 根据页面名称读取page的DataHandler
 */
public class PageHandler extends BaseNetworkHandler {
    public void loadPageForName(String pageName, BaseDataInterface listener) {
        String url = "http://api.ringtones.example";
        // The name is inserted as given, without URL encoding.
        url += String.format("/v2/page?name=%s&", pageName);
        url += AWUtils.getAppParams();
        this.loadDataForUrl(url, listener);
    }
}
