/*
 * Builds the v2 pages address for a name, appends the AWUtils.getAppParams parameters after the
 * trailing ampersand, and hands it to loadDataForUrl.
 */
package org.galdalin.ringtonesen.data.network;

import org.galdalin.ringtonesen.data.BaseDataInterface;
import org.galdalin.ringtonesen.utils.AWUtils;

public class PagesHandler extends BaseNetworkHandler {

    public void loadPagesForName(String name, BaseDataInterface dataInterface) {
        String url = "http://api.service.example".concat(String.format("/v2/pages?name=%s&", name)) + AWUtils.getAppParams();
        loadDataForUrl(url, dataInterface);
    }
}
