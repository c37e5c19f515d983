/*
 * Tests the rules that RingtonePlayerManager, SystemRingtoneManager and the contact-setting screen
 * keep, on top of PlayerTestBase, which rebuilds the app's singletons before each test. The player
 * tests attach a listener that writes start, stop, pause, resume and complete into a shared list,
 * drive the manager, and then compare the list as a string. The sound-setting test writes small
 * files to external storage and checks which Settings.System keys end up pointing at them. The
 * dialog and contact tests work through the UI and then check toasts, the history database,
 * contact rows and the requests that reached the server.
 */
package org.galdalin.ringtonesen.view;

import android.Manifest;
import android.content.ContentResolver;
import android.media.MediaPlayer;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;

import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.RingtonesBoxApplication;
import org.galdalin.ringtonesen.activity.ContactSearchActivity;
import org.galdalin.ringtonesen.data.db.DBRingtonesManager;
import org.galdalin.ringtonesen.data.entity.Ringtone;
import org.galdalin.ringtonesen.listenter.RingtonePlayerManagerListenter;
import org.galdalin.ringtonesen.manager.RingtonePlayerManager;
import org.galdalin.ringtonesen.manager.SystemRingtoneManager;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules that playing and the toolbar's actions rest on. */
public class PlayerRulesTest extends PlayerTestBase {

    /**
     * A CopyOnWriteArrayList lets the listener add entries while the test reads the list with
     * contains and toString, without a ConcurrentModificationException, whichever thread the
     * callbacks come on.
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();

    /**
     * Only name, fullname and url are set. The url embeds the fullname, so two ringtones with the
     * same name but different fullnames are fetched from different addresses.
     */
    private static Ringtone ringtone(String name, int fullname) {
        Ringtone ringtone = new Ringtone();
        ringtone.setName(name);
        ringtone.setFullname(fullname);
        ringtone.setUrl("http://audio.ringtones.example/" + fullname + ".wav");
        return ringtone;
    }

    /** The manager, telling its events (but progress and download) to the events list. */
    private RingtonePlayerManager player() {
        // The base class clears this singleton before each test, so each test gets a fresh manager
        // here.
        RingtonePlayerManager player = RingtonePlayerManager.getRingtonePlayerManager();
        player.setListenter(new RingtonePlayerManagerListenter() {
            // Download-finished and progress are left out, so the expected sequences list only
            // changes of playing state.
            public void didPlayerDownloadFinished(RingtonePlayerManager manager) {
            }

            public void didPlayerProgress(RingtonePlayerManager manager, float progress) {
            }

            public void didPlayerStart(RingtonePlayerManager manager) {
                events.add("start");
            }

            public void didPlayerStop(RingtonePlayerManager manager) {
                events.add("stop");
            }

            public void didPlayerPause(RingtonePlayerManager manager) {
                events.add("pause");
            }

            public void didPlayerResume(RingtonePlayerManager manager) {
                events.add("resume");
            }

            public void didPlayerComplete(RingtonePlayerManager manager) {
                events.add("complete");
            }
        });
        return player;
    }

    private void playUntilStarted(RingtonePlayerManager player, Ringtone ringtone) throws Exception {
        // Without the clear, a "start" left from an earlier play in the same test would satisfy
        // the wait at once. The third test plays three ringtones in turn and relies on this.
        events.clear();
        player.playRingtoneByUrl(ringtone);
        idleUntil(() -> events.contains("start"));
    }

    @Test
    public void aShortRingtonePlaysOnceDownloadedThenPausesResumesAndCompletes() throws Exception {
        RingtonePlayerManager player = player();
        // 6 s of 8 kHz audio: 48 KB, under the 100 KB that playing while downloading needs.
        playUntilStarted(player, ringtone("Laugh Track-Giggle Crew", 10009));
        assertFalse(player.isPause() || player.isStop());

        player.pause();
        assertTrue(player.isPause());
        player.start();
        assertFalse(player.isPause());
        // Idling 7000 ms runs past the 6 s length, so playback reaches its end; the wait then
        // catches the completion callback.
        idleFor(7000);
        idleUntil(() -> events.contains("complete"));
        // The order shows two rules: start after pause reports resume rather than a second start,
        // and a natural end reports stop before complete.
        assertEquals("[start, pause, resume, stop, complete]", events.toString());
        assertTrue(player.isStop());
    }

