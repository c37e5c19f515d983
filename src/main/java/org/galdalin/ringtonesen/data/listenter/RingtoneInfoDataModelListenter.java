/*
 * Callback contract for a RingtoneInfoDataModel load: start, success carrying a single
 * RingtoneInfo, failure with the VolleyError, and finished. Each callback receives the calling
 * model, so one listener can serve several models.
 */
package org.galdalin.ringtonesen.data.listenter;

import com.android.volley.VolleyError;

import org.galdalin.ringtonesen.data.entity.RingtoneInfo;
import org.galdalin.ringtonesen.data.network.RingtoneInfoDataModel;

public interface RingtoneInfoDataModelListenter {
    public void didLoadRingtoneInfoStart(RingtoneInfoDataModel model);
    public void didLoadRingtoneInfoSuccess(RingtoneInfoDataModel model,
                                          RingtoneInfo ringtoneInfo);
    public void didLoadRingtoneInfoFail(RingtoneInfoDataModel model, VolleyError error);
    public void didLoadRingtoneInfoFinished(RingtoneInfoDataModel model);
}
