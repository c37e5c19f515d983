/*
 * Drives the app's search tab under Robolectric and checks the paging model behind its result
 * lists. searchTab opens the ringtone box screen on its search tab, keyword reads one cell of the
 * keyword grid, and results checks the title of the result screen a search starts and returns its
 * row titles. Two tests pass hand-written JSON replies straight to
 * RingtonesDataModel.didLoadSuccess to check the loading flag, the next page and which list holds
 * the rows. The test server's failing hosts carry over between tests, so they are cleared after
 * each one.
 */
package org.galdalin.ringtonesen.view.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.galdalin.ringtonesen.AppTestBase;
import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.activity.ForwardPagesActivity;
import org.galdalin.ringtonesen.activity.MainActivity;
import org.galdalin.ringtonesen.activity.RingtonesBoxMainActivity;
import org.galdalin.ringtonesen.data.db.DBRingtonesManager;
import org.galdalin.ringtonesen.data.entity.Ringtone;
import org.galdalin.ringtonesen.data.network.RingtonesDataModel;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Hot keywords and search. */
public class SearchTest extends AppTestBase {

    @After
    public void serverUp() {
        server.failingHosts.clear();
    }

    static RingtonesBoxMainActivity searchTab() {
        RingtonesBoxMainActivity main = startNext(Robolectric.buildActivity(MainActivity.class).setup().get(), RingtonesBoxMainActivity.class);
        main.findViewById(R.id.tab_search).performClick();
        idleFor(10);
        return main;
    }

