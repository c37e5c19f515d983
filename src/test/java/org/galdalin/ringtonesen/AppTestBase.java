package org.galdalin.ringtonesen;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.galdalin.ringtonesen.data.entity.SuperPageItem;
import org.galdalin.ringtonesen.view.adapter.PageItemRecyclerViewAdapter;
import org.galdalin.ringtonesen.service.AWConfig;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the stand-in server in stubs/server, which the JVM's proxy
 * setting points every request of the app at.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFrameScroller.class)
public abstract class AppTestBase {

    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new StubServer().start(0);
        }
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    /** Runs the main looper, and lets background threads work, until the condition holds. */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            idleFor(10);
            Thread.sleep(10);
        }
        idleFor(10);
    }

    /**
     * Moves the main looper's clock on in 10 ms steps, running what falls due. A task that posts
     * itself again at once (PtrFrameLayout's scroll checker, whose scroller only ends as the clock
     * moves) runs a bounded number of times a step, where the looper's own idle() would hang.
     */
    protected static void idleFor(long millis) {
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        for (long t = 0; t < millis; t += 10) {
            for (int i = 0; i < 200 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
        }
    }

    /** Starts the activity that the given one started last, as the system would. */
    protected static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + next);
        }
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** What each row of a list shows: the visible texts of the row's view, bound, joined by " | ". */
    protected static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<String>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            List<String> texts = new ArrayList<String>();
            texts(holder.itemView, texts);
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }

    /**
     * Whether a page's list holds the section of that title (or name) and ends with the load-more footer,
     * which comes once its paged section has loaded a batch.
     */
    protected static boolean loaded(RecyclerView list, String section) {
        List<SuperPageItem> items = ((PageItemRecyclerViewAdapter) list.getAdapter()).getPageItems();
        boolean found = false;
        for (SuperPageItem item : items) {
            found |= item.getPageItem() != null && (section.equals(item.getPageItem().getTitle()) || section.equals(item.getPageItem().getName()));
        }
        return found && "-4".equals(items.get(items.size() - 1).getLocalStyleType());
    }

    /** Scrolls the list to a row and taps it, as a user would. */
    protected static void clickRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idleFor(50);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                out.add(text);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Reads a static field of AWConfig, the remote config's state. */
    protected static Object config(String name) throws Exception {
        Field f = AWConfig.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /** Sets a static field of AWConfig, e.g. to start again as at a first start. */
    protected static void setConfig(String name, Object value) throws Exception {
        Field f = AWConfig.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
