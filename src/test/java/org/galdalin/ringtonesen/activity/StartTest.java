/*
 * The launch path and the main screen are exercised, starting from the manifest's launcher intent.
 * launch() starts MainActivity, which finishes itself, and AppTestBase's startNext follows the
 * intent it started. homeRows waits until the Home page's server sections are in, then reads its
 * rows as " | "-joined strings. AddressBook is an in-memory contacts provider that records each
 * cursor it returns, so a test can check they were closed. One test rewrites AWConfig's private
 * state through the base class's config and setConfig helpers, and puts it back in a finally
 * block.
 */
package org.galdalin.ringtonesen.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.Button;

import org.galdalin.ringtonesen.AppTestBase;
import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.RingtonesBoxApplication;
import org.galdalin.ringtonesen.manager.RingtonePlayerManager;
import org.galdalin.ringtonesen.service.AWConfig;
import org.galdalin.ringtonesen.view.Device;
import org.galdalin.ringtonesen.view.fragment.BasePagesFragment;
import org.galdalin.ringtonesen.view.fragment.CategoriesPagesFragment;
import org.galdalin.ringtonesen.view.fragment.HomePagesFragment;
import org.galdalin.ringtonesen.view.fragment.SearchFragment;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The start and the main screen. */
public class StartTest extends AppTestBase {

    /**
     * The assert pins the manifest's launcher activity to MainActivity; setup() then runs it
     * through create, start and resume.
     */
    static MainActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /** The rows of the Home tab's first page, once the server's sections and the paged list are in. */
    static List<String> homeRows(RingtonesBoxMainActivity main) throws Exception {
        // This reads the current page of whichever tab fragment is current, so callers must be on
        // the Home tab.
        RecyclerView list = (RecyclerView) main.getCurrentFragment().getCurrentPageFragment().getView().findViewById(R.id.recycler_view);
        // Rows are read only after the "Hot this week" section has loaded, because the server's
        // sections arrive after the bundled ones.
        idleUntil(() -> loaded(list, "Hot this week"));
        return rows(list);
    }

