/*
 * Drives the toolbar under the playing row of the Home list, and the full player's toolbar,
 * through the UI. Each test first starts the app and plays the first ringtone row with
 * playFirstRow, which also records the row position and the toolbar's ringtone. After each tap the
 * test checks the resulting toast, the DBRingtonesManager history tables, the system sound
 * settings or contact rows, and the requests the server received. Several tests change the network
 * partway through, by holding back audio or delaying or failing a host, to check jobs whose
 * download or reply arrives late, including after their screen has closed.
 */
package org.galdalin.ringtonesen.view;

import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.activity.ContactSearchActivity;
import org.galdalin.ringtonesen.activity.ForwardPagesActivity;
import org.galdalin.ringtonesen.activity.RingtoneFullPlayerActivity;
import org.galdalin.ringtonesen.activity.WebViewActivity;
import org.galdalin.ringtonesen.data.db.DBRingtonesManager;
import org.galdalin.ringtonesen.data.entity.Ringtone;
import org.galdalin.ringtonesen.manager.RingtoneDownloadManager;
import org.galdalin.ringtonesen.manager.RingtonePlayerManager;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The jobs behind the toolbar that the playing row shows, and behind the full player's toolbar. */
public class ToolbarJobsTest extends PlayerTestBase {

    /**
     * Set by playFirstRow. A test that moves to another row reassigns position, so that tapToolbar
     * acts on that row.
     */
    private int position;
    private Ringtone ringtone;

    /** Starts the app and plays the first ringtone row to its end of download. */
    private void playFirstRow() throws Exception {
        startApp();
        position = ringtonePosition(0);
        play(position);
        // The toolbar's ringtone is the one its jobs act on, so expectations are built from it.
        ringtone = RingtonePlayerToolbar.getRingtonePlayerToolbar().getRingtone();
    }

