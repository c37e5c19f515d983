package org.galdalin.ringtonesen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.galdalin.ringtonesen.activity.RingtonesBoxMainActivity;
import org.galdalin.ringtonesen.view.fragment.BasePageFragment;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): starts the app as a phone's launcher does, from the manifest's
 * launcher activity, against the stand-in server, and prints what the user sees on the screen it
 * reaches. Its name keeps it out of the test run; the command names it.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Activity activity = start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        // A screen that closes itself hands on to the one it started (at once, or after its animation).
        long end = System.currentTimeMillis() + 20000;
        while (activity.isFinishing() && System.currentTimeMillis() < end) {
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = start(next);
            } else {
                idleFor(100);
            }
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        if (!(activity instanceof RingtonesBoxMainActivity)) {
            return;
        }
        RingtonesBoxMainActivity main = (RingtonesBoxMainActivity) activity;
        int[] tabs = {R.id.tab_search, R.id.tab_categories, R.id.tab_home, R.id.tab_essence, R.id.tab_mine};
        StringBuilder line = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.length; i++) {
            String title = ((TextView) main.findViewById(tabs[i])).getText().toString();
            line.append(' ').append(i == main.currentTabPosition ? "[" + title + "]" : title);
        }
        System.out.println(line);
        BasePageFragment page = main.getCurrentFragment().getCurrentPageFragment();
        List<String> rows = settledRows(page);
        ViewPager pager = (ViewPager) main.getCurrentFragment().getView().findViewById(R.id.tab_home_content_viewpager);
        PagerAdapter pages = pager.getAdapter();
        line = new StringBuilder("Pages:");
        for (int i = 0; i < pages.getCount(); i++) {
            String title = String.valueOf(pages.getPageTitle(i));
            line.append(' ').append(i == pager.getCurrentItem() ? "[" + title + "]" : title);
        }
        System.out.println(line);
        System.out.println("Sections and rows of the page shown:");
        for (String row : rows) {
            System.out.println("  " + row);
        }
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The page's rows once they have stopped changing for a while (bundled data, then the server's). */
    private static List<String> settledRows(BasePageFragment page) throws Exception {
        List<String> rows = new ArrayList<String>();
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 20000;
        while (System.currentTimeMillis() < end && (rows.isEmpty() || System.currentTimeMillis() - quietSince < 1500)) {
            idleFor(100);
            Thread.sleep(20);
            List<String> now = page.getView() == null ? new ArrayList<String>()
                    : rows((RecyclerView) page.getView().findViewById(R.id.recycler_view));
            if (!now.equals(rows)) {
                rows = now;
                quietSince = System.currentTimeMillis();
            }
        }
        return rows;
    }
}
