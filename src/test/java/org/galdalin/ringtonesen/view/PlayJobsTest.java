/*
 * Tests ringtone rows on the main list, cycle play and the full player, built on PlayerTestBase's
 * helpers and its main and list fields. Each test starts the app and plays a row through play. The
 * tests then check the row's icon and progress, the now-playing button, listen history and the
 * listen request, or click full-player controls and check which ringtone RingtonePlayerToolbar
 * holds. Tests that open the full player pause, stop and destroy its controller at the end.
 */
package org.galdalin.ringtonesen.view;

import android.graphics.drawable.AnimationDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.activity.RingtoneFullPlayerActivity;
import org.galdalin.ringtonesen.data.db.DBRingtonesManager;
import org.galdalin.ringtonesen.data.entity.Ringtone;
import org.galdalin.ringtonesen.data.entity.SuperPageItem;
import org.galdalin.ringtonesen.manager.RingtonePlayerManager;
import org.galdalin.ringtonesen.view.adapter.PageItemRecyclerViewAdapter;
import org.galdalin.ringtonesen.view.adapter.PageStyleRingtoneViewHolder.RingtoneViewHolder;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Playing a ringtone row, cycle play and the full player. */
public class PlayJobsTest extends PlayerTestBase {

    @Test
    public void tappingARowPlaysItWithProgressThenPausesAndResumes() throws Exception {
        startApp();
        int position = ringtonePosition(0);
        // play returns the view holder of the row it tapped, at that adapter position.
        RingtoneViewHolder row = play(position);
        // The toolbar singleton holds the current ringtone, which later steps check against.
        Ringtone ringtone = RingtonePlayerToolbar.getRingtonePlayerToolbar().getRingtone();
        ImageButton nowPlaying = (ImageButton) main.getCurrentFragment().getView().findViewById(R.id.nav_fullplayer);

        assertEquals(R.drawable.icon_pause, drawableOf(row.getStateImageView()));
        assertTrue(row.getProgressView().getProgress() > 0);
        assertTrue(nowPlaying.getDrawable() instanceof AnimationDrawable);
        // Playing a row records the ringtone in the ListenHistory table and sends a listen request
        // with its fullname.
        assertTrue(DBRingtonesManager.getDBRingtonesManager().isExist(DBRingtonesManager.ListenHistory, ringtone));
        awaitRequest("/apiv1/listen?ringtoneid=" + ringtone.getFullname());

        // Tapping the playing row again pauses it. After a short idle, the now-playing button
        // shows the first animation frame as a still image.
        row.getContentView().performClick();
        idleFor(10);
        assertTrue(RingtonePlayerManager.getRingtonePlayerManager().isPause());
        assertEquals(R.drawable.icon_play, drawableOf(row.getStateImageView()));
        assertEquals(R.drawable.playing_anim_1, drawableOf(nowPlaying));

        // A third tap resumes, and the pause icon and the animation come back.
        row.getContentView().performClick();
        idleFor(10);
        assertEquals(R.drawable.icon_pause, drawableOf(row.getStateImageView()));
        assertTrue(nowPlaying.getDrawable() instanceof AnimationDrawable);
    }

    @Test
    public void inCyclePlayTheNextRowPlaysWhenOneEndsAlsoWithThePlayingRowOffScreen() throws Exception {
        startApp();
        int position = ringtonePosition(0);
        play(position);
        // Scrolled on, the playing row is off screen, and the list's rows are no longer its
        // children of the same index.
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(position + 12, 0);
        idleFor(10);
        // The playing row's holder is gone, so the advance must not depend on finding that row on
        // screen.
        assertNull(list.findViewHolderForAdapterPosition(position));
        main.getCurrentFragment().getView().findViewById(R.id.nav_fullplayer).performClick();
        ActivityController<RingtoneFullPlayerActivity> full = open(main, RingtoneFullPlayerActivity.class);
        // One click from the default mode turns cycle play on, and the cycle tip is shown as a
        // toast.
        click(full.get(), R.id.fragment_fullplayer_cycle);
        assertEquals(main.getString(R.string.tip_cycle), ShadowToast.getTextOfLatestToast());
        // The full player is destroyed before the wait, so only the main list drives the advance.
        full.pause().stop().destroy();
        // The expected next ringtone is the adapter's item right after the playing one.
        Ringtone next = ((PageItemRecyclerViewAdapter) list.getAdapter()).getPageItems().get(position + 1).getRingtone();

        // Idles long enough for the playing sound to end; the wait below compares the toolbar's
        // ringtone with next by identity.
        idleFor(20000);
        idleUntil(() -> RingtonePlayerToolbar.getRingtonePlayerToolbar().getRingtone() == next);
        awaitRequest("/apiv1/listen?ringtoneid=" + next.getFullname());
    }

