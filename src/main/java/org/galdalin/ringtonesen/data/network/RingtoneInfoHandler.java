/*
 * Inserts the full name into the info proxy query, appends AWUtils.getAppParams and passes the
 * address to loadDataForUrl.
 */
package org.galdalin.ringtonesen.data.network;

import org.galdalin.ringtonesen.data.BaseDataInterface;
import org.galdalin.ringtonesen.utils.AWUtils;

public class RingtoneInfoHandler extends BaseNetworkHandler {

    public void getRingtoneInfo(String fullName, BaseDataInterface dataInterface) {
        String url = "http://api.service.example".concat(String.format("/proxy/crbt/info?fullname=%s&", fullName)) + AWUtils.getAppParams();
        loadDataForUrl(url, dataInterface);
    }
}
