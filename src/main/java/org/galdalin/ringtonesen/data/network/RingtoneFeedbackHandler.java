/*
 * Builds the four feedback requests (listen, favourite, share and set) as GET addresses under
 * apiv1 carrying the ringtone id and a flag, and passes each to loadDataForUrl. Each method first
 * records its kind in feedbackType, so a callback that receives this handler can tell which
 * request it belongs to. Because one handler is reused, that field reflects only the most recent
 * call. Only the flag is URL-encoded; the id, action and type go in as given.
 */
package org.galdalin.ringtonesen.data.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.galdalin.ringtonesen.data.BaseDataInterface;
import org.galdalin.ringtonesen.utils.AWUtils;

public class RingtoneFeedbackHandler extends BaseNetworkHandler {

    public static final int LISTEN = 0;
    public static final int FAVORITE = 1;
    public static final int SHARE = 2;
    public static final int SET = 3;
    public int feedbackType;

    public void feedbackListen(String ringtoneId, String flag, BaseDataInterface dataInterface) {
        feedbackType = LISTEN;
        String url;
        try {
            // Example: ringtoneId 42 and flag "a b" give /apiv1/listen?ringtoneid=42&flag=a+b&
            // followed by the app parameters; the trailing ampersand lets those parameters join
            // the query.
            url = "http://api.service.example"
                    + String.format("/apiv1/listen?ringtoneid=%s&flag=%s&", ringtoneId, URLEncoder.encode(flag, "UTF-8"))
                    + AWUtils.getAppParams();
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run; if it did, the request would go to the bare base address with no path or
            // parameters.
            e.printStackTrace();
            url = "http://api.service.example";
        }
        loadDataForUrl(url, dataInterface);
    }

    public void feedbackFavorite(String ringtoneId, String flag, String action, BaseDataInterface dataInterface) {
        feedbackType = FAVORITE;
        String url;
        try {
            url = "http://api.service.example"
                    + String.format("/apiv1/favourite?ringtoneid=%s&flag=%s&action=%s&", ringtoneId, URLEncoder.encode(flag, "UTF-8"), action)
                    + AWUtils.getAppParams();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            url = "http://api.service.example";
        }
        loadDataForUrl(url, dataInterface);
    }

    public void feedbackShare(String ringtoneId, String flag, BaseDataInterface dataInterface) {
        feedbackType = SHARE;
        String url;
        try {
            url = "http://api.service.example"
                    + String.format("/apiv1/share?ringtoneid=%s&flag=%s&", ringtoneId, URLEncoder.encode(flag, "UTF-8"))
                    + AWUtils.getAppParams();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            url = "http://api.service.example";
        }
        loadDataForUrl(url, dataInterface);
    }

    public void feedbackSet(String ringtoneId, String flag, String type, BaseDataInterface dataInterface) {
        feedbackType = SET;
        String url;
        try {
            url = "http://api.service.example"
                    + String.format("/apiv1/sync?ringtoneid=%s&flag=%s&type=%s&", ringtoneId, URLEncoder.encode(flag, "UTF-8"), type)
                    + AWUtils.getAppParams();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            url = "http://api.service.example";
        }
        loadDataForUrl(url, dataInterface);
    }
}
