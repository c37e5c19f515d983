package org.galdalin.ringtonesen.view.fragment;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.galdalin.ringtonesen.AppTestBase;
import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.activity.MainActivity;
import org.galdalin.ringtonesen.activity.RingtonesBoxMainActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class MineTest extends AppTestBase {

    static void dump(View v, String indent) {
        String text = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(indent + v.getClass().getSimpleName() + " " + id + text + (v.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }

    /** The phone's current sounds, as files the media player can open. */
    static void givenSound(int type, String path) {
        Context c = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("file://" + path);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(c, uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
        RingtoneManager.setActualDefaultRingtoneUri(c, type, uri);
    }

    @Test
    public void explore() throws Exception {
        givenSound(RingtoneManager.TYPE_RINGTONE, "/system/media/audio/ringtones/Ring_Synth.ogg");
        givenSound(RingtoneManager.TYPE_NOTIFICATION, "/system/media/audio/notifications/Tweet.ogg");
        givenSound(RingtoneManager.TYPE_ALARM, "/system/media/audio/alarms/Oxygen.ogg");
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        RingtonesBoxMainActivity main = startNext(launcher, RingtonesBoxMainActivity.class);
        main.findViewById(R.id.tab_mine).performClick();
        org.robolectric.shadows.ShadowLooper sl = org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper());
        for (int i = 0; i < 3000; i++) {
            sl.runOneTask();
            if (i > 2980) {
                java.lang.reflect.Field f = android.os.MessageQueue.class.getDeclaredField("mMessages");
                f.setAccessible(true);
                android.os.Message m = (android.os.Message) f.get(android.os.Looper.getMainLooper().getQueue());
                System.out.println("next " + m + " cb=" + m.getCallback());
            }
        }
        dump(main.findViewById(R.id.tab_mine_content_viewpager), "");
    }
}