    @Test
    public void nextAfterTheSecondToLastRowOfAListWithoutFooterPlaysTheLastRow() throws Exception {
        startApp();
        // The Charts page ends with the rows of its top list, and nothing pages after them.
        main.findViewById(R.id.tab_essence).performClick();
        // Idles briefly so that the Charts page can open before its list is looked up.
        idleFor(10);
        // list is re-pointed to the Charts page's own recycler view.
        list = (RecyclerView) main.getCurrentFragment().getCurrentPageFragment().getView().findViewById(R.id.recycler_view);
        idleUntil(() -> rows(list).contains("Top 10 | View more"));
        List<SuperPageItem> rows = ((PageItemRecyclerViewAdapter) list.getAdapter()).getPageItems();
        // rows.size() - 2 is the second-to-last row, so next must land on the last row and not
        // wrap or stop.
        play(rows.size() - 2);
        main.getCurrentFragment().getView().findViewById(R.id.nav_fullplayer).performClick();
        ActivityController<RingtoneFullPlayerActivity> full = open(main, RingtoneFullPlayerActivity.class);
        click(full.get(), R.id.fragment_fullplayer_next);
        assertEquals(rows.get(rows.size() - 1).getRingtone(), RingtonePlayerToolbar.getRingtonePlayerToolbar().getRingtone());
        full.pause().stop().destroy();
    }

    @Test
    public void fullPlayerOpensOnceSomethingPlayedAndControlsPlayback() throws Exception {
        startApp();
        View nowPlaying = main.getCurrentFragment().getView().findViewById(R.id.nav_fullplayer);
        nowPlaying.performClick();
        // With nothing played yet, the button only shows a toast and starts no activity.
        assertEquals(main.getString(R.string.not_play_ringtone), ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());

        int position = ringtonePosition(0);
        play(position);
        List<SuperPageItem> rows = ((PageItemRecyclerViewAdapter) list.getAdapter()).getPageItems();
        nowPlaying.performClick();
        ActivityController<RingtoneFullPlayerActivity> controller = open(main, RingtoneFullPlayerActivity.class);
        RingtoneFullPlayerActivity full = controller.get();
        ViewPager pager = (ViewPager) full.findViewById(R.id.fragment_fullplayer_viewpager);
        assertEquals(main.getString(R.string.ringtone_info), pager.getAdapter().getPageTitle(0));
        assertEquals(main.getString(R.string.ringtone_list), pager.getAdapter().getPageTitle(1));
        assertEquals(rows.get(position).getRingtone().getName(), ((TextView) full.findViewById(R.id.view_fullplayer_title)).getText().toString());
        RecyclerView playlist = (RecyclerView) pager.getChildAt(1).findViewById(R.id.recycler_view);
        // The playlist page shows one item more than the ringtones of the playing row's page item.
        assertEquals(rows.get(position).getPageItem().getRingtones().size() + 1, playlist.getAdapter().getItemCount());

        Button playAndPause = (Button) full.findViewById(R.id.fragment_fullplayer_playandpause);
        click(full, R.id.fragment_fullplayer_playandpause);
        // The top compound drawable, at index 1, shows the play icon while paused and the pause
        // icon while playing.
        assertEquals(R.drawable.icon_fullplayer_play, Shadows.shadowOf(playAndPause.getCompoundDrawables()[1]).getCreatedFromResId());
        click(full, R.id.fragment_fullplayer_playandpause);
        assertEquals(R.drawable.icon_fullplayer_pause, Shadows.shadowOf(playAndPause.getCompoundDrawables()[1]).getCreatedFromResId());

        // Next moves to the following row, and previous returns to the first one.
        click(full, R.id.fragment_fullplayer_next);
        assertEquals(rows.get(position + 1).getRingtone(), RingtonePlayerToolbar.getRingtonePlayerToolbar().getRingtone());
        click(full, R.id.fragment_fullplayer_previous);
        assertEquals(rows.get(position).getRingtone(), RingtonePlayerToolbar.getRingtonePlayerToolbar().getRingtone());

        ImageButton cycle = (ImageButton) full.findViewById(R.id.fragment_fullplayer_cycle);
        // Each click toggles the mode: first cycle, then single, with the single tip shown as a
        // toast.
        click(full, R.id.fragment_fullplayer_cycle);
        assertEquals(R.drawable.icon_fullplayer_cycle, drawableOf(cycle));
        click(full, R.id.fragment_fullplayer_cycle);
        assertEquals(R.drawable.icon_fullplayer_single, drawableOf(cycle));
        assertEquals(main.getString(R.string.tip_single), ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }
}
