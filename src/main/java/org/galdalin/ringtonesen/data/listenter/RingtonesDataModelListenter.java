/*
 * Callback contract for a RingtonesDataModel load: start, success carrying two separate lists
 * (ringtones and recommendRingtones), failure with the VolleyError, and finished. Each callback
 * passes the calling model to the listener.
 */
package org.galdalin.ringtonesen.data.listenter;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.galdalin.ringtonesen.data.entity.Ringtone;
import org.galdalin.ringtonesen.data.network.RingtonesDataModel;

public interface RingtonesDataModelListenter {
    public void didLoadRingtonesStart(RingtonesDataModel model);
    public void didLoadRingtonesSuccess(RingtonesDataModel model,ArrayList<Ringtone> ringtones,ArrayList<Ringtone> recommendRingtones);
    public void didLoadRingtonesFail(RingtonesDataModel model, VolleyError error);
    public void didLoadRingtonesFinished(RingtonesDataModel model);
}
