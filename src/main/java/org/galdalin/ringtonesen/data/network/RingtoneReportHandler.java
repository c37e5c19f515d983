/*
 * Sends a ringtone report as a POST. The address holds only the report path and the app
 * parameters, while the ringtone id, reason id, reason text and email travel as form parameters
 * through postDataForUrl.
 */
package org.galdalin.ringtonesen.data.network;

import java.util.HashMap;
import java.util.Map;

import org.galdalin.ringtonesen.data.BaseDataInterface;
import org.galdalin.ringtonesen.utils.AWUtils;

public class RingtoneReportHandler extends BaseNetworkHandler {
    public void reportRingtone(String ringtoneId, String reasonId, String reason, String email, BaseDataInterface dataInterface) {
        String url = "http://api.service.example".concat(String.format("/apiv1/report?")) + AWUtils.getAppParams();
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("ringtoneid", ringtoneId);
        parameters.put("reasonid", reasonId);
        parameters.put("reason", reason);
        parameters.put("email", email);
        postDataForUrl(url, parameters, dataInterface);
    }
}
