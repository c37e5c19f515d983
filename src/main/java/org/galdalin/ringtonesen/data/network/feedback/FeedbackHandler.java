/*
 * Builds feedback request URLs and passes each one to the inherited loadDataForUrl along with the
 * caller's callback. Two of the methods format a URL from a server base, integer codes, an id and
 * AWUtils.getAppParams(). The third fills the placeholders in a URL template that the caller
 * supplies.
 */
package org.galdalin.ringtonesen.data.network.feedback;

import org.galdalin.ringtonesen.data.BaseDataInterface;
import org.galdalin.ringtonesen.data.network.BaseNetworkHandler;
import org.galdalin.ringtonesen.utils.AWUtils;

public class FeedbackHandler extends BaseNetworkHandler {

    public void feedbackPush(int op, String fullName, String server, BaseDataInterface dataInterface) {
        // For example, server S, op 2 and name N give S/apiv1/feedback?fullname=N&op=2& followed
        // by the app params.
        String urlString = String.format("%s/apiv1/feedback?fullname=%s&op=%d&%s", server, fullName, op, AWUtils.getAppParams());
        this.loadDataForUrl(urlString, dataInterface);
    }

    public void feedbackSmartLinkToServer(int type, int op, String smartID, String server, BaseDataInterface dataInterface) {
        String urlString = String.format("%s/feedback?id=%s&type=%d&op=%d&%s", server, smartID, type, op, AWUtils.getAppParams());
        this.loadDataForUrl(urlString, dataInterface);
    }

    public void feedbackSmartLinkkMonitor(String urlString, int op, String smartID, BaseDataInterface dataInterface) {
        // Fill the placeholders of the monitor url template
        String url = urlString.replace("_IDA_", AWUtils.getDeviceID()).replace("_MAC_", "").replace("_OP_", String.valueOf(op)).replace("_ID_", smartID).replace("_DEVICEINFO_", AWUtils.getAppParams());
        this.loadDataForUrl(url, dataInterface);
    }
}
