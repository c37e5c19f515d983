/*
 * Builds the two ringtone list requests, a named list and a keyword search, as v2 GET addresses.
 * Each is passed to loadDataForUrl with the AWUtils.getAppCryptogramParams parameters appended.
 */
package org.galdalin.ringtonesen.data.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.galdalin.ringtonesen.data.BaseDataInterface;
import org.galdalin.ringtonesen.utils.AWUtils;

public class RingtonesHandler extends BaseNetworkHandler {

    public void loadRingtonesForName(String name, String flag, String sort, int page, int limit, long after, BaseDataInterface dataInterface) {
        String url;
        try {
            // Example: name "top hits", flag "", sort "new", page 1, limit 25 and after 0 give
            // /v2/ringtones?name=top+hits&flag=&sort=new&page=1&limit=25&after=0&. Text values are
            // encoded and numbers are written with %d.
            url = "http://api.service.example".concat(String.format("/v2/ringtones?name=%s&flag=%s&sort=%s&page=%d&limit=%d&after=%d&",
                    URLEncoder.encode(name, "UTF-8"),
                    URLEncoder.encode(flag, "UTF-8"),
                    URLEncoder.encode(sort, "UTF-8"),
                    page, limit, after));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            url = "http://api.service.example";
        }
        // The app parameters are appended outside the try, so the fallback base address gets them
        // too.
        loadDataForUrl(url + AWUtils.getAppCryptogramParams(), dataInterface);
    }

    public void loadRingtonesForKeyword(String keyword, int page, int limit, long after, boolean isKeyword, BaseDataInterface dataInterface) {
        String url;
        try {
            url = "http://api.service.example".concat(String.format("/v2/search?q=%s&page=%d&limit=%d&after=%d&iw=%d&",
                    URLEncoder.encode(keyword, "UTF-8"),
                    page, limit, after, isKeyword ? 1 : 0));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            url = "http://api.service.example";
        }
        loadDataForUrl(url + AWUtils.getAppCryptogramParams(), dataInterface);
    }
}
