/*
 * Callbacks from one RingtonePlayer for download completion, progress, start, stop, pause, resume
 * and completion. The error callback also passes the MediaPlayer with its what and extra codes.
 */
package org.galdalin.ringtonesen.listenter;

import android.media.MediaPlayer;

import org.galdalin.ringtonesen.manager.RingtonePlayer;

public interface RingtonePlayerListenter {
    public void didPlayerDownloadFinished(RingtonePlayer player);
    public void didPlayerProgress(RingtonePlayer player, float progress);
    public void didPlayerStart(RingtonePlayer player);
    public void didPlayerStop(RingtonePlayer player);
    public void didPlayerPause(RingtonePlayer player);
    public void didPlayerResume(RingtonePlayer player);
    public void didPlayerComplete(RingtonePlayer player);
    public void didPlayerError(RingtonePlayer player, MediaPlayer mp, int what, int extra);
}
