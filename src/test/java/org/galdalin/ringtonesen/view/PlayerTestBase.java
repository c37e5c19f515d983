package org.galdalin.ringtonesen.view;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.galdalin.ringtonesen.AppTestBase;
import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.RingtonesBoxApplication;
import org.galdalin.ringtonesen.activity.MainActivity;
import org.galdalin.ringtonesen.activity.RingtonesBoxMainActivity;
import org.galdalin.ringtonesen.data.entity.Ringtone;
import org.galdalin.ringtonesen.manager.RingtoneDownloadManager;
import org.galdalin.ringtonesen.manager.RingtonePlayerManager;
import org.galdalin.ringtonesen.utils.AWUtils;
import org.galdalin.ringtonesen.view.adapter.PageStyleRingtoneViewHolder.RingtoneViewHolder;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The app started from its launcher, on the Device, with the Home page from the stand-in server.
 */
public abstract class PlayerTestBase extends AppTestBase {

    protected RingtonesBoxMainActivity main;
    protected RecyclerView list;
    private int earlierRequests;

    @Before
    public void newProcess() {
        Device.setUp();
        // A new process: the app's singletons are made again, and nothing has played yet.
        RingtonePlayerManager.getRingtonePlayerManager().stop();
        ReflectionHelpers.setStaticField(RingtonePlayerManager.class, "ringtonePlayerManager", null);
        ReflectionHelpers.setStaticField(RingtoneDownloadManager.class, "ringtoneDownloadManager", null);
        ReflectionHelpers.setStaticField(RingtonePlayerToolbar.class, "ringtonePlayerToolbar", null);
        RingtonesBoxApplication.runtimeStorage.clear();
        earlierRequests = server.received().size();
        // Pages take a second over the phone's network, so the bundled page shows before the server's.
        server.slowHosts.put("api.ringtones.example", 1000);
    }

    @After
    public void networkAsBefore() {
        server.slowHosts.clear();
        server.failingHosts.clear();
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

    /** The requests that the stand-in server has received in this test. */
    protected List<String> received() {
        List<String> all = server.received();
        return all.subList(earlierRequests, all.size());
    }

    /** Waits until the stand-in server has received a request that contains the text. */
    protected void awaitRequest(String part) throws Exception {
        idleUntil(() -> received().toString().contains(part));
    }

    /** The file the player caches the ringtone in. */
    protected static String ringtoneFile(Ringtone ringtone) {
        return new File(RingtonePlayerManager.getRingtonePlayerManager().getCachePath(), ringtone.getName() + "-" + ringtone.getDescription() + ".mp3").getPath();
    }

    protected static int drawableOf(ImageView view) {
        return Shadows.shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    protected static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
