/*
 * Robolectric tests of the tab pages built from server page lists. They cover which tabs and
 * sections appear for each style code, how paged lists load, refresh and fail, and where headers,
 * category cells and banner pictures forward. The fake server can fail or slow down each host;
 * serverUp resets both after every test so later tests see a working server. When hosts fail, the
 * tests check that the app falls back to cached replies, then to bundled JSON. Some tests call the
 * fragments' load callbacks directly to check which thread changes the list and that a broken
 * section does not end the app.
 */
package org.galdalin.ringtonesen.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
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
import org.galdalin.ringtonesen.data.entity.Category;
import org.galdalin.ringtonesen.data.entity.PageItem;
import org.galdalin.ringtonesen.data.entity.Ringtone;
import org.galdalin.ringtonesen.data.entity.SuperPageItem;
import org.galdalin.ringtonesen.data.network.PageItemsDataModel;
import org.galdalin.ringtonesen.data.network.PagesDataModel;
import org.galdalin.ringtonesen.service.AWConfig;
import org.galdalin.ringtonesen.view.adapter.PageItemRecyclerViewAdapter;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Tab pages, sections by style, paging, forwarding and the banner link. */
public class PagesTest extends AppTestBase {

    @After
    public void serverUp() {
        // Both collections belong to the shared fake server, so a failure or delay left behind
        // would change every later test.
        server.failingHosts.clear();
        server.slowHosts.clear();
    }

    static RingtonesBoxMainActivity startMain() throws Exception {
        // The app has its config from the server by the time the user opens it.
        idleUntil(() -> AWConfig.getStringByName("rt_migu_ad_info", null) != null);
        // startNext yields the activity the launcher hands over to.
        return startNext(Robolectric.buildActivity(MainActivity.class).setup().get(), RingtonesBoxMainActivity.class);
    }

    static RecyclerView list(BasePagesFragment pages) {
        return (RecyclerView) pages.getCurrentPageFragment().getView().findViewById(R.id.recycler_view);
    }

