/*
 * The app's broadcast receivers are tested through real system broadcasts. network() sets the
 * active connection on the shadow ConnectivityManager and sends CONNECTIVITY_ACTION, which drives
 * the network-change toasts and reloads a page that failed to load. MediaStoreProvider is an
 * in-memory audio table registered at the media authority, so the SMS ringtone receiver's delete,
 * insert and resulting content uri can be inspected. server.failingHosts is shared with
 * AppTestBase's server; the @After hook empties it, so a failed test cannot leave hosts failing
 * for later tests.
 */
package org.galdalin.ringtonesen.receiver;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.database.Cursor;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.galdalin.ringtonesen.AppTestBase;
import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.activity.RingtonesBoxMainActivity;
import org.galdalin.ringtonesen.view.Device;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Network change and the SMS ringtone broadcast. */
public class BroadcastsTest extends AppTestBase {

    @After
    public void hostsBack() {
        // Clearing the list here also covers a test that fails before its own clear, so later
        // tests reach every host.
        server.failingHosts.clear();
    }

    /** The device's network as the system reports it, then the system's broadcast. */
    private static void network(Integer type) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null type means no active network. Otherwise the reported network is CONNECTED and
        // available, of the given type with subtype 0.
        shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The receiver runs on the main looper, so it is idled briefly before its toast or reload
        // is checked.
        idleFor(100);
    }

    @Test
    public void networkChangeToastsTypeAndReloadsFailedList() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network the receiver toasts bad_network.
        network(null);
        assertEquals(app.getString(R.string.bad_network), ShadowToast.getTextOfLatestToast());

        // offline, the Home tab's second page fails to load and shows the failure view
        server.failingHosts.add("api.ringtones.example");
        RingtonesBoxMainActivity main = Robolectric.buildActivity(RingtonesBoxMainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.tab_home_content_viewpager);
        // The page titles come from the server, so the looper is idled until the pager has an
        // adapter with at least two pages.
        idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1);
        pager.setCurrentItem(1);
        View page = main.getCurrentFragment().getCurrentPageFragment().getView();
        // Selecting page 1 starts its load, which fails while the API host fails, and the failure
        // view becomes visible.
        idleUntil(() -> page.findViewById(R.id.fragment_loadmore_fail).getVisibility() == View.VISIBLE);

        // Moving to mobile data only toasts the type here; the API host still fails, so the page
        // stays on its failure view.
        network(ConnectivityManager.TYPE_MOBILE);
        assertEquals(main.getString(R.string.moblie_network), ShadowToast.getTextOfLatestToast());

        server.failingHosts.clear();
        // Once the host answers again, moving to Wi-Fi toasts the type and reloads the failed
        // list, which hides the failure view.
        network(ConnectivityManager.TYPE_WIFI);
        assertEquals(main.getString(R.string.wifi_network), ShadowToast.getTextOfLatestToast());
        idleUntil(() -> page.findViewById(R.id.fragment_loadmore_fail).getVisibility() == View.GONE);
    }

    /**
     * The device's media store for audio rows, kept by _data (Robolectric's own media provider
     * deletes by item uri only).
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Rows are kept in insertion order, and a row's id is its 1-based position at insert time.
         */
        final List<ContentValues> rows = new ArrayList<ContentValues>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The returned id is the list size after adding. With the other file's row left in
            // place, a reinserted tone row is second and gets id 2.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int before = rows.size();
            // A null selection deletes every row; otherwise only rows whose _data equals the first
            // argument are removed.
            rows.removeIf(v -> selection == null || v.getAsString(MediaStore.MediaColumns.DATA).equals(args[0]));
            // The result is the number of rows removed, as ContentResolver.delete reports it.
            return before - rows.size();
        }
    }

    private static ContentValues audio(String path) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DATA, path);
        return v;
    }

    @Test
    public void smsRingtoneBroadcastReplacesOnlyThatFileAndSetsItForMessages() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // with no messaging app there is nothing to set
        app.sendBroadcast(new Intent("com.android.mms.change.ring").putExtra("path", new File(app.getFilesDir(), "sms.mp3").getAbsolutePath()));
        // Before the messaging package is installed this broadcast must complete without error and
        // change nothing.
        idleFor(100);

        // the messaging app that sends this broadcast is on the device, and so is a media store
        PackageInfo mms = new PackageInfo();
        // The package's data directory sits beside the app's own, so createPackageContext can open
        // that package's shared preferences later.
        mms.packageName = "com.android.mms";
        mms.applicationInfo = new ApplicationInfo();
        mms.applicationInfo.packageName = mms.packageName;
        mms.applicationInfo.dataDir = new File(app.getDataDir().getParentFile(), mms.packageName).getPath();
        shadowOf(app.getPackageManager()).installPackage(mms);
        // setupContentProvider returns the provider instance, which lets the test seed and read
        // its rows directly.
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        File tone = new File(app.getFilesDir(), "sms.mp3");
        // The file is written so it exists on disk when the receiver is handed its path.
        Files.write(tone.toPath(), new byte[]{1, 2, 3});
        media.rows.add(audio("/system/media/audio/other.ogg"));
        media.rows.add(audio(tone.getAbsolutePath()));

        app.sendBroadcast(new Intent("com.android.mms.change.ring").putExtra("path", tone.getAbsolutePath()));
        idleFor(100);

        // The receiver deletes the old row for the tone's path and inserts a new one. The other
        // file's row stays, so there are two rows, in this order.
        assertEquals(2, media.rows.size());
        assertEquals("/system/media/audio/other.ogg", media.rows.get(0).getAsString(MediaStore.MediaColumns.DATA));
        assertEquals(tone.getAbsolutePath(), media.rows.get(1).getAsString(MediaStore.MediaColumns.DATA));
        // The reinserted row is flagged IS_NOTIFICATION, which marks it as a message sound in the
        // media store.
        assertTrue(media.rows.get(1).getAsBoolean(MediaStore.Audio.Media.IS_NOTIFICATION));
        Context mmsContext = app.createPackageContext("com.android.mms", Context.CONTEXT_IGNORE_SECURITY);
        // The stored ringtone is the media content uri for the path plus the new row's id, "/2",
        // as the insert trace above gives.
        assertEquals(MediaStore.Audio.Media.getContentUriForPath(tone.getAbsolutePath()) + "/2",
                mmsContext.getSharedPreferences("com.android.mms_preferences", Context.MODE_PRIVATE).getString("pref_key_ringtone", null));

        // a media store that refuses the row leaves the messages' ringtone as it was
        Robolectric.setupContentProvider(Device.Contacts.class, MediaStore.AUTHORITY);
        // Device.Contacts now answers at the media authority, so the insert does not yield a
        // usable row and the saved preference keeps its earlier "/2" value.
        app.sendBroadcast(new Intent("com.android.mms.change.ring").putExtra("path", tone.getAbsolutePath()));
        idleFor(100);
        assertEquals(MediaStore.Audio.Media.getContentUriForPath(tone.getAbsolutePath()) + "/2",
                mmsContext.getSharedPreferences("com.android.mms_preferences", Context.MODE_PRIVATE).getString("pref_key_ringtone", null));
    }
}
