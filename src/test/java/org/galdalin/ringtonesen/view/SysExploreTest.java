package org.galdalin.ringtonesen.view;

import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;

import org.galdalin.ringtonesen.AppTestBase;
import org.galdalin.ringtonesen.RingtonesBoxApplication;
import org.galdalin.ringtonesen.manager.SystemRingtoneManager;
import org.junit.Test;

public class SysExploreTest extends AppTestBase {
    @Test
    public void explore() throws Exception {
        try {
            android.media.Ringtone r = SystemRingtoneManager.getDefaultRingtone(RingtoneManager.TYPE_RINGTONE);
            System.out.println("default none: " + r);
            System.out.println("title: " + r.getTitle(RingtonesBoxApplication.getInstance()));
        } catch (Throwable t) { t.printStackTrace(System.out); }
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        Settings.System.putString(RingtonesBoxApplication.getInstance().getContentResolver(), Settings.System.RINGTONE, "content://media/internal/audio/media/7");
        try {
            android.media.Ringtone r = SystemRingtoneManager.getDefaultRingtone(RingtoneManager.TYPE_RINGTONE);
            System.out.println("default set: " + r);
            System.out.println("title: " + r.getTitle(RingtonesBoxApplication.getInstance()));
        } catch (Throwable t) { t.printStackTrace(System.out); }
        try {
            java.io.File f = new java.io.File(RingtonesBoxApplication.getInstance().getCacheDir(), "x.mp3");
            f.createNewFile();
            SystemRingtoneManager.getSystemRingtoneManager().setVoice(f.getPath(), 1);
            System.out.println("after: " + Settings.System.getString(RingtonesBoxApplication.getInstance().getContentResolver(), Settings.System.NOTIFICATION_SOUND));
            System.out.println("ins: " + org.robolectric.Shadows.shadowOf(RingtonesBoxApplication.getInstance().getContentResolver()).getInsertStatements().size());
        } catch (Throwable t) { t.printStackTrace(System.out); }
    }
}