    /**
     * Looks the row up afresh through row(), which scrolls it into view first, then idles 500 ms
     * so the tap's dialog, toast or write can happen.
     */
    private void tapToolbar(int id) {
        row(position).itemView.findViewById(id).performClick();
        idleFor(500);
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void likeThenUnlike() throws Exception {
        playFirstRow();
        tapToolbar(R.id.toolbar_like);
        assertTrue(DBRingtonesManager.getDBRingtonesManager().isExist(DBRingtonesManager.LikeHistory, ringtone));
        assertEquals(R.drawable.icon_toolbar_like_red, drawableOf((ImageButton) row(position).itemView.findViewById(R.id.toolbar_like)));
        // One tap stores the like, turns the button red and sends action=add; the second tap
        // reverses all three and sends action=delete.
        awaitRequest("/apiv1/favourite?ringtoneid=" + ringtone.getFullname() + "&flag=hot_week&action=add");

        tapToolbar(R.id.toolbar_like);
        assertFalse(DBRingtonesManager.getDBRingtonesManager().isExist(DBRingtonesManager.LikeHistory, ringtone));
        assertEquals(R.drawable.icon_toolbar_like, drawableOf((ImageButton) row(position).itemView.findViewById(R.id.toolbar_like)));
        awaitRequest("/apiv1/favourite?ringtoneid=" + ringtone.getFullname() + "&flag=hot_week&action=delete");
    }

    @Test
    public void setAsCallSoundAndNotificationQueuedUntilTheDownloadEnds() throws Exception {
        playFirstRow();
        tapToolbar(R.id.toolbar_set);
        click(main, R.id.setringtone_call);
        assertEquals(main.getString(R.string.set_call_success), toast());
        // The setting stores a media uri, which is compared with ringtoneFile's path: the cache
        // folder plus name, "-", description and ".mp3".
        String call = Settings.System.getString(main.getContentResolver(), Settings.System.RINGTONE);
        assertEquals(ringtoneFile(ringtone), Device.mediaFile(call));
        assertTrue(DBRingtonesManager.getDBRingtonesManager().isExist(DBRingtonesManager.SetCallHistory, ringtone));
        awaitRequest("/apiv1/sync?ringtoneid=" + ringtone.getFullname() + "&flag=hot_week&type=1");

        // The next row's download is held up by a slow network until the notification is chosen.
        int next = ringtonePosition(1);
        // Whatever audio slow holds back is released in finally, so the download goes on even if
        // an assertion in the block fails.
        Device.SlowAudio slow = Device.SlowAudio.install();
        try {
            row(next).getContentView().performClick();
            // Waiting for the download flag to turn false proves the next row's download has
            // begun, so the choice below meets an unfinished download.
            idleUntil(() -> !RingtonePlayerManager.getRingtonePlayerManager().isDownloadFinished());
            // The next row is now playing, so the toolbar taps move to it.
            position = next;
            tapToolbar(R.id.toolbar_set);
            click(main, R.id.setringtone_message);
            // While the download runs, the choice is queued and announced with the
            // downloading_auto_set toast rather than a success toast.
            assertEquals(main.getString(R.string.downloading_auto_set), toast());
        } finally {
            slow.release();
        }
        // After the release the queued job completes on its own and shows the message success
        // toast.
        idleUntil(() -> main.getString(R.string.set_message_success).equals(toast()));
        Ringtone nextRingtone = RingtonePlayerToolbar.getRingtonePlayerToolbar().getRingtone();
        assertTrue(DBRingtonesManager.getDBRingtonesManager().isExist(DBRingtonesManager.SetNotificationHistory, nextRingtone));
        assertEquals(ringtoneFile(nextRingtone), Device.mediaFile(Settings.System.getString(main.getContentResolver(), Settings.System.NOTIFICATION_SOUND)));
        // The queued notification job must leave the earlier call sound unchanged.
        assertEquals(call, Settings.System.getString(main.getContentResolver(), Settings.System.RINGTONE));
    }

    @Test
    public void setAsContactRingtoneAndResetAContact() throws Exception {
        // Ann has no ringtone of her own and Bob has a system one. Ann's row is expected to show
        // default_ringtone with no reset button, and Bob's row his file name with one.
        Device.Contacts.install(new Object[]{1, "Ann", null}, new Object[]{2, "Bob", "/system/media/audio/ringtones/Bell.ogg"});
        playFirstRow();
        tapToolbar(R.id.toolbar_set);
        click(main, R.id.setringtone_contact);
        ContactSearchActivity search = open(main, ContactSearchActivity.class).get();
        RecyclerView rows = (RecyclerView) search.findViewById(R.id.set_contact_rv);
        View ann = rows.getChildAt(0);
        View bob = rows.getChildAt(1);
        assertEquals("Ann", ((TextView) ann.findViewById(R.id.pageitem_set_contact_user_name)).getText().toString());
        assertEquals(search.getString(R.string.default_ringtone), ((TextView) ann.findViewById(R.id.pageitem_set_contact_ringtone_name)).getText().toString());
        assertFalse(shown(ann.findViewById(R.id.pageitem_set_contact_normal_button)));
        assertEquals("Bell.ogg", ((TextView) bob.findViewById(R.id.pageitem_set_contact_ringtone_name)).getText().toString());
        assertTrue(shown(bob.findViewById(R.id.pageitem_set_contact_normal_button)));

        // Done with nothing ticked shows please_choose_contact and keeps the screen open.
        click(search, R.id.done);
        assertEquals(search.getString(R.string.please_choose_contact), toast());
        assertFalse(search.isFinishing());

        ann.findViewById(R.id.pageitem_set_contact_normal_checkbox).performClick();
        click(search, R.id.done);
        assertEquals(search.getString(R.string.set_contact_success), toast());
        assertTrue(search.isFinishing());
        // Ann's ringtone column now holds a uri that resolves to the cached file.
        assertEquals(ringtoneFile(ringtone), Device.mediaFile((String) Device.Contacts.rows.get(0)[2]));
        assertTrue(DBRingtonesManager.getDBRingtonesManager().isExist(DBRingtonesManager.SetContactHistory, ringtone));

        // Bob's reset button clears his ringtone to null, relabels the row as default and hides
        // the button.
        bob.findViewById(R.id.pageitem_set_contact_normal_button).performClick();
        assertEquals(search.getString(R.string.make_normal_success), toast());
        assertEquals(null, Device.Contacts.rows.get(1)[2]);
        assertEquals(search.getString(R.string.default_ringtone), ((TextView) bob.findViewById(R.id.pageitem_set_contact_ringtone_name)).getText().toString());
        assertFalse(shown(bob.findViewById(R.id.pageitem_set_contact_normal_button)));
    }

    @Test
    public void orderRingbackToneOnItsWebPageOrBuyItFromTheFullPlayer() throws Exception {
        playFirstRow();
        tapToolbar(R.id.toolbar_crbt);
        // Opening the ringback page pauses playback; the page's url carries the ringtone's name,
        // URL-encoded.
        assertTrue(RingtonePlayerManager.getRingtonePlayerManager().isPause());
        WebViewActivity web = open(main, WebViewActivity.class).get();
        assertEquals("http://web.ringtones.example/crbt?w=Bass%20Drop", Shadows.shadowOf((WebView) web.findViewById(R.id.activity_webview_webview)).getLastLoadedUrl());
        assertEquals(main.getString(R.string.order_crbt), ((TextView) web.findViewById(R.id.nav_title)).getText().toString());

        // The now-playing view opens the full player, whose own ringback button tries a purchase
        // and is expected to end in both the failed and the tips toast, with no history row.
        main.getCurrentFragment().getView().findViewById(R.id.nav_fullplayer).performClick();
        ActivityController<RingtoneFullPlayerActivity> full = open(main, RingtoneFullPlayerActivity.class);
        click(full.get(), R.id.view_fullplayer_toolbar_crbt);
        idleUntil(() -> ShadowToast.showedToast(main.getString(R.string.set_crbt_failed)));
        assertTrue(ShadowToast.showedToast(main.getString(R.string.set_crbt_tips)));
        assertFalse(DBRingtonesManager.getDBRingtonesManager().isExist(DBRingtonesManager.SetCrbtHistory, ringtone));
        full.pause().stop().destroy();
    }

    @Test
    public void ringbackAnswersThatComeAfterTheFullPlayerClosedStillShow() throws Exception {
        playFirstRow();
        View nowPlaying = main.getCurrentFragment().getView().findViewById(R.id.nav_fullplayer);
        String tips = main.getString(R.string.set_crbt_tips);
        // The user leaves while the ringtone's info loads: its reply starts no purchase, its
        // failure shows.
        server.slowHosts.put("api.service.example", 300);
        // First pass: the reply is only slow, and after the full player closes it must not lead to
        // the tips toast. Second pass: the host fails, and the failed toast must still show.
        for (boolean fails : new boolean[]{false, true}) {
            if (fails) {
                server.failingHosts.add("api.service.example");
            }
            nowPlaying.performClick();
            ActivityController<RingtoneFullPlayerActivity> full = open(main, RingtoneFullPlayerActivity.class);
            click(full.get(), R.id.view_fullplayer_toolbar_crbt);
            full.pause().stop().destroy();
            // Real time, not looper time, must pass for the 300 ms delayed reply to arrive before
            // the looper is idled.
            Thread.sleep(1000);
            idleUntil(() -> !fails || ShadowToast.showedToast(main.getString(R.string.set_crbt_failed)));
            assertFalse(ShadowToast.showedToast(tips));
        }
        // The user leaves while the purchase runs: its answer shows.
        server.failingHosts.clear();
        ShadowToast.reset();
        nowPlaying.performClick();
        ActivityController<RingtoneFullPlayerActivity> full = open(main, RingtoneFullPlayerActivity.class);
        click(full.get(), R.id.view_fullplayer_toolbar_crbt);
        // Runs main-looper tasks one at a time for up to 5 s and stops as soon as the tips toast
        // shows, so the full player is destroyed while the purchase is still running.
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        for (long end = System.currentTimeMillis() + 5000; !ShadowToast.showedToast(tips) && System.currentTimeMillis() < end; Thread.sleep(1)) {
            if (!looper.isIdle()) {
                looper.runOneTask();
            }
        }
        full.pause().stop().destroy();
        // The purchase's later failure must still show as a toast after its activity is gone.
        idleUntil(() -> ShadowToast.showedToast(main.getString(R.string.set_crbt_failed)));
    }

    @Test
    public void shareToEachPlatform() throws Exception {
        playFirstRow();
        String share = "/apiv1/share?ringtoneid=" + ringtone.getFullname() + "&flag=hot_week";
        int[] platforms = {R.id.ringtone_share_image_weixin, R.id.ringtone_share_image_weixinfriends, R.id.ringtone_share_image_qzone,
                R.id.ringtone_share_image_qq, R.id.ringtone_share_image_sina, R.id.ringtone_share_image_message};
        for (int platform : platforms) {
            // Each pass reopens the share dialog; the last assertion shows that a platform tap
            // leaves it closed.
            tapToolbar(R.id.toolbar_share);
            click(main, platform);
            idleFor(500);
        }
        assertTrue(DBRingtonesManager.getDBRingtonesManager().isExist(DBRingtonesManager.ShareHistory, ringtone));
        // Each tap sends one share request, so exactly six matching requests are expected.
        idleUntil(() -> received().stream().filter(line -> line.contains(share)).count() == platforms.length);
        assertEquals(null, main.getWindow().getDecorView().findViewById(R.id.ringtone_share_image_weixin));
    }

    @Test
    public void downloadToTheDeviceFolder() throws Exception {
        playFirstRow();
        tapToolbar(R.id.toolbar_share);
        click(main, R.id.ringtone_share_image_donwload_ringtone);
        String folder = RingtoneDownloadManager.getRingtoneDownloadManager().getDownloadPath();
        // The success toast formats the download folder into its string; the copied file keeps the
        // cache file's name.
        assertEquals(String.format(main.getString(R.string.download_ringtone_success), folder), toast());
        assertTrue(new File(folder, new File(ringtoneFile(ringtone)).getName()).length() > 0);
        assertTrue(DBRingtonesManager.getDBRingtonesManager().isExist(DBRingtonesManager.DownloadHistory, ringtone));
    }

    @Test
    public void infoDialogTagOpensItsSearchAndReportOpensTheReportPage() throws Exception {
        playFirstRow();
        tapToolbar(R.id.toolbar_info);
        assertEquals(ringtone.getName(), ((TextView) main.findViewById(R.id.view_ringtone_info_title)).getText().toString());
        assertEquals(String.valueOf(ringtone.getListen()), ((TextView) main.findViewById(R.id.view_ringtone_info_text_listen)).getText().toString());
        TextView tag = (TextView) main.findViewById(R.id.ringtone_tag);
        String keyword = tag.getText().toString();
        // The tag shown is the first comma-separated entry of the ringtone's tags, and tapping it
        // opens a search page titled with that keyword.
        assertEquals(ringtone.getTags().split(",")[0], keyword);
        tag.performClick();
        ForwardPagesActivity search = open(main, ForwardPagesActivity.class).get();
        assertEquals(keyword, ((TextView) search.findViewById(R.id.nav_title)).getText().toString());

        // The dialog is reopened because opening the search page closed the earlier one.
        tapToolbar(R.id.toolbar_info);
        click(main, R.id.view_ringtone_info_report);
        ForwardPagesActivity report = open(main, ForwardPagesActivity.class).get();
        assertEquals(main.getString(R.string.ringtone_info_report), ((TextView) report.findViewById(R.id.nav_title)).getText().toString());
    }

    @Test
    public void reportNeedsAnEmailThenPostsTheChosenReason() throws Exception {
        playFirstRow();
        tapToolbar(R.id.toolbar_info);
        click(main, R.id.view_ringtone_info_report);
        ForwardPagesActivity report = open(main, ForwardPagesActivity.class).get();
        // The report page's views exist only once its content has loaded, so the test waits for
        // the confirm button.
        idleUntil(() -> report.findViewById(R.id.pageitem_report_confirm) != null);
        EditText email = (EditText) report.findViewById(R.id.pageitem_report_email);
        email.requestFocus();
        Shadows.shadowOf(report).setCurrentFocus(email);
        // An email of only spaces is rejected with verify_email.
        email.setText("  ");
        click(report, R.id.pageitem_report_confirm);
        assertEquals(main.getString(R.string.verify_email), toast());

        email.setText("me@example.org");
        click(report, R.id.pageitem_report_confirm);
        assertEquals(main.getString(R.string.report_success), toast());
        // After the first report succeeds, choosing the indecent reason and confirming again sends
        // a second report.
        click(report, R.id.pageitem_report_indecent);
        click(report, R.id.pageitem_report_confirm);
        // Both confirmations must reach the server as POSTs carrying the ringtone id and the
        // email, one with reason 301 and one with 101.
        for (String reason : new String[]{"301", "101"}) {
            idleUntil(() -> received().stream().anyMatch(line -> line.startsWith("POST api.service.example/apiv1/report")
                    && line.contains("\"reasonid\":\"" + reason + "\"") && line.contains("\"ringtoneid\":\"" + ringtone.getFullname() + "\"")
                    && line.contains("\"email\":\"me@example.org\"")));
        }
    }
}