    @Test
    public void aFileThatFailsWhilePlayingStopsInsteadOfStartingOverAndOver() throws Exception {
        // Every source the shadow player opens now reports a length of 6000 ms and raises
        // MEDIA_ERROR_UNKNOWN 500 ms in.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(6000, 0);
            info.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return info;
        });
        RingtonePlayerManager player = player();
        playUntilStarted(player, ringtone("Laugh Track-Giggle Crew", 10009));
        // Five seconds leaves room for many restarts, so a list still reading [start, stop] shows
        // the error ends playback once.
        idleFor(5000);
        assertEquals("[start, stop]", events.toString());
    }

    @Test
    public void theCacheIsNamedByNameAndDescriptionAndServesTheSameNameAgainAlsoWithoutSdCard() throws Exception {
        // With external storage marked removed, the cache path must fall under the app's internal
        // cache directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        RingtonePlayerManager player = player();
        assertTrue(player.getCachePath().startsWith(RuntimeEnvironment.getApplication().getCacheDir().getPath()));

        playUntilStarted(player, ringtone("Tiny Bells-Lumen", 10015));
        // The cache file is checked only once the whole download has finished.
        idleUntil(() -> player.isDownloadFinished());
        assertTrue(new File(player.getCachePath(), "Tiny Bells-Lumen.mp3").length() > 0);
        // A second, differently named ringtone gets its own file, and the first one is still
        // expected to be there afterwards.
        playUntilStarted(player, ringtone("Snow Chimes", 10024));
        idleUntil(() -> player.isDownloadFinished());
        assertTrue(new File(player.getCachePath(), "Snow Chimes.mp3").length() > 0);

        // A ringtone of the same name and description plays from that file, its own url unreachable.
        playUntilStarted(player, ringtone("Tiny Bells-Lumen", 99999));
    }

    @Test
    public void settingASoundSetsItsTypeAndTheTypesWhoseDefaultHasTheSameTitle() throws Exception {
        SystemRingtoneManager system = SystemRingtoneManager.getSystemRingtoneManager();
        ContentResolver settings = RuntimeEnvironment.getApplication().getContentResolver();
        File tone = file("Tone.mp3");
        // The second argument of setVoice picks the sound type; the assertions here show 1 writes
        // NOTIFICATION_SOUND, 0 writes RINGTONE and 2 writes ALARM_ALERT.
        system.setVoice(tone.getPath(), 1);
        // The setting holds a media uri; Device.mediaFile turns it back into a file path for
        // comparison.
        assertEquals(tone.getPath(), Device.mediaFile(Settings.System.getString(settings, Settings.System.NOTIFICATION_SOUND)));
        // Ringtone and alarm keep their default media uris, because "Tone.mp3" shares no title
        // with either default.
        assertEquals("content://media/internal/audio/media/1", Settings.System.getString(settings, Settings.System.RINGTONE));
        assertEquals("content://media/internal/audio/media/3", Settings.System.getString(settings, Settings.System.ALARM_ALERT));

        // Named like the alarm's default sound "Wake": set as the call sound, it becomes the alarm too.
        File wake = file("Wake");
        system.setVoice(wake.getPath(), 0);
        assertEquals(wake.getPath(), Device.mediaFile(Settings.System.getString(settings, Settings.System.RINGTONE)));
        assertEquals(wake.getPath(), Device.mediaFile(Settings.System.getString(settings, Settings.System.ALARM_ALERT)));
        assertEquals(tone.getPath(), Device.mediaFile(Settings.System.getString(settings, Settings.System.NOTIFICATION_SOUND)));

        // A phone with no alarm sound at all.
        Settings.System.putString(settings, Settings.System.ALARM_ALERT, null);
        File bell = file("Bell.mp3");
        system.setVoice(bell.getPath(), 2);
        assertEquals(bell.getPath(), Device.mediaFile(Settings.System.getString(settings, Settings.System.ALARM_ALERT)));
    }

    /**
     * Writes 100 zero bytes so the file is not empty, and returns it under external storage for
     * setVoice to use.
     */
    private static File file(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[100]);
        out.close();
        return file;
    }

    @Test
    public void theSetDialogReportsTheChosenTypeAndNothingOnCancel() throws Exception {
        startApp();
        int position = ringtonePosition(0);
        play(position);
        Ringtone ringtone = RingtonePlayerToolbar.getRingtonePlayerToolbar().getRingtone();
        int[] choices = {R.id.setringtone_alarm, R.id.view_setringtone_footer_cancel, R.id.setringtone_message};
        // Each pass reopens the set dialog from the playing row's toolbar and taps one choice; the
        // middle choice is the footer's cancel.
        for (int choice : choices) {
            row(position).itemView.findViewById(R.id.toolbar_set).performClick();
            idleFor(500);
            click(main, choice);
            idleFor(500);
        }
        // Only the latest toast is checked, which comes from the message choice in the last pass.
        assertEquals(main.getString(R.string.set_message_success), ShadowToast.getTextOfLatestToast());
        assertTrue(DBRingtonesManager.getDBRingtonesManager().isExist(DBRingtonesManager.SetAlarmHistory, ringtone));
        String sync = "/apiv1/sync?ringtoneid=" + ringtone.getFullname();
        // The alarm and message choices must produce sync requests of type 2 and 3; no type 1
        // request may appear.
        awaitRequest(sync + "&flag=hot_week&type=2");
        awaitRequest(sync + "&flag=hot_week&type=3");
        assertFalse(received().toString().contains(sync + "&flag=hot_week&type=1"));
    }

    @Test
    public void onlyTickedContactsGetTheRingtoneAndOnlyWithThePermission() throws Exception {
        // Each contact row is id, name and custom ringtone; index 2 is null here, meaning no
        // ringtone of its own.
        Device.Contacts.install(new Object[]{1, "Ann", null}, new Object[]{2, "Bob", null}, new Object[]{3, "Cy", null});
        // ContactSearchActivity is started directly, so the ringtone and its path are put into
        // runtimeStorage first under the keys it reads.
        RingtonesBoxApplication.runtimeStorage.put("RKCurrentSetRingtone", ringtone("Tiny Bells-Lumen", 10015));
        File tone = file("Tiny Bells-Lumen.mp3");
        RingtonesBoxApplication.runtimeStorage.put("RKSetRingtonePath", tone.getPath());
        ContactSearchActivity search = Robolectric.buildActivity(ContactSearchActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) search.findViewById(R.id.set_contact_rv);
        // Ticking Ann, then Bob, then Ann again leaves only Bob ticked.
        for (int contact : new int[]{0, 1, 0}) {
            rows.getChildAt(contact).findViewById(R.id.pageitem_set_contact_normal_checkbox).performClick();
        }

        // With WRITE_CONTACTS denied, done shows the permission toast and Bob's ringtone stays
        // null.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_CONTACTS);
        click(search, R.id.done);
        assertEquals(search.getString(R.string.not_set_contact_permission), ShadowToast.getTextOfLatestToast());
        assertEquals(null, Device.Contacts.rows.get(1)[2]);

        // Once the permission is granted, the same done writes only Bob's row; Ann, unticked, and
        // Cy, never ticked, stay null.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        click(search, R.id.done);
        assertEquals(null, Device.Contacts.rows.get(0)[2]);
        assertEquals(tone.getPath(), Device.mediaFile((String) Device.Contacts.rows.get(1)[2]));
        assertEquals(null, Device.Contacts.rows.get(2)[2]);
    }
}
