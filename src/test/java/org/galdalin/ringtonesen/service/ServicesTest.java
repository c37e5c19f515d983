/*
 * Tests AWConfig's remote config (fetch, cache, retry and fallback), the open-log request, and the
 * update and rate prompts of the main activity. AWConfig's statics are read and set by field name
 * through config and setConfig. saveConfig waits for the start-up load and snapshots those fields,
 * and restoreConfig puts them back and clears the failing hosts. freshConfig resets AWConfig to an
 * unloaded state before a test calls initialization(). The prompt tests need the config update
 * broadcast, sent once through configBroadcast, and long idle spans. rateOk dismisses the update
 * prompt so that the rate prompt can show.
 */
package org.galdalin.ringtonesen.service;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.galdalin.ringtonesen.AppConstants;
import org.galdalin.ringtonesen.AppTestBase;
import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.activity.MainActivity;
import org.galdalin.ringtonesen.activity.RingtonesBoxMainActivity;
import org.galdalin.ringtonesen.data.SharedPreferencesManager;
import org.galdalin.ringtonesen.utils.AWUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Remote config, open log, update prompt, rate prompt. AWConfig keeps its state in
 * statics across the tests of one JVM: each test here puts back what it found.
 */
public class ServicesTest extends AppTestBase {

    /**
     * The snapshot of AWConfig's map, loaded flag and attempt count that restoreConfig writes
     * back.
     */
    private Object savedMaps, savedLoaded, savedCount;

    @Before
    public void saveConfig() throws Exception {
        // Waiting first means the snapshot is of a finished load, not of one still in flight.
        idleUntil(() -> (Boolean) config("isLoaded"));
        savedMaps = config("configMaps");
        savedLoaded = config("isLoaded");
        savedCount = config("loadCount");
    }

    @After
    public void restoreConfig() throws Exception {
        // Clearing the failing hosts lets later tests reach the config hosts again.
        server.failingHosts.clear();
        setConfig("configMaps", savedMaps);
        setConfig("isLoaded", savedLoaded);
        setConfig("loadCount", savedCount);
    }



    /** As at a first start: nothing fetched yet. */
    private static void freshConfig() throws Exception {
        // With null maps, not loaded and zero attempts, the next initialization() counts its
        // attempts from 0.
        setConfig("configMaps", null);
        setConfig("isLoaded", false);
        setConfig("loadCount", 0);
    }