    static String keyword(GridView grid, int position) {
        // Asks the adapter for a fresh cell with no recycled view, so the text comes from the
        // adapter's data, not from a cell already on screen.
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.grid_item_title)).getText().toString();
    }

    /** The result list's ringtone titles, once its paged search has loaded. */
    static List<String> results(RingtonesBoxMainActivity main, String title) throws Exception {
        ForwardPagesActivity results = startNext(main, ForwardPagesActivity.class);
        assertEquals(title, ((TextView) results.findViewById(R.id.nav_title)).getText().toString());
        // The recycler is looked up in the view of the pager's current page fragment rather than
        // in the activity's own layout.
        RecyclerView list = (RecyclerView) results.pagesFragment.getCurrentPageFragment().getView().findViewById(R.id.recycler_view);
        idleUntil(() -> loaded(list, title));
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            // Keeps the text before the first " | " of each row, so "Rain on Glass | x" becomes
            // "Rain on Glass"; a row with no separator, such as "No more ringtones", stays whole.
            rows.set(i, rows.get(i).split(" \\| ")[0]);
        }
        return rows;
    }

    @Test
    public void keywordsFromServerOpenKeywordAndTypedSearches() throws Exception {
        RingtonesBoxMainActivity main = searchTab();
        GridView grid = (GridView) main.findViewById(R.id.search_gridView);
        // The grid fills asynchronously, so the test waits until the adapter holds the 8 keywords
        // from the server.
        idleUntil(() -> grid.getAdapter().getCount() == 8);
        assertEquals("piano", keyword(grid, 0));
        assertEquals("rain", keyword(grid, 1));

        // A tapped keyword matches tags exactly (iw=1).
        grid.getAdapter().getView(1, null, grid).performClick();
        // Only the two tagged ringtones come back, followed by the list's closing "No more
        // ringtones" row.
        assertEquals(Arrays.asList("Rain on Glass", "Thunder Roll", "No more ringtones"), results(main, "rain"));

        // A typed query also matches titles (iw=0).
        EditText box = (EditText) main.findViewById(R.id.search_edittext);
        // The user taps the box (Robolectric keeps the focused view apart).
        box.requestFocus();
        Shadows.shadowOf(main).setCurrentFocus(box);
        // The spaces around the word must be dropped, since the result title is "rain"; matching
        // titles adds "Night Train", which holds "rain" only inside "Train".
        box.setText("  rain ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Arrays.asList("Rain on Glass", "Thunder Roll", "Night Train", "No more ringtones"), results(main, "rain"));

        box.setText(" ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A query of only spaces counts as empty: a tip toast appears and no result screen starts.
        assertEquals(main.getString(R.string.search_tip), ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aPageStaysLoadingUntilItsReplyIsRead() throws Exception {
        // Every getInt on the reply waits on this latch, so didLoadSuccess must return before the
        // reply is read, or the test hangs here.
        CountDownLatch read = new CountDownLatch(1);
        JSONObject reply = new JSONObject("{\"status\":0,\"info\":{\"total\":28},\"pagination\":{\"next_page\":3,\"after\":0},\"data\":[]}") {
            @Override
            public int getInt(String name) throws JSONException {
                try {
                    read.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                return super.getInt(name);
            }
        };
        RingtonesDataModel results = new RingtonesDataModel(null);
        results.listenters.clear();
        // As loadMore sets it when it asks for page 2.
        results.isLoading = true;
        try {
            results.didLoadSuccess(null, reply);
            // A scroll now must not ask for page 2 again.
            assertTrue(results.isLoading);
        } finally {
            // Released in finally so that a failed assertion still frees the blocked read.
            read.countDown();
        }
        idleUntil(() -> !results.isLoading);
        // Once the reply is read, its next_page of 3 becomes the model's next page and loading
        // ends.
        assertEquals(3, results.getNextPage());
    }

    @Test
    public void aBatchReplacesTheListHandedOutAndARefreshStartsItOver() throws Exception {
        RingtonesDataModel results = new RingtonesDataModel(null);
        results.listenters.clear();
        // The list handed out before the load must still be empty afterwards, because the parsed
        // rows go into a new list that replaces ringtones.
        ArrayList<Ringtone> handedOut = results.ringtones;
        results.isLoading = true;
        results.didLoadSuccess(null, new JSONObject("{\"status\":0,\"info\":{\"total\":1},\"pagination\":{\"next_page\":-1,\"after\":0},\"data\":[{\"name\":\"Rain-Soft\"}]}"));
        idleUntil(() -> !results.isLoading);
        assertEquals(0, handedOut.size());
        // The name "Rain-Soft" yields the description "Soft", the part after the hyphen.
        assertEquals("Soft", results.ringtones.get(0).getDescription());

        // a refresh that brings nothing leaves nothing
        results.resetPageInfo();
        results.isLoading = true;
        results.didLoadSuccess(null, new JSONObject("{\"status\":0,\"info\":{\"total\":0},\"pagination\":{\"next_page\":-1,\"after\":0},\"data\":[]}"));
        idleUntil(() -> !results.isLoading);
        assertEquals(0, results.ringtones.size());

        // a history read again from its first page holds each ringtone once
        DBRingtonesManager.getDBRingtonesManager().removeAll(DBRingtonesManager.ListenHistory);
        DBRingtonesManager.getDBRingtonesManager().addHistory(DBRingtonesManager.ListenHistory, MineTest.ringtone(1, "Heard", null));
        RingtonesDataModel history = new RingtonesDataModel(null);
        history.listenters.clear();
        history.name = DBRingtonesManager.ListenHistory;
        history.resetPageInfo();
        // No idle wait follows either loadMore, so the history has to be read from the database
        // within the call itself.
        history.loadMore();
        history.resetPageInfo();
        history.loadMore();
        assertEquals(1, history.ringtones.size());
    }

    @Test
    public void keywordsFallBackToBundledDataWhenServerIsDown() throws Exception {
        // With the API host failing, the grid is filled from data bundled with the app: 6
        // keywords, starting with "Piano" instead of the server's "piano".
        server.failingHosts.add("api.ringtones.example");
        GridView grid = (GridView) searchTab().findViewById(R.id.search_gridView);
        idleUntil(() -> grid.getAdapter().getCount() > 0);
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals("Piano", keyword(grid, 0));
    }
}
