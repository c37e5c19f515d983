package org.galdalin.ringtonesen.view.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import org.galdalin.ringtonesen.activity.WebViewActivity;
import org.galdalin.ringtonesen.data.db.DBRingtonesManager;
import org.galdalin.ringtonesen.data.entity.Ringtone;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MineTest extends AppTestBase {

    /** The phone's current sound of a type: a file the media player can open. */
    static void givenSound(int type, File file) {
        Context context = RuntimeEnvironment.getApplication();
        Uri uri = Uri.fromFile(file);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
        RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
    }

    static void givenSystemSounds() {
        givenSound(RingtoneManager.TYPE_RINGTONE, new File("/system/media/audio/ringtones/Ring_Synth.ogg"));
        givenSound(RingtoneManager.TYPE_NOTIFICATION, new File("/system/media/audio/notifications/Tweet.ogg"));
        givenSound(RingtoneManager.TYPE_ALARM, new File("/system/media/audio/alarms/Oxygen.ogg"));
    }

    static Ringtone ringtone(int fullname, String name, String description) {
        Ringtone ringtone = new Ringtone();
        ringtone.setFullname(fullname);
        ringtone.setName(name);
        ringtone.setDescription(description);
        ringtone.setDuration(20);
        ringtone.setHot(1000);
        ringtone.setIsCrbt(0);
        ringtone.setCreatedUtc((int) (System.currentTimeMillis() / 1000));
        ringtone.setUrl("http://audio.ringtones.example/" + fullname + ".wav");
        return ringtone;
    }

    /**
     * Starts the app from the launcher and opens the Mine tab, once the home page has loaded and
     * its pull-to-refresh header has closed again.
     */
    static MinePagesFragment openMine() throws Exception {
        RingtonesBoxMainActivity main = startNext(Robolectric.buildActivity(MainActivity.class).setup().get(), RingtonesBoxMainActivity.class);
        RecyclerView home = list(main.getCurrentFragment());
        idleUntil(() -> rows(home).size() > 2);
        idleFor(2000);
        main.findViewById(R.id.tab_mine).performClick();
        idleFor(100);
        return (MinePagesFragment) main.getCurrentFragment();
    }

    /** Opens the settings screen from the Mine tab's top-left button. */
    static FixedSettingPageFragment openSettings(MinePagesFragment mine) {
        mine.getView().findViewById(R.id.nav_setting).performClick();
        ForwardPagesActivity settings = startNext(mine.getActivity(), ForwardPagesActivity.class);
        idleFor(100);
        return (FixedSettingPageFragment) pagesOf(settings).getCurrentPageFragment();
    }

    static ForwardPagesFragment pagesOf(ForwardPagesActivity activity) {
        return (ForwardPagesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.forward_pages_fragment);
    }

    static RecyclerView list(BasePagesFragment pages) {
        return list(pages.getCurrentPageFragment());
    }

    static RecyclerView list(BasePageFragment page) {
        return (RecyclerView) page.getView().findViewById(R.id.recycler_view);
    }

    static List<String> tabTitles(ViewPager pager) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
        }
        return titles;
    }

    /** Taps the settings row whose title is given. */
    static void tapSetting(FixedSettingPageFragment settings, String title) {
        List<String> rows = rows(list(settings));
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).startsWith(title)) {
                clickRow(list(settings), i);
                idleFor(10);
                return;
            }
        }
        throw new AssertionError("no row " + title + " in " + rows);
    }

    @Test
    public void currentSoundsShowAndChangeOpensRecommendedAndHistories() throws Exception {
        givenSystemSounds();
        MinePagesFragment mine = openMine();

        assertEquals(Arrays.asList("Current", "Liked", "Shared", "Downloaded", "Played", "Call tones", "Message tones", "Alarm sounds", "Ringback tones"), tabTitles(mine.viewPager));
        RecyclerView current = list(mine);
        assertEquals(Arrays.asList("Call ringtone", "Ring_Synth | Set as", "Message tone", "Tweet | Set as", "Alarm sound", "Oxygen | Set as"), rows(current));

        current.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.pageitem_current_ringtone_change_button).performClick();
        ForwardPagesActivity change = startNext(mine.getActivity(), ForwardPagesActivity.class);
        assertEquals("Change message tone", ((TextView) change.findViewById(R.id.nav_title)).getText().toString());
        ForwardPagesFragment pages = pagesOf(change);
        assertEquals(Arrays.asList("Recommended", "Liked", "Shared", "Downloaded", "Played", "Call tones", "Message tones", "Alarm sounds"), tabTitles(pages.viewPager));
        // The recommended list comes from the server, hottest first, a page of 25 at a time.
        idleUntil(() -> rows(list(pages)).size() > 1);
        List<String> recommended = rows(list(pages));
        assertEquals(26, recommended.size());
        assertTrue(recommended.get(0).startsWith("Bass Drop | · Sub Zero"));
    }

    @Test
    public void historyListsShowTheirOwnRingtonesNewestFirstPageByPage() throws Exception {
        DBRingtonesManager db = DBRingtonesManager.getDBRingtonesManager();
        db.removeAll(DBRingtonesManager.LikeHistory);
        db.removeAll(DBRingtonesManager.ShareHistory);
        for (int i = 1; i <= 30; i++) {
            db.addHistory(DBRingtonesManager.LikeHistory, ringtone(i, "Liked " + i, null));
        }
        db.addHistory(DBRingtonesManager.ShareHistory, ringtone(100, "Shared one", null));
        givenSystemSounds();
        MinePagesFragment mine = openMine();

        mine.viewPager.setCurrentItem(1);
        RecyclerView liked = list(mine);
        idleUntil(() -> rows(liked).size() > 0);
        List<String> rows = rows(liked);
        assertEquals(26, rows.size());
        assertTrue(rows.get(0).startsWith("Liked 30"));
        assertTrue(rows.get(24).startsWith("Liked 6"));
        assertEquals("Loading", rows.get(25));
        // Scrolling to the end loads the next page from the database, the last one.
        liked.scrollToPosition(25);
        liked.scrollBy(0, 10);
        idleUntil(() -> rows(liked).size() > 26);
        rows = rows(liked);
        assertEquals(31, rows.size());
        assertTrue(rows.get(29).startsWith("Liked 1"));
        assertEquals("No more ringtones", rows.get(30));

        mine.viewPager.setCurrentItem(2);
        RecyclerView shared = list(mine);
        idleUntil(() -> rows(shared).size() > 0);
        rows = rows(shared);
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).startsWith("Shared one"));
    }
}
