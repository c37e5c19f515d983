/*
 * Two screens are driven through Robolectric's ActivityController: the web page screen, and the
 * test list that plays a tapped ringtone. Each test builds its activity with setup() and asserts
 * on its views and on Robolectric shadows. It then runs pause, stop and destroy, and checks what
 * destruction releases. Waiting on background work goes through AppTestBase's idleUntil and
 * idleFor, which advance the paused main looper rather than real time.
 */
package org.galdalin.ringtonesen.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.webkit.WebView;
import android.widget.TextView;

import org.galdalin.ringtonesen.AppConstants;
import org.galdalin.ringtonesen.AppTestBase;
import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.RingtonesBoxApplication;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import static org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo;

/** The web page screen and the test list. */
public class ScreensTest extends AppTestBase {

    @Test
    public void webPageShowsUrlUnderTitleAndGoesBack() {
        // The URL and title travel only as intent extras, so the asserts on the title bar and the
        // WebView's last loaded URL show the activity uses both unchanged.
        String url = "http://web.ringtones.example/list/editors";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra(AppConstants.WebViewUrl, url).putExtra(AppConstants.ActivityTitle, "Editors");
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        WebViewActivity web = controller.get();
        assertEquals("Editors", ((TextView) web.findViewById(R.id.nav_title)).getText().toString());
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.activity_webview_webview)).getLastLoadedUrl());

        // nothing has played in this process yet
        RingtonesBoxApplication.runtimeStorage.remove(AppConstants.RKRingtoneForFullPlayer);
        // With no AppConstants.RKRingtoneForFullPlayer entry in runtimeStorage, the full-player
        // button shows the not_play_ringtone toast and opens no player.
        web.findViewById(R.id.nav_fullplayer).performClick();
        assertEquals(web.getString(R.string.not_play_ringtone), ShadowToast.getTextOfLatestToast());

        // Back finishes the activity but does not destroy it; destruction only happens once the
        // controller is driven through pause, stop and destroy.
        web.findViewById(R.id.nav_back).performClick();
        assertTrue(web.isFinishing());
        controller.pause().stop().destroy();
        // The WebView is read from the destroyed activity's view tree to check that destroying the
        // screen also destroyed its WebView.
        assertTrue(shadowOf((WebView) web.findViewById(R.id.activity_webview_webview)).wasDestroyCalled());
    }

    @Test
    public void testListShowsServerRingtonesAndPlaysTappedOneUntilClosed() throws Exception {
        ActivityController<TestRingtonesActivity> controller = Robolectric.buildActivity(TestRingtonesActivity.class).setup();
        TestRingtonesActivity test = controller.get();
        // The list is filled by a server request off the UI thread, so the looper is idled until
        // the ringtones list has entries.
        idleUntil(() -> test.ringtones.size() > 0);
        // The adapter's count must match the backing list, which shows the adapter was fed the
        // same data.
        assertEquals(test.ringtones.size(), test.ringtonesListView.getAdapter().getCount());

        Map<String, Object> first = test.ringtones.get(0);
        String url = (String) first.get("url");
        assertTrue(url, url.startsWith("http://audio.ringtones.example/"));
        // the device's player knows this stream, which takes a second to prepare
        addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)), new MediaInfo(8000, 1000));
        // MediaInfo(8000, 1000) registers an 8000 ms stream with a 1000 ms preparation delay. The
        // shadow clock moves only when something advances it, so an unchanged uptime after the
        // click shows the tap did not prepare the stream synchronously.
        long tapped = SystemClock.uptimeMillis();
        shadowOf(test.ringtonesListView).performItemClick(0);
        // The tap does not hold the UI thread while the stream prepares.
        assertEquals(tapped, SystemClock.uptimeMillis());
        // 1100 ms of looper time covers the 1000 ms preparation plus a margin, so the asynchronous
        // prepare completes and playback starts.
        idleFor(1100);
        MediaPlayer player = test.mediaPlayer;
        assertTrue(player.isPlaying());

        // Destroying the screen must release its player, which leaves the shadow MediaPlayer in
        // the END state.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
