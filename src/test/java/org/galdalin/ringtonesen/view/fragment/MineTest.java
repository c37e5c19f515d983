/*
 * Robolectric tests of the Mine tab and the settings screen it opens. They launch the app, click
 * through it, and assert on the rows, dialogs, toasts and started intents that appear. Static
 * helpers build the fixtures: givenSound makes a file the phone's default sound, ringtone builds
 * history entries, and openMine and openSettings walk from the launcher to the home page, then
 * Mine, then settings, letting the looper run between steps. Tests seed the ringtone database, the
 * cache and the default sounds before calling openMine, because the screens are built from that
 * state when they open. Text lookups search the live view tree and throw an AssertionError when
 * nothing matches.
 */
package org.galdalin.ringtonesen.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.galdalin.ringtonesen.AppConstants;
import org.galdalin.ringtonesen.AppTestBase;
import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.activity.ForwardPagesActivity;
import org.galdalin.ringtonesen.activity.MainActivity;
import org.galdalin.ringtonesen.activity.RingtonesBoxMainActivity;
import org.galdalin.ringtonesen.activity.WebViewActivity;
import org.galdalin.ringtonesen.data.SharedPreferencesManager;
import org.galdalin.ringtonesen.data.db.DBRingtonesManager;
import org.galdalin.ringtonesen.data.entity.Ringtone;
import org.galdalin.ringtonesen.manager.RingtonePlayerManager;
import org.galdalin.ringtonesen.service.AWConfig;
import org.galdalin.ringtonesen.utils.AWUtils;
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
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MineTest extends AppTestBase {

    /** The phone's current sound of a type: a file the media player can open. */
    static void givenSound(int type, File file) {
        Context context = RuntimeEnvironment.getApplication();
        Uri uri = Uri.fromFile(file);
        // Registers a media info of 1000 ms with no preparation delay for this URI, so the shadow
        // media player can open the file the Current list points at.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
        RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
    }

    /**
     * Sets the call, message and alarm defaults. The Current list shows each one by its file name
     * without the extension, for example Ring_Synth.
     */
    static void givenSystemSounds() {
        givenSound(RingtoneManager.TYPE_RINGTONE, new File("/system/media/audio/ringtones/Ring_Synth.ogg"));
        givenSound(RingtoneManager.TYPE_NOTIFICATION, new File("/system/media/audio/notifications/Tweet.ogg"));
        givenSound(RingtoneManager.TYPE_ALARM, new File("/system/media/audio/alarms/Oxygen.ogg"));
    }

    /**
     * Every entry has the same duration and popularity, so only fullname, name and description
     * tell entries apart. For example, fullname 7 gives the URL ending in /7.wav. The created time
     * is in seconds since the epoch, cast to int.
     */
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
        // The launcher activity hands over to RingtonesBoxMainActivity, and startNext yields that
        // next activity.
        RingtonesBoxMainActivity main = startNext(Robolectric.buildActivity(MainActivity.class).setup().get(), RingtonesBoxMainActivity.class);
        RingtonesLoadMorePageFragment home = (RingtonesLoadMorePageFragment) main.getCurrentFragment().getCurrentPageFragment();
        // Switching tabs while the first load or its pull header is still running would leave that
        // header in flight. The extra 1.5 s lets it finish closing.
        idleUntil(() -> home.lastUpdateTime != 0 && !home.refreshPtrFrameLayout.isRefreshing());
        idleFor(1500);
        main.findViewById(R.id.tab_mine).performClick();
        idleFor(100);
        // After the tab_mine click, the main activity's current fragment is the Mine pages
        // fragment, so the cast holds.
        return (MinePagesFragment) main.getCurrentFragment();
    }

    /** Opens the settings screen from the Mine tab's top-left button. */
    static FixedSettingPageFragment openSettings(MinePagesFragment mine) {
        mine.getView().findViewById(R.id.nav_setting).performClick();
        ForwardPagesActivity settings = startNext(mine.getActivity(), ForwardPagesActivity.class);
        idleFor(100);
        // The settings activity hosts a ForwardPagesFragment, and its current page is the fixed
        // settings list.
        return (FixedSettingPageFragment) pagesOf(settings).getCurrentPageFragment();
    }

    static ForwardPagesFragment pagesOf(ForwardPagesActivity activity) {
        return (ForwardPagesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.forward_pages_fragment);
    }

    /**
     * Both overloads return the recycler_view of the shown page, so the result changes when the
     * pager moves.
     */
    static RecyclerView list(BasePagesFragment pages) {
        return list(pages.getCurrentPageFragment());
    }

    static RecyclerView list(BasePageFragment page) {
        return (RecyclerView) page.getView().findViewById(R.id.recycler_view);
    }

    /**
     * Reads titles from the adapter rather than from the tab views, so pages not yet created are
     * included. An empty adapter gives an empty list.
     */
    static List<String> tabTitles(ViewPager pager) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
        }
        return titles;
    }

    /** Taps the settings row whose title is given. */
    static void tapSetting(FixedSettingPageFragment settings, String title) {
        // Matches by prefix because a row holds its title and then its value after " | ", for
        // example "Clear liked ringtones | 1". The first matching row wins.
        List<String> rows = rows(list(settings));
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).startsWith(title)) {
                // The list is fetched again for the click because the same RecyclerView is used
                // for reading and clicking.
                clickRow(list(settings), i);
                idleFor(10);
                return;
            }
        }
        throw new AssertionError("no row " + title + " in " + rows);
    }

    /** A button of the open dialog whose text is given (DialogPlus shows in the activity's own views). */
    static View dialogButton(Activity activity, String text, int buttonId) {
        // Walks up from the view showing the text to the nearest ancestor that contains buttonId.
        // Different dialogs reuse the same button ids (the update dialog also uses the
        // clear-history cancel id), so this picks the button of the dialog that shows the text.
        View found = withText(activity.getWindow().getDecorView(), text);
        for (View v = found; v != null; v = (View) v.getParent()) {
            if (v.findViewById(buttonId) != null) {
                return v.findViewById(buttonId);
            }
        }
        throw new AssertionError("no dialog showing " + text);
    }

    /**
     * Depth-first search in child order that returns the first TextView whose whole text equals
     * the given text, or null if none matches.
     */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The remote config as the app holds it, once the server's has come in. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> config() throws Exception {
        // Waits until the server config has arrived. The map returned is the one the app reads its
        // settings from, so putting into it changes what the app sees; the update check test
        // relies on this.
        idleUntil(() -> AWConfig.getStringByName("rt_app_version", null) != null);
        return (Map<String, Object>) config("configMaps");
    }

    @Test
    public void currentSoundsShowAndChangeOpensRecommendedAndHistories() throws Exception {
        // The sounds must be set before openMine, because the Current list is built from the
        // defaults when the tab opens.
        givenSystemSounds();
        MinePagesFragment mine = openMine();

        assertEquals(Arrays.asList("Current", "Liked", "Shared", "Downloaded", "Played", "Call tones", "Message tones", "Alarm sounds", "Ringback tones"), tabTitles(mine.viewPager));
        RecyclerView current = list(mine);
        // Each sound type takes two rows, a heading and the sound. Position 3 is therefore the
        // message tone's row, Tweet.
        assertEquals(Arrays.asList("Call ringtone", "Ring_Synth | Set as", "Message tone", "Tweet | Set as", "Alarm sound", "Oxygen | Set as"), rows(current));

        current.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.pageitem_current_ringtone_change_button).performClick();
        ForwardPagesActivity change = startNext(mine.getActivity(), ForwardPagesActivity.class);
        assertEquals("Change message tone", ((TextView) change.findViewById(R.id.nav_title)).getText().toString());
        ForwardPagesFragment pages = pagesOf(change);
        assertEquals(Arrays.asList("Recommended", "Liked", "Shared", "Downloaded", "Played", "Call tones", "Message tones", "Alarm sounds"), tabTitles(pages.viewPager));
        // The recommended list comes from the server, hottest first, a page of 25 at a time.
        idleUntil(() -> rows(list(pages)).size() > 1);
        List<String> recommended = rows(list(pages));
        // 25 ringtones plus one footer row.
        assertEquals(26, recommended.size());
        assertTrue(recommended.get(0).startsWith("Bass Drop | · Sub Zero"));
    }

    @Test
    public void historyListsShowTheirOwnRingtonesNewestFirstPageByPage() throws Exception {
        DBRingtonesManager db = DBRingtonesManager.getDBRingtonesManager();
        // Both tables are emptied first so the counts below do not depend on rows left by earlier
        // tests.
        db.removeAll(DBRingtonesManager.LikeHistory);
        db.removeAll(DBRingtonesManager.ShareHistory);
        // Added 1 through 30 in order, so newest first means Liked 30 leads.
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
        // The first page holds Liked 30 down to Liked 6, which is 25 rows, followed by the
        // "Loading" footer at index 25.
        assertEquals(26, rows.size());
        assertTrue(rows.get(0).startsWith("Liked 30 |"));
        assertTrue(rows.get(24).startsWith("Liked 6 |"));
        assertEquals("Loading", rows.get(25));
        // Scrolling to the end loads the next page from the database, the last one.
        liked.scrollBy(0, 100000);
        idleUntil(() -> rows(liked).size() > 26);
        rows = rows(liked);
        // 30 ringtones plus the end footer. Index 29 is the oldest entry, Liked 1.
        assertEquals(31, rows.size());
        assertTrue(rows.get(29).startsWith("Liked 1 |"));
        assertEquals("No more ringtones", rows.get(30));

        mine.viewPager.setCurrentItem(2);
        RecyclerView shared = list(mine);
        idleUntil(() -> rows(shared).size() > 0);
        rows = rows(shared);
        // One ringtone plus the footer.
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).startsWith("Shared one"));
    }

    @Test
    public void settingsClearEachHistoryOnlyAfterItsConfirmation() throws Exception {
        DBRingtonesManager db = DBRingtonesManager.getDBRingtonesManager();
        String[] types = {DBRingtonesManager.LikeHistory, DBRingtonesManager.ShareHistory, DBRingtonesManager.DownloadHistory,
                DBRingtonesManager.ListenHistory, DBRingtonesManager.SetCallHistory, DBRingtonesManager.SetNotificationHistory,
                DBRingtonesManager.SetAlarmHistory, DBRingtonesManager.SetCrbtHistory};
        String[] rows = {"Clear liked ringtones", "Clear shared ringtones", "Clear downloaded ringtones", "Clear listening history",
                "Clear call ringtone history", "Clear message tone history", "Clear alarm sound history", "Clear ringback tone history"};
        String[] tips = {"Clear all liked ringtones?", "Clear all shared ringtones?", "Clear the list of downloaded ringtones?",
                "Clear the listening history?", "Clear the call ringtone history?", "Clear the message tone history?",
                "Clear the alarm sound history?", "Clear the ringback tone history?"};
        // History t gets t + 1 entries, so each settings row shows a different count, for example
        // 3 for downloaded. Fullnames t * 10 + i stay distinct because i never exceeds 7.
        for (int t = 0; t < types.length; t++) {
            db.removeAll(types[t]);
            for (int i = 0; i <= t; i++) {
                db.addHistory(types[t], ringtone(t * 10 + i, "Tone " + i, null));
            }
        }
        givenSystemSounds();
        FixedSettingPageFragment settings = openSettings(openMine());
        Activity activity = settings.getActivity();
        List<String> shown = rows(list(settings));
        for (int t = 0; t < types.length; t++) {
            // Each row shows its history's count after " | ".
            assertTrue(shown.contains(rows[t] + " | " + (t + 1)));
        }

        tapSetting(settings, rows[0]);
        // Cancelling must leave the single liked entry in place.
        dialogButton(activity, tips[0], R.id.view_clear_history_dialog_cancel).performClick();
        idleFor(1000);
        assertEquals(1, db.getHistoryCount(types[0]));

        for (int t = 0; t < types.length; t++) {
            // Reset so the latest toast can only come from this clear.
            ShadowToast.reset();
            tapSetting(settings, rows[t]);
            dialogButton(activity, tips[t], R.id.view_clear_history_dialog_ok).performClick();
            idleFor(1000);
            assertEquals(rows[t] + ": done", ShadowToast.getTextOfLatestToast());
            for (int other = 0; other < types.length; other++) {
                // After clearing type t, every type up to t is empty and each later type still
                // holds other + 1 entries. For example, after t = 2 the listening history (3)
                // still has 4.
                assertEquals(other <= t ? 0 : other + 1, db.getHistoryCount(types[other]));
            }
            // The row's count is refreshed to 0 without reopening the screen.
            assertTrue(rows(list(settings)).contains(rows[t] + " | 0"));
        }
    }

    @Test
    public void settingsOpenContactUsAboutUsFeedbackAndRate() throws Exception {
        givenSystemSounds();
        FixedSettingPageFragment settings = openSettings(openMine());
        Activity activity = settings.getActivity();
        Map<String, Object> config = config();

        tapSetting(settings, "Contact us");
        ForwardPagesActivity contact = startNext(activity, ForwardPagesActivity.class);
        assertEquals("Contact us", ((TextView) contact.findViewById(R.id.nav_title)).getText().toString());
        BasePageFragment contactPage = pagesOf(contact).getCurrentPageFragment();
        assertTrue(contactPage instanceof FixedSettingPageFragment);
        // The contact page is another fixed settings list, and one of its rows is the server's
        // business email.
        assertTrue(rows(list(contactPage)).contains(config.get("rt_business_cooperate_email")));

        tapSetting(settings, "About us");
        ForwardPagesActivity about = startNext(activity, ForwardPagesActivity.class);
        assertEquals("About us", ((TextView) about.findViewById(R.id.nav_title)).getText().toString());
        BasePageFragment aboutPage = pagesOf(about).getCurrentPageFragment();
        assertTrue(aboutPage instanceof FixedSettingPageFragment);
        // The About page has a single row: the server's about text.
        assertEquals(Arrays.asList(config.get("rt_about_us")), rows(list(aboutPage)));

        tapSetting(settings, "Feedback");
        // The feedback tap is recorded as a started intent to WebViewActivity, with its title and
        // URL in extras.
        Intent feedback = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals("Feedback", feedback.getStringExtra("ActivityTitle"));
        assertTrue(feedback.getStringExtra("WebViewUrl").contains("/feedback?"));

        tapSetting(settings, "Rate the app");
        Intent rate = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=org.galdalin.ringtonesen", rate.getDataString());
        // On a phone without an app store nothing opens, and the settings stay.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tapSetting(settings, "Rate the app");
        assertEquals(null, Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void checkUpdateShowsTheUpdateDialogOnlyForANewerServerVersion() throws Exception {
        // "Don't notify" ticked on the prompt at start keeps that prompt away, not this check.
        SharedPreferencesManager.getInstance().updateString(AppConstants.ShowUpdateDialogKey, "1.0:true");
        givenSystemSounds();
        FixedSettingPageFragment settings = openSettings(openMine());
        Activity activity = settings.getActivity();
        Map<String, Object> config = config();
        Object serverVersion = config.get("rt_app_version");
        // The row shows the installed version after " | ".
        assertTrue(rows(list(settings)).contains("Check for updates | 1.0"));
        try {
            // The app is 1.0; versions compare number by number.
            String[] versions = {"1.0", "1.0.0", "0.9.9", "1.0.1", "1.10", "2"};
            // Worked examples: "1.0.0" equals 1.0, "0.9.9" loses at its first number (0 < 1), and
            // "1.10" wins at its second (10 > 0).
            boolean[] newers = {false, false, false, true, true, true};
            for (int i = 0; i < versions.length; i++) {
                String version = versions[i];
                boolean newer = newers[i];
                config.put("rt_app_version", version);
                ShadowToast.reset();
                tapSetting(settings, "Check for updates");
                idleFor(100);
                View dialogTitle = withText(activity.getWindow().getDecorView(), "New version available");
                // The version is passed as the assertion message so a failure names the case.
                assertEquals(version, newer, dialogTitle != null);
                // An older or equal version gets the toast and no dialog. A newer one gets the
                // dialog and no toast.
                assertEquals(version, newer ? null : "You have the latest version", ShadowToast.getTextOfLatestToast());
                if (newer) {
                    // The dialog is dismissed so its title cannot be found in the next round.
                    dialogButton(activity, "New version available", R.id.view_clear_history_dialog_cancel).performClick();
                    idleFor(1000);
                }
            }
        } finally {
            // Puts the server's version back into the app's live config map even if an assertion
            // failed.
            config.put("rt_app_version", serverVersion);
        }
    }

    @Test
    public void clearCacheKeepsTheFilesOfContactAndCurrentSoundsAndAnUnsetSoundShowsItsTip() throws Exception {
        DBRingtonesManager db = DBRingtonesManager.getDBRingtonesManager();
        // Contact sounds are Bell, and Duet with description Soft. Their cache files are named
        // name.mp3 and name-description.mp3.
        db.removeAll(DBRingtonesManager.SetContactHistory);
        db.addHistory(DBRingtonesManager.SetContactHistory, ringtone(1, "Bell", null));
        db.addHistory(DBRingtonesManager.SetContactHistory, ringtone(2, "Duet", "Soft"));
        // The cache is emptied so that only the five files written below are in it.
        RingtonePlayerManager.getRingtonePlayerManager().clearRingtoneCache();
        File cache = new File(RingtonePlayerManager.getRingtonePlayerManager().getCachePath());
        cache.mkdirs();
        // Five files of 2048 bytes each. Chime-Echo becomes the current call ringtone; Other and
        // Other-Soft belong to nothing.
        for (String name : new String[]{"Bell.mp3", "Duet-Soft.mp3", "Chime-Echo.mp3", "Other.mp3", "Other-Soft.mp3"}) {
            java.nio.file.Files.write(new File(cache, name).toPath(), new byte[2048]);
        }
        givenSystemSounds();
        givenSound(RingtoneManager.TYPE_RINGTONE, new File(cache, "Chime-Echo.mp3"));
        // With no alarm set, the Current list shows a tip row in place of a sound name.
        RingtoneManager.setActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), RingtoneManager.TYPE_ALARM, null);
        MinePagesFragment mine = openMine();
        // Index 5 is the alarm's sound row: after three pairs of rows, the alarm row follows
        // heading 4.
        assertEquals("No alarm sound set | Set as", rows(list(mine)).get(5));
        FixedSettingPageFragment settings = openSettings(mine);

        long images = AWUtils.getImageCacheSize();
        // The size is images plus files in KB with one decimal. For example, with no images 5 *
        // 2048 / 1024 gives "10.0KB", and 6.0KB after the clear.
        assertTrue(rows(list(settings)).contains(String.format("Clear cache | %.1fKB", (images + 5 * 2048) / 1024.0f)));
        tapSetting(settings, "Clear cache");
        assertEquals("Clear cache: done", ShadowToast.getTextOfLatestToast());
        List<String> kept = Arrays.asList(cache.list());
        java.util.Collections.sort(kept);
        // The contact files and the current call ringtone's file are kept. The two unrelated files
        // are deleted.
        assertEquals(Arrays.asList("Bell.mp3", "Chime-Echo.mp3", "Duet-Soft.mp3"), kept);
        assertTrue(rows(list(settings)).contains(String.format("Clear cache | %.1fKB", (images + 3 * 2048) / 1024.0f)));
    }
}
