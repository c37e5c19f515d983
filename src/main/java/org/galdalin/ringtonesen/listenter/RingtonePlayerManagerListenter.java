/*
 * The same lifecycle callbacks as the player listener, keyed on a RingtonePlayerManager instead;
 * it has no error callback.
 */
package org.galdalin.ringtonesen.listenter;

import org.galdalin.ringtonesen.manager.RingtonePlayerManager;

public interface RingtonePlayerManagerListenter {
    public void didPlayerDownloadFinished(RingtonePlayerManager playerManager);
    public void didPlayerProgress(RingtonePlayerManager playerManager, float progress);
    public void didPlayerStart(RingtonePlayerManager playerManager);
    public void didPlayerStop(RingtonePlayerManager playerManager);
    public void didPlayerPause(RingtonePlayerManager playerManager);
    public void didPlayerResume(RingtonePlayerManager playerManager);
    public void didPlayerComplete(RingtonePlayerManager playerManager);
}