    static List<String> titles(ViewPager pager) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
        }
        return titles;
    }

    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // Depth-first, in child order. The instanceof check in the loop condition stops it at
        // leaves, and null means no TextView has exactly that text.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out. The
        // scroll and a short idle bring the row into view first.
        list.scrollToPosition(position);
        idleFor(50);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The list a forwarded page (under that title) shows, once its paged section has loaded. */
    static List<String> forwarded(RingtonesBoxMainActivity main, String title, String section) throws Exception {
        ForwardPagesActivity page = startNext(main, ForwardPagesActivity.class);
        // The title is read from the started intent, so it holds even while the page's own views
        // are still loading.
        assertEquals(title, page.getIntent().getStringExtra("ActivityTitle"));
        RecyclerView list = list(page.pagesFragment);
        idleUntil(() -> loaded(list, section));
        page.finish();
        // The rows are read from the list captured before finish, after the paged section has
        // loaded.
        return rows(list);
    }

    @Test
    public void tabsShowServerPagesWithSectionsByStyleAndWebTabs() throws Exception {
        RingtonesBoxMainActivity main = startMain();
        ViewPager home = (ViewPager) main.findViewById(R.id.tab_home_content_viewpager);
        assertEquals(Arrays.asList("Featured", "New", "Hot tones"), titles(home));

        main.findViewById(R.id.tab_essence).performClick();
        idleFor(10);
        ViewPager essence = (ViewPager) main.findViewById(R.id.tab_essence_content_viewpager);
        assertEquals(Arrays.asList("Charts", "All-time", "Ringback"), titles(essence));
        // Rank categories (1008) with their top three, then a rank list (2003) numbered to 5.
        RecyclerView charts = list(main.getCurrentFragment());
        idleUntil(() -> rows(charts).contains("Top 10 | View more"));
        List<String> rows = rows(charts);
        // A rank category row shows three cells, each a ringtone followed by its artist.
        assertEquals("Bass Drop | · Sub Zero | Neon Drive | · Pulse Unit | Party Starter | · DJ Kola", rows.get(1));
        // The fifth row under the header is numbered 5, and the row after it carries no number.
        assertTrue(rows.get(rows.indexOf("Top 10 | View more") + 5).startsWith("5 | "));
        assertTrue(rows.get(rows.indexOf("Top 10 | View more") + 6).startsWith("Arcade Hero | "));
        // Through the web tab to the second page: a single paged section, without a header.
        essence.setCurrentItem(2);
        idleFor(100);
        essence.setCurrentItem(1);
        RecyclerView allTime = list(main.getCurrentFragment());
        idleUntil(() -> loaded(allTime, "All-time hot"));
        // The single section has no header, so row 0 is already the first ranked ringtone.
        assertTrue(rows(allTime).get(0).startsWith("1 | Bass Drop"));

        main.findViewById(R.id.tab_categories).performClick();
        idleFor(10);
        ViewPager categories = (ViewPager) main.findViewById(R.id.tab_categories_content_viewpager);
        assertEquals(Arrays.asList("Styles", "Moods"), titles(categories));
        // A four-cell grid (1005) and a two-cell one (1006).
        RecyclerView styles = list(main.getCurrentFragment());
        idleUntil(() -> rows(styles).contains("Moods"));
        // Eight cells of the four-cell grid fill two rows, printed as one string. The two-cell
        // grid lists four moods.
        assertEquals(Arrays.asList("Styles", "Piano | Guitar | Classic | Electronic | Retro | Party | Funny | Nature", "", "Moods",
                "Calm | Funny | Party | Nature"), rows(styles));
    }

    @Test
    public void sectionsWithNoCategoriesOrNoIconShowEmpty() throws Exception {
        RingtonesBoxMainActivity main = startMain();
        // Grids with an empty category list, and a cover list and topic headers (one by its
        // category, one by its page item) with no icon.
        List<SuperPageItem> items = new ArrayList<SuperPageItem>();
        // Grid styles with empty category lists, the cover style 2002, and the two header styles.
        // Every item carries an empty Category with no icon.
        for (String style : new String[]{"1003", "1004", "1005", "1006", "2002", "-6", "-5"}) {
            PageItem pageItem = new PageItem();
            pageItem.setStyle(style);
            pageItem.setTitle("Rainy day");
            pageItem.setCategories(new ArrayList<Category>());
            pageItem.setRingtones(new ArrayList<Ringtone>());
            SuperPageItem item = new SuperPageItem();
            item.setLocalStyleType(style);
            item.setPageItem(pageItem);
            item.setCategory(new Category());
            items.add(item);
        }
        RecyclerView list = list(main.getCurrentFragment());
        // Swapping the adapter makes the list bind these items at once. The test fails if binding
        // an empty grid or an icon-less header throws.
        list.setAdapter(new PageItemRecyclerViewAdapter(main, items, null));
        assertEquals(Arrays.asList("", "", "", "", "", "", "Rainy day"), rows(list));
    }

    @Test
    public void pagesFallBackToCacheThenBundledData() throws Exception {
        // With both hosts failing and nothing cached, the page list and sections come from bundled
        // data.
        server.failingHosts.add("api.service.example");
        server.failingHosts.add("api.ringtones.example");
        RingtonesBoxMainActivity main = startMain();
        // Nothing cached yet: the bundled page list and the bundled sections of its first page.
        ViewPager home = (ViewPager) main.findViewById(R.id.tab_home_content_viewpager);
        assertEquals("Featured", titles(home).get(0));
        RecyclerView featured = list(main.getCurrentFragment());
        idleUntil(() -> rows(featured).contains("Moods"));

        // A reply of the server is cached and wins over the bundled data when the server is down.
        server.failingHosts.clear();
        PagesDataModel pages = new PagesDataModel();
        // The call returns synchronously while its server request is still running. Once the reply
        // arrives it is stored under the cache key, so the code waits for that entry.
        pages.loadPagesForName("rank_v2", "cached_pages");
        idleUntil(() -> DBJsonCacheManager.getDBJsonCacheManager().getJsonFromCache("cached_pages") != null);
        server.failingHosts.add("api.service.example");
        // The service host is down again, so page 1's title can only come from the cached reply.
        assertEquals("All-time", new PagesDataModel().loadPagesForName("rank_v2", "cached_pages").get(1).getTitle());
        assertEquals("Featured", new PagesDataModel().loadPagesForName("home_v2", "default_home_pages").get(0).getTitle());
        // A key with no cache entry and no bundled data, with the server down, yields null rather
        // than an empty list.
        assertEquals(null, new PagesDataModel().loadPagesForName("home_v2", "no_such_pages"));
    }

    @Test
    public void homeOpensWithoutPagesWhenTheCachedPageSetIsEmpty() throws Exception {
        // The server once answered an empty page set, which was cached, and is now out of reach.
        DBJsonCacheManager.getDBJsonCacheManager().cacheJson("default_home_pages", "{\"status\":0,\"data\":[]}", true);
        server.failingHosts.add("api.service.example");
        RingtonesBoxMainActivity main = startMain();
        // The home pager opens with zero pages and no exception.
        assertEquals(new ArrayList<String>(), titles((ViewPager) main.findViewById(R.id.tab_home_content_viewpager)));
    }

    @Test
    public void eachTabShowsItsPagesAgainOnceTheScreenIsMadeAgain() throws Exception {
        idleUntil(() -> AWConfig.getStringByName("rt_migu_ad_info", null) != null);
        // The intent MainActivity started is used to build the main activity through a controller,
        // so it can be recreated.
        Intent start = Shadows.shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity();
        ActivityController<RingtonesBoxMainActivity> controller = Robolectric.buildActivity(RingtonesBoxMainActivity.class, start).setup();
        int[] tabs = {R.id.tab_categories, R.id.tab_essence, R.id.tab_mine, R.id.tab_home};
        // Visiting every tab first creates each tab's fragments before the recreate.
        for (int tab : tabs) {
            controller.get().findViewById(tab).performClick();
            idleFor(100);
        }
        // As when the phone is turned.
        controller.recreate();
        for (int tab : tabs) {
            controller.get().findViewById(tab).performClick();
            idleFor(100);
            // After recreation each tab's current page must have a view again.
            assertNotNull(controller.get().getCurrentFragment().getCurrentPageFragment().getView());
        }
    }

    @Test
    public void sectionsArrivingAfterTheBundledOnesStillPageTheirList() throws Exception {
        // A 4000 ms delay on the ringtones host makes the server's sections arrive after the
        // bundled ones are already shown.
        server.slowHosts.put("api.ringtones.example", 4000);
        RingtonesBoxMainActivity main = startMain();
        RecyclerView featured = list(main.getCurrentFragment());
        // The bundled sections come first: Home's paged one loads, All-time's has none.
        idleUntil(() -> loaded(featured, "newest"));
        main.findViewById(R.id.tab_essence).performClick();
        idleFor(10);
        ((ViewPager) main.findViewById(R.id.tab_essence_content_viewpager)).setCurrentItem(1);
        RecyclerView allTime = list(main.getCurrentFragment());
        idleUntil(() -> rows(allTime).contains("Topics"));
        // Then the server's, each with a paged list: after other sections, or alone.
        idleUntil(() -> loaded(featured, "Hot this week") && loaded(allTime, "All-time hot"));
        // A server section is placed after the bundled ones. The row after the "Latest" header
        // starts with its first ringtone.
        assertTrue(rows(featured).get(rows(featured).indexOf("Latest | View more") + 1).startsWith("Laugh Track"));
    }

    @Test
    public void listsPageOnScrollRefreshOnPullAndShowFailureOffline() throws Exception {
        RingtonesBoxMainActivity main = startMain();
        ViewPager home = (ViewPager) main.findViewById(R.id.tab_home_content_viewpager);
        home.setCurrentItem(1);
        RingtonesLoadMorePageFragment page = (RingtonesLoadMorePageFragment) main.getCurrentFragment().getCurrentPageFragment();
        RecyclerView list = list(main.getCurrentFragment());
        idleUntil(() -> loaded(list, "latest"));
        // 25 a page, newest first, then the footer.
        List<String> rows = rows(list);
        // 25 ringtones plus the footer row.
        assertEquals(26, rows.size());
        assertEquals("Loading", rows.get(25));
        list.scrollBy(0, 100000);
        // 30 ringtones plus the end footer, and the page reports itself finished.
        idleUntil(() -> rows(list).size() == 31 && page.isFinished());
        assertEquals(main.getString(R.string.not_more), rows(list).get(30));
        // A pull, once the last refresh's header has closed, reloads the first page in place of
        // the rows.
        idleUntil(() -> !page.refreshPtrFrameLayout.isRefreshing());
        idleFor(2000);
        page.refreshPtrFrameLayout.autoRefresh();
        idleUntil(() -> rows(list).size() == 26);
        // After the refresh the list holds exactly the first page again: 26 rows, equal to the
        // rows before paging.
        assertEquals(rows, rows(list));

        // Offline, a list with nothing to show shows the failure view.
        server.failingHosts.add("api.ringtones.example");
        // With no active network and the host failing, a new main activity cannot load page 1 of
        // home.
        Shadows.shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        RingtonesBoxMainActivity offline = startMain();
        View failure = ((HomePagesFragment) offline.getCurrentFragment()).pageFragments.get(1).getView().findViewById(R.id.fragment_loadmore_fail);
        idleUntil(() -> failure.getVisibility() == View.VISIBLE);
    }

    /** Waits, without running the main looper, until a task is posted to it. */
    static void awaitPost() throws Exception {
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        // Wall-clock limit of 5 s, polling every 1 ms. On timeout it returns without failing and
        // leaves the following assertions to catch it.
        long end = System.currentTimeMillis() + 5000;
        while (looper.isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(1);
        }
    }

    @Test
    public void arrivingRowsAndSectionsChangeTheShownListOnlyOnTheMainThread() throws Exception {
        RingtonesBoxMainActivity main = startMain();
        RingtonesLoadMorePageFragment page = (RingtonesLoadMorePageFragment) main.getCurrentFragment().getCurrentPageFragment();
        RecyclerView list = list(main.getCurrentFragment());
        idleUntil(() -> loaded(list, "Hot this week") && !page.refreshPtrFrameLayout.isRefreshing());
        // This is the adapter's live list, so it shows any change as soon as it happens. The copy
        // in before is fixed.
        List<SuperPageItem> shown = ((PageItemRecyclerViewAdapter) list.getAdapter()).getPageItems();
        List<SuperPageItem> before = new ArrayList<SuperPageItem>(shown);
        PageItem section = page.loadMorePageItem.getPageItem();

        ArrayList<Ringtone> batch = new ArrayList<Ringtone>(Arrays.asList(section.getRingtones().get(0)));
        // The callback is called from the test thread with one ringtone. The asserts that follow
        // show the row is added only by a task on the main looper.
        page.didLoadRingtonesSuccess(null, (ArrayList<Ringtone>) section.getRingtones(), batch);
        awaitPost();
        // A task is posted but not yet run, so the shown list is unchanged.
        assertTrue(before.equals(shown));
        idleFor(10);
        // The single new ringtone row has been added once the looper runs.
        assertEquals(before.size() + 1, shown.size());

        before = new ArrayList<SuperPageItem>(shown);
        // A new section list with only this section replaces the shown sections only after the
        // looper runs, as with the rows above.
        page.didPageItemsLoadSuccess(null, new ArrayList<PageItem>(Arrays.asList(section)));
        awaitPost();
        assertTrue(before.equals(shown));
        idleFor(10);
        assertEquals(section, shown.get(0).getPageItem());
    }

    @Test
    public void aPageWithABrokenSectionIsDroppedWithoutEndingTheApp() throws Exception {
        List<Throwable> uncaught = new CopyOnWriteArrayList<Throwable>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Throwables from any thread are collected rather than ending the run. The previous
        // handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            PageItemsDataModel model = new PageItemsDataModel(null);
            String section = "{\"forward_type\":\"none\",\"isforward\":0,\"limit\":0,\"name\":\"n\",\"offset\":0,\"preload\":0,"
                    + "\"section\":\"s\",\"sort\":\"new\",\"title\":\"t\",\"type\":\"ringtone\",\"style\":";
            // Both replies are the same section except for style: "wide" is not a numeric code,
            // while "1001" is.
            model.didLoadSuccess(null, new JSONObject("{\"status\":0,\"data\":{\"data\":[" + section + "\"wide\"}]}}"));
            model.didLoadSuccess(null, new JSONObject("{\"status\":0,\"data\":{\"data\":[" + section + "\"1001\"}]}}"));
            // The model has finished building its page items.
            idleUntil(() -> model.pageItems != null);
            idleFor(100);
            // An empty list proves that no thread threw while either reply was handled.
            assertEquals("[]", uncaught.toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void sectionsForwardToRankListCategoryAndTopicPages() throws Exception {
        RingtonesBoxMainActivity main = startMain();
        RecyclerView list = list(main.getCurrentFragment());
        idleUntil(() -> loaded(list, "Hot this week"));
        List<String> rows = rows(list);

        // A header's "View more": the whole rank list.
        row(list, rows.indexOf("Hot this week | View more")).performClick();
        // The rank list has eight rows, led by rank 1.
        List<String> rank = forwarded(main, "Hot this week", "Hot this week");
        assertTrue(rank.get(0).startsWith("1 | Bass Drop"));
        assertEquals(8, rank.size());

        // A category cell: its new, popular and random lists, the popular one (its sort) shown.
        withText(row(list, rows.indexOf("Piano | Guitar | Funny | Classic")), "Piano").performClick();
        ForwardPagesActivity category = startNext(main, ForwardPagesActivity.class);
        ViewPager tabs = (ViewPager) category.findViewById(R.id.tab_loadmore_pages_content_viewpager);
        assertEquals(Arrays.asList("Newest", "Popular", "Random"), titles(tabs));
        // Index 1 is Popular, the section's sort, so that tab opens first.
        assertEquals(1, tabs.getCurrentItem());
        RecyclerView piano = list(category.pagesFragment);
        idleUntil(() -> loaded(piano, "piano"));
        assertTrue(rows(piano).get(0).startsWith("Morning Keys"));
        category.finish();

        // A banner picture: the topic page, with its description over its list.
        ViewPager banner = (ViewPager) row(list, 0).findViewById(R.id.pageitem_topic_1002_viewpager);
        // Index 0 is a topic picture. Each banner page's view is tagged with its index.
        banner.setCurrentItem(0, false);
        idleFor(10);
        banner.findViewWithTag(0).performClick();
        // The topic page is forwarded with an empty title. Its list shows the description at row 1
        // and the first ringtone at row 2.
        List<String> topic = forwarded(main, "", "topic_rain");
        assertEquals("Tones for grey skies", topic.get(1));
        assertTrue(topic.get(2).startsWith("Rain on Glass"));
    }

    @Test
    public void bannerLinkOpensInTheBrowser() throws Exception {
        RingtonesBoxMainActivity main = startMain();
        RecyclerView list = list(main.getCurrentFragment());
        idleUntil(() -> loaded(list, "Hot this week"));
        // Binds every row once here, so the row() call below binds the banner a second time.
        rows(list);
        // The configured link is added once to the three topics, however often the row is bound.
        ViewPager banner = (ViewPager) row(list, 0).findViewById(R.id.pageitem_topic_1002_viewpager);
        // Three topics plus one configured link, even after two bindings.
        assertEquals(4, banner.getAdapter().getCount());
        banner.setCurrentItem(3, false);
        idleFor(10);
        // The last page is the configured link. Clicking it starts an ACTION_VIEW intent with that
        // URL as its data.
        banner.findViewWithTag(3).performClick();
        Intent view = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://web.ringtones.example/list/editors", view.getDataString());
    }
}