    /** An address book of one contact with a phone and an e-mail, keeping the cursors it hands out. */
    public static class AddressBook extends Device.BaseProvider {
        /**
         * The list is static because Robolectric creates the provider instance itself; the test
         * reads the cursors here after the app has queried.
         */
        static final List<Cursor> handedOut = new ArrayList<Cursor>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Every query, whatever its uri or projection, returns a new one-row cursor with the
            // same columns, so the single contact answers every lookup.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "display_name", "custom_ringtone", "data1"});
            cursor.addRow(new Object[]{1, "Ann", null, "5550100"});
            handedOut.add(cursor);
            return cursor;
        }
    }

    @Test
    public void readingAllContactsClosesEveryCursor() {
        // Registering the provider under ContactsContract.AUTHORITY routes the app's contact
        // queries through the ContentResolver to AddressBook.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        RingtonesBoxApplication.getInstance().testReadAllContacts(RuntimeEnvironment.getApplication());
        // Exactly three cursors are handed out for the one contact, and each of them must be
        // closed by the time the read returns.
        assertEquals(3, AddressBook.handedOut.size());
        for (Cursor cursor : AddressBook.handedOut) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void launcherOpensMainScreenWithHomePagesAndSectionsFromServer() throws Exception {
        MainActivity launcher = launch();
        // The launcher screen finishes itself at once; startNext then starts the activity it asked
        // for and checks its type.
        assertTrue(launcher.isFinishing());
        RingtonesBoxMainActivity main = startNext(launcher, RingtonesBoxMainActivity.class);
        assertTrue(main.getCurrentFragment() instanceof HomePagesFragment);
        ViewPager pager = (ViewPager) main.findViewById(R.id.tab_home_content_viewpager);
        assertEquals("Featured", pager.getAdapter().getPageTitle(0));
        assertEquals("New", pager.getAdapter().getPageTitle(1));

        // Each row is its views' texts joined with " | ", so a section header reads as "Title |
        // View more".
        List<String> rows = homeRows(main);
        // Server sections by style: category grid, rank rows (title-artist split), topic, paged list.
        assertTrue(rows.contains("Categories"));
        assertTrue(rows.contains("Piano | Guitar | Funny | Classic"));
        // The row after the rank header starts with rank 1, then the title, then the artist with a
        // "·" prefix, showing the title-artist split.
        assertTrue(rows.get(rows.indexOf("Hot this week | View more") + 1).startsWith("1 | Bass Drop | · Sub Zero"));
        assertTrue(rows.contains("Rainy day | Tones for grey skies"));
        assertTrue(rows.contains("Latest | View more"));
        // The first page is current, so its paged section ("Latest", newest first) loads.
        assertTrue(rows.get(rows.indexOf("Latest | View more") + 1).startsWith("Laugh Track"));
    }

    @Test
    public void otherLaunchValueFromServerGoesThroughLaunchAnimation() throws Exception {
        // AWConfig's loaded state is saved first so the finally block can restore it for later
        // tests in the same JVM.
        Object[] saved = {config("configMaps"), config("isLoaded"), config("loadCount")};
        server.config().addProperty("rt_open_gdt_launch", 2);
        try {
            // Clearing the map, the loaded flag and the load count makes initialization() fetch
            // the configuration from the server again.
            setConfig("configMaps", null);
            setConfig("isLoaded", false);
            setConfig("loadCount", 0);
            AWConfig.getInstance().initialization();
            // A missing key reads as the default 1, so waiting for 2 confirms the server's value
            // has arrived before launching.
            idleUntil(() -> AWConfig.getIntByName("rt_open_gdt_launch", 1) == 2);

            MainActivity launcher = launch();
            assertTrue(launcher.isFinishing());
            LaunchAnimationActivity animation = startNext(launcher, LaunchAnimationActivity.class);
            // 1600 ms of looper time lets the animation screen run and finish itself before the
            // next activity is followed.
            idleFor(1600);
            assertTrue(animation.isFinishing());
            startNext(animation, RingtonesBoxMainActivity.class);
        } finally {
            // The server's value is put back to 1, so other tests' launches take the direct path
            // to the main screen again.
            server.config().addProperty("rt_open_gdt_launch", 1);
            setConfig("configMaps", saved[0]);
            setConfig("isLoaded", saved[1]);
            setConfig("loadCount", saved[2]);
        }
    }

    @Test
    public void tabsSwitchWithHighlightAndDoubleBackStopsPlaybackAndExits() throws Exception {
        RingtonesBoxMainActivity main = startNext(launch(), RingtonesBoxMainActivity.class);
        BasePagesFragment home = main.getCurrentFragment();
        int selected = main.getResources().getColor(R.color.app_main_color);
        int plain = main.getResources().getColor(R.color.tab_title_color);
        assertEquals(selected, ((Button) main.findViewById(R.id.tab_home)).getCurrentTextColor());

        main.findViewById(R.id.tab_search).performClick();
        assertTrue(main.getCurrentFragment() instanceof SearchFragment);
        // currentTabPosition counts the bottom tabs from the left, so the search tab is position
        // 0.
        assertEquals(0, main.currentTabPosition);
        main.findViewById(R.id.tab_categories).performClick();
        // The short idle lets the fragment transaction for the tab switch run before its result is
        // checked.
        idleFor(10);
        assertTrue(main.getCurrentFragment() instanceof CategoriesPagesFragment);
        // Switching tabs hides the Home fragment instead of removing it, which lets the Home tab
        // show the same instance again later.
        assertTrue(home.isHidden());
        assertTrue(main.getCurrentFragment().isVisible());
        assertEquals(selected, ((Button) main.findViewById(R.id.tab_categories)).getCurrentTextColor());
        assertEquals(plain, ((Button) main.findViewById(R.id.tab_search)).getCurrentTextColor());
        assertEquals(plain, ((Button) main.findViewById(R.id.tab_home)).getCurrentTextColor());
        main.findViewById(R.id.tab_home).performClick();
        idleFor(10);
        // The same fragment is shown again, not created anew.
        assertTrue(main.getCurrentFragment() == home && home.isVisible());

        // Something is playing: the first row of "Hot this week".
        RecyclerView list = (RecyclerView) home.getCurrentPageFragment().getView().findViewById(R.id.recycler_view);
        List<String> rows = homeRows(main);
        // Clicking the first row under the rank header starts playback through
        // RingtonePlayerManager's singleton, which the test then polls.
        clickRow(list, rows.indexOf("Hot this week | View more") + 1);
        RingtonePlayerManager player = RingtonePlayerManager.getRingtonePlayerManager();
        idleUntil(() -> !player.isStop());

        // Toasts are reset so the latest one is known to come from the back press.
        ShadowToast.reset();
        // A first back press is consumed: it shows the exit tip and leaves the activity running.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(main.getString(R.string.tip_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Thread.sleep passes real time but not the looper's clock. After 2100 ms the second press
        // starts a new exit window instead of closing the screen.
        Thread.sleep(2100);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        // The third press comes soon after the second in real time, even after 1000 ms of looper
        // time, so this time the screen finishes.
        idleFor(1000);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        // Exiting stops playback and clears the current URL, so nothing keeps playing after the
        // main screen closes.
        assertTrue(player.isStop());
        assertEquals(null, player.getCurrentUrl());
    }


}