    /**
     * Counts the config update broadcasts sent in the app so far.
     */
    private static long broadcasts(Application app) {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> AWConfig.AWConfigUpdateAction.equals(i.getAction())).count();
    }

    /** The config broadcast, as AWConfig sends it once a run: unless this run's start sent it. */
    private static void configBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        // Sends the broadcast only if start-up did not, so a prompt test sees exactly one
        // broadcast either way.
        if (broadcasts(app) == 0) {
            app.sendBroadcast(new Intent(AWConfig.AWConfigUpdateAction));
        }
    }

    @Test
    public void configIsFetchedCachedAndBroadcast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Counting beforehand lets the test check that this load added exactly one broadcast.
        long before = broadcasts(app);
        freshConfig();
        AWConfig.getInstance().initialization();
        idleUntil(() -> (Boolean) config("isLoaded"));

        assertEquals(before + 1, broadcasts(app));
        // The fetched config is stored as JSON text in preferences under "ConfigCacheName".
        assertTrue(SharedPreferencesManager.getInstance().getString("ConfigCacheName", "").contains("\"rt_app_version\":\"1.1\""));
        assertEquals("1.1", AWConfig.getStringByName("rt_app_version", null));
        assertEquals(10000, AWConfig.getIntByName("rt_update_delay", 0));
    }

    @Test
    public void configRetriesOnNumberedHostsThenFallsBackToCacheThenDefault() throws Exception {
        // With conf and conf1 failing, the third attempt succeeds on conf2, so loadCount ends at
        // 3.
        server.failingHosts.add("conf.vendor-api.example");
        server.failingHosts.add("conf1.vendor-api.example");
        freshConfig();
        AWConfig.getInstance().initialization();
        idleUntil(() -> (Boolean) config("isLoaded"));
        assertEquals(3, config("loadCount"));

        // conf2 to conf5 now fail as well, and conf and conf1 were never cleared, so all six hosts
        // fail and loadCount stops at 6.
        for (int i = 2; i <= 5; i++) {
            server.failingHosts.add("conf" + i + ".vendor-api.example");
        }
        freshConfig();
        // The cache is seeded before initialization() so that the fallback has something to read.
        SharedPreferencesManager.getInstance().updateString("ConfigCacheName", "{\"rt_rate_text\":\"cached\",\"rt_rate_delay\":5.0}");
        AWConfig.getInstance().initialization();
        idleUntil(() -> (Integer) config("loadCount") == 6);
        // The extra second after the sixth attempt shows that no late load sets isLoaded.
        idleFor(1000);
        assertFalse((Boolean) config("isLoaded"));
        assertEquals("cached", AWConfig.getStringByName("rt_rate_text", "default"));
        // The cached 5.0 is read as int 5. Reading a key with the wrong type, like reading a
        // missing key, returns the caller's default.
        assertEquals(5, AWConfig.getIntByName("rt_rate_delay", 60000));
        assertEquals(7, AWConfig.getIntByName("rt_rate_text", 7));
        assertEquals("default", AWConfig.getStringByName("rt_rate_delay", "default"));
        assertEquals("default", AWConfig.getStringByName("rt_missing", "default"));
    }

    @Test
    public void openLogReportsEachOpenWithTheChannel() throws Exception {
        // Only requests after this count are searched, so an open log from an earlier start can't
        // match.
        int before = server.received().size();
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        startNext(launcher, RingtonesBoxMainActivity.class);
        // The open-log line must begin with the appname parameter and end with the channel, here
        // "default".
        idleUntil(() -> server.received().subList(before, server.received().size()).stream()
                .anyMatch(l -> l.startsWith("GET sa.vendor-api.example/1/openlog?appname=") && l.endsWith("&channel=default")));
    }

    @Test
    public void updatePromptShowsNewVersionAndHonoursDontNotify() throws Exception {
        RingtonesBoxMainActivity main = Robolectric.buildActivity(RingtonesBoxMainActivity.class).setup().get();
        // The fetched config sets rt_update_delay to 10000, the same span idled here before the
        // prompt is checked.
        configBroadcast();
        idleFor(10000);
        TextView version = (TextView) main.findViewById(R.id.view_update_version_description);
        assertTrue(version.getText().toString().contains("1.1"));

        ((CheckBox) main.findViewById(R.id.view_clear_history_dialog_dont_notif)).setChecked(true);
        // Ticking "don't notify" and then OK opens the store url with ACTION_VIEW and closes the
        // prompt.
        main.findViewById(R.id.view_clear_history_dialog_ok).performClick();
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(AppConstants.AppUrl, market.getDataString());
        idleFor(1000);
        assertNull(main.findViewById(R.id.view_update_version_description));

        // A later config broadcast shows no prompt, even after the full delay.
        main.sendBroadcast(new Intent(AWConfig.AWConfigUpdateAction));
        idleFor(10000);
        assertNull(main.findViewById(R.id.view_update_version_description));
    }

    @Test
    public void ratePromptShowsTextAndOpensMarket() throws Exception {
        RingtonesBoxMainActivity main = Robolectric.buildActivity(RingtonesBoxMainActivity.class).setup().get();
        rateOk(main).performClick();
        assertEquals(AppConstants.AppUrl, shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateWithNoStoreAppStaysInTheApp() throws Exception {
        RingtonesBoxMainActivity main = Robolectric.buildActivity(RingtonesBoxMainActivity.class).setup().get();
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // no activity resolves. The app must absorb it and start nothing.
        shadowOf(main.getApplication()).checkActivities(true);
        rateOk(main).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** The OK of the rate prompt, which shows after the update prompt is put off. */
    private static View rateOk(RingtonesBoxMainActivity main) throws Exception {
        // In rateOk, the rate prompt waits behind the update prompt, which itself waits for the
        // config broadcast.
        configBroadcast();
        // the update prompt comes first, and no other dialog shows while it is up: "later"
        idleFor(10000);
        main.findViewById(R.id.view_clear_history_dialog_cancel).performClick();
        // The idle span is long enough for the rate prompt's delay to pass once the update prompt
        // is gone.
        idleFor(50000);
        View text = main.findViewById(R.id.view_dialog_rate_text);
        assertEquals("Enjoying the ringtones? Please rate us.", ((TextView) text).getText().toString());

        // the update prompt shares the footer ids: take the OK of the rate dialog's own footer
        View dialog = text;
        // Walks up from the rate text until an ancestor holds an OK id. findViewById searches only
        // descendants, so the first match is the rate dialog's own footer.
        while (dialog.findViewById(R.id.view_clear_history_dialog_ok) == null) {
            dialog = (View) dialog.getParent();
        }
        return dialog.findViewById(R.id.view_clear_history_dialog_ok);
    }

    @Test
    public void promptRulesFollowVersionAndDontNotify() throws Exception {
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance();
        // With nothing stored, both prompts are due.
        assertTrue(AWUtils.needShowUpdateDialog());
        assertTrue(AWUtils.needShowRateDialog());

        // "don't notify" holds for the version it was ticked in only
        prefs.updateString(AppConstants.ShowUpdateDialogKey, "0.9:true");
        // "0.9:true" names another version, and ":false" is not ticked, so both prompts still
        // show.
        prefs.updateString(AppConstants.ShowRateDialogKey, AWUtils.appVersion() + ":false");
        assertTrue(AWUtils.needShowUpdateDialog());
        assertTrue(AWUtils.needShowRateDialog());
        // A tick stored with the app's own version suppresses the rate prompt.
        prefs.updateString(AppConstants.ShowRateDialogKey, AWUtils.appVersion() + ":true");
        assertFalse(AWUtils.needShowRateDialog());

        // no update prompt when the server's version is the app's own
        Map<String, Object> same = new HashMap<String, Object>();
        // A config whose version equals the app's suppresses the update prompt; restoreConfig puts
        // the real map back.
        same.put("rt_app_version", AWUtils.appVersion());
        setConfig("configMaps", same);
        assertFalse(AWUtils.needShowUpdateDialog());
    }
}
