package org.galdalin.ringtonesen.view;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.galdalin.ringtonesen.AppTestBase;
import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.RingtonesBoxApplication;
import org.galdalin.ringtonesen.activity.MainActivity;
import org.galdalin.ringtonesen.activity.RingtonesBoxMainActivity;
import org.galdalin.ringtonesen.manager.RingtonePlayerManager;
import org.galdalin.ringtonesen.utils.AWUtils;
import org.galdalin.ringtonesen.view.adapter.PageStyleRingtoneViewHolder.RingtoneViewHolder;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertEquals;

/**
 * The app started from its launcher with the Home page from the stand-in server, on a device whose
 * media player plays any file (as long as its 8 kHz 8-bit WAV data lasts) and whose settings name
 * default call, notification and alarm sounds.
 */
public abstract class PlayerTestBase extends AppTestBase {

    protected RingtonesBoxMainActivity main;
    protected RecyclerView list;

    @Before
    public void device() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                (int) ((new File((String) ReflectionHelpers.getField(source, "dataSource")).length() - 44) / 8), 0));
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.System.putString(resolver, Settings.System.RINGTONE, "content://media/internal/audio/media/11");
        Settings.System.putString(resolver, Settings.System.NOTIFICATION_SOUND, "content://media/internal/audio/media/12");
        Settings.System.putString(resolver, Settings.System.ALARM_ALERT, "content://media/internal/audio/media/13");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        // A new process: nothing played yet.
        RingtonesBoxApplication.runtimeStorage.clear();
        RingtonePlayerManager.getRingtonePlayerManager().stop();
    }

    /** Starts the app and waits for the Home page's rows. */
    protected void startApp() throws Exception {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        main = startNext(launcher, RingtonesBoxMainActivity.class);
        idleUntil(() -> main.getCurrentFragment().getCurrentPageFragment() != null
                && main.getCurrentFragment().getCurrentPageFragment().getView() != null);
        list = (RecyclerView) main.getCurrentFragment().getCurrentPageFragment().getView().findViewById(R.id.recycler_view);
        idleUntil(() -> hasRingtoneRow());
    }

    private boolean hasRingtoneRow() {
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            if (AWUtils.isRingtonesStyle(list.getAdapter().getItemViewType(position))) {
                return true;
            }
        }
        return false;
    }

    /** The adapter position of the list's n-th ringtone row (from 0). */
    protected int ringtonePosition(int n) {
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            if (AWUtils.isRingtonesStyle(list.getAdapter().getItemViewType(position)) && n-- == 0) {
                return position;
            }
        }
        throw new AssertionError("no ringtone row " + n);
    }

    /** Scrolls the row at the position into view. */
    protected RingtoneViewHolder row(int position) {
        list.scrollToPosition(position);
        idleFor(10);
        return (RingtoneViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    /** Taps the row, waits until its ringtone plays and lets a second of it play. */
    protected RingtoneViewHolder play(int position) throws Exception {
        row(position).getContentView().performClick();
        RingtonePlayerManager player = RingtonePlayerManager.getRingtonePlayerManager();
        idleUntil(() -> !player.isStop() && player.isDownloadFinished());
        idleFor(1000);
        return row(position);
    }

    /** Starts the activity that the given one started last, and gives its controller for closing it. */
    protected static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    protected static void click(Activity activity, int id) {
        activity.getWindow().getDecorView().findViewById(id).performClick();
        idleFor(10);
    }

    protected static int drawableOf(android.widget.ImageView view) {
        return Shadows.shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    protected static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
