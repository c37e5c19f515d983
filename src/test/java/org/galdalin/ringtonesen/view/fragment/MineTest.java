package org.galdalin.ringtonesen.view.fragment;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.galdalin.ringtonesen.AppTestBase;
import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.activity.ForwardPagesActivity;
import org.galdalin.ringtonesen.activity.MainActivity;
import org.galdalin.ringtonesen.activity.RingtonesBoxMainActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class MineTest extends AppTestBase {

    /** The phone's current sound of a type: a file the media player can open. */
    static void givenSound(int type, String path) {
        Context c = RuntimeEnvironment.getApplication();
        Uri uri = Uri.fromFile(new java.io.File(path));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(c, uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
        RingtoneManager.setActualDefaultRingtoneUri(c, type, uri);
    }

    /** Starts the app from the launcher and opens the Mine tab. */
    static MinePagesFragment openMine() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        RingtonesBoxMainActivity main = startNext(launcher, RingtonesBoxMainActivity.class);
        main.findViewById(R.id.tab_mine).performClick();
        idleFor(500);
        return (MinePagesFragment) main.getCurrentFragment();
    }

    static List<String> tabTitles(ViewPager pager) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
        }
        return titles;
    }

    static RecyclerView list(BasePageFragment page) {
        return (RecyclerView) page.getView().findViewById(R.id.recycler_view);
    }

    @Test
    public void currentSoundsShowAndChangeOpensRecommendedAndHistories() throws Exception {
        givenSound(RingtoneManager.TYPE_RINGTONE, "/system/media/audio/ringtones/Ring_Synth.ogg");
        givenSound(RingtoneManager.TYPE_NOTIFICATION, "/system/media/audio/notifications/Tweet.ogg");
        givenSound(RingtoneManager.TYPE_ALARM, "/system/media/audio/alarms/Oxygen.ogg");
        MinePagesFragment mine = openMine();

        assertEquals(Arrays.asList("Current", "Liked", "Shared", "Downloaded", "Played", "Call tones", "Message tones", "Alarm sounds", "Ringback tones"), tabTitles(mine.viewPager));
        RecyclerView current = list(mine.getCurrentPageFragment());
        System.out.println(rows(current));

        current.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.pageitem_current_ringtone_change_button).performClick();
        ForwardPagesActivity change = startNext(mine.getActivity(), ForwardPagesActivity.class);
        idleUntil(() -> server.received().stream().anyMatch(r -> r.contains("auto_weekly_sync")));
        idleFor(500);
        System.out.println(((TextView) change.findViewById(R.id.nav_title)).getText());
        ForwardPagesFragment pages = (ForwardPagesFragment) change.getSupportFragmentManager().findFragmentById(R.id.forward_pages_fragment);
        System.out.println(tabTitles(pages.viewPager));
        System.out.println(rows(list(pages.getCurrentPageFragment())));
        System.out.println(server.received());
    }
}
