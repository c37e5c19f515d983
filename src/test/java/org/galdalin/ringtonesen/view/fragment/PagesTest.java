package org.galdalin.ringtonesen.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.galdalin.ringtonesen.AppTestBase;
import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.activity.ForwardPagesActivity;
import org.galdalin.ringtonesen.activity.MainActivity;
import org.galdalin.ringtonesen.activity.RingtonesBoxMainActivity;
import org.galdalin.ringtonesen.data.db.DBJsonCacheManager;
import org.galdalin.ringtonesen.data.network.KeywordsDataModel;
import org.galdalin.ringtonesen.data.network.PagesDataModel;
import org.galdalin.ringtonesen.service.AWConfig;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J9 tab pages, J10 sections by style, J11 paging, J12 forwarding, J13 the banner link. */
public class PagesTest extends AppTestBase {

    @After
    public void serverUp() {
        server.failingHosts.clear();
    }

    static RingtonesBoxMainActivity startMain() throws Exception {
        // The app has its config from the server by the time the user opens it.
        idleUntil(() -> AWConfig.getStringByName("rt_migu_ad_info", null) != null);
        return startNext(Robolectric.buildActivity(MainActivity.class).setup().get(), RingtonesBoxMainActivity.class);
    }

    static RecyclerView list(BasePagesFragment pages) {
        return (RecyclerView) pages.getCurrentPageFragment().getView().findViewById(R.id.recycler_view);
    }

    static List<String> titles(ViewPager pager) {
        List<String> titles = new java.util.ArrayList<String>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
        }
        return titles;
    }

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

    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idleFor(50);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void tabsShowServerPagesAndWebTabs() throws Exception {
        RingtonesBoxMainActivity main = startMain();
        ViewPager home = (ViewPager) main.findViewById(R.id.tab_home_content_viewpager);
        assertEquals(java.util.Arrays.asList("Featured", "New", "Hot tones"), titles(home));
        main.findViewById(R.id.tab_essence).performClick();
        idleFor(10);
        ViewPager essence = (ViewPager) main.findViewById(R.id.tab_essence_content_viewpager);
        assertEquals(java.util.Arrays.asList("Charts", "All-time", "Ringback"), titles(essence));
        // The first page is current: its rank categories (1008) and rows come from the server.
        RecyclerView charts = list(main.getCurrentFragment());
        idleUntil(() -> rows(charts).contains("Top 10 | View more"));
        System.out.println("CHARTS " + rows(charts));
        // Moving to the web tab and back to a list page.
        essence.setCurrentItem(2);
        idleFor(100);
        essence.setCurrentItem(1);
        idleFor(100);
        RecyclerView allTime = list(main.getCurrentFragment());
        try { idleUntil(() -> loaded(allTime, "All-time hot")); } catch (AssertionError e) {
        System.out.println("ALLTIME " + main.getCurrentFragment().currentPagePositon + " " + rows(allTime) + " " + ((RingtonesLoadMorePageFragment) main.getCurrentFragment().getCurrentPageFragment()).isCurrentPage);
        RingtonesLoadMorePageFragment f = (RingtonesLoadMorePageFragment) main.getCurrentFragment().getCurrentPageFragment();
        java.lang.reflect.Field st = in.srain.cube.views.ptr.PtrFrameLayout.class.getDeclaredField("mStatus"); st.setAccessible(true);
        System.out.println("STATE lmpi=" + f.loadMorePageItem + " last=" + f.lastUpdateTime + " ptr=" + st.get(f.refreshPtrFrameLayout) + " resumed=" + f.isResumed() + " loading=" + f.ringtonesDataService.isLoading + " items=" + f.pageItems.size() + " name=" + f.ringtonesDataService.name);
        throw e; }

        main.findViewById(R.id.tab_categories).performClick();
        idleFor(10);
        ViewPager categories = (ViewPager) main.findViewById(R.id.tab_categories_content_viewpager);
        assertEquals(java.util.Arrays.asList("Styles", "Moods"), titles(categories));
        RecyclerView styles = list(main.getCurrentFragment());
        idleUntil(() -> rows(styles).contains("Moods"));
        System.out.println(rows(styles));
        System.out.println(rows(allTime));
    }
}
