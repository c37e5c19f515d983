/*
 * Builds the keywords URL, a fixed path followed by the shared app parameters, and starts the base
 * GET load for the given listener.
 */
package org.galdalin.ringtonesen.data.network;

import org.galdalin.ringtonesen.data.BaseDataInterface;
import org.galdalin.ringtonesen.utils.AWUtils;

public class KeywordsHandler extends BaseNetworkHandler {
    public void loadKeywordsForName(BaseDataInterface listener) {
        String url = "http://api.ringtones.example";
        url += String.format("/v2/keywords?");
        url += AWUtils.getAppParams();
        this.loadDataForUrl(url, listener);
    }
}
