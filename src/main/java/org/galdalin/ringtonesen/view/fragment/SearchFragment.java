/*
 * Search tab that opens result pages either from typed text or from a grid of suggested keywords.
 * Both paths call PageItemForwardManager.buildPagesForKeyword, with false for typed text and true
 * for a grid keyword. The resulting pages are put into shared runtime storage, then
 * ForwardPagesActivity is started with the keyword as its title, and an analytics event is logged.
 * When the build yields no pages, nothing opens. Suggestions come from a KeywordsDataModel, which
 * calls back into this fragment.
 */
package org.galdalin.ringtonesen.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.RingtonesBoxApplication;
import org.galdalin.ringtonesen.activity.ForwardPagesActivity;
import org.galdalin.ringtonesen.data.entity.Keyword;
import org.galdalin.ringtonesen.data.entity.Page;
import org.galdalin.ringtonesen.data.listenter.KeywordsDataModelListenter;
import org.galdalin.ringtonesen.data.network.KeywordsDataModel;
import org.galdalin.ringtonesen.listenter.SearchKeywordListenter;
import org.galdalin.ringtonesen.manager.FlurryManager;
import org.galdalin.ringtonesen.manager.PageItemForwardManager;
import org.galdalin.ringtonesen.view.adapter.KeywordsAdapter;

public class SearchFragment extends BasePagesFragment implements
        SearchKeywordListenter, View.OnClickListener,
        KeywordsDataModelListenter {
    /**
     * The list given to the adapter. A successful keyword load replaces it with the loaded list.
     */
    protected ArrayList<Keyword> keywords = new ArrayList<Keyword>();
    /**
     * Created with this fragment as its listener, so results arrive through the didLoadKeywords
     * callbacks.
     */
    protected KeywordsDataModel keywordsDataService = new KeywordsDataModel(this);

    protected EditText searchEditText;
    protected GridView keywordsGridView;
    protected KeywordsAdapter keywordsAdapter;

    public SearchFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A new view is inflated on every call, and the keyword load is started again.
        View contentView = inflater.inflate(R.layout.fragment_search, container, false);

        titleTextView = (TextView) contentView.findViewById(R.id.nav_title);
        titleTextView.setText(R.string.tab_search);
        View backButton = contentView.findViewById(R.id.nav_back);
        backButton.setVisibility(View.GONE);
        fullPlayerButton = (ImageButton) contentView.findViewById(R.id.nav_fullplayer);
        fullPlayerButton.setOnClickListener(this);

        searchEditText = (EditText) contentView
                .findViewById(R.id.search_edittext);
        searchEditText
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // A hardware Enter key comes here on key down and again on key up. Only
                        // the key down searches; the key up is consumed.
                        if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
                            return true;
                        }
                        // Trimming makes input of only spaces count as empty.
                        String searchText = searchEditText.getText().toString().trim();
                        // The soft keyboard is hidden on both branches. Empty input only shows the
                        // search tip.
                        if (searchText == null || "".equals(searchText)) {
                            ((InputMethodManager) getActivity()
                                    .getSystemService(
                                            Context.INPUT_METHOD_SERVICE))
                                    .hideSoftInputFromWindow(
                                            getActivity().getCurrentFocus()
                                                    .getWindowToken(),
                                            InputMethodManager.HIDE_NOT_ALWAYS);
                            Toast.makeText(getActivity(), R.string.search_tip,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Keyword k = new Keyword();
                            k.setName(searchText);
                            ((InputMethodManager) getActivity()
                                    .getSystemService(
                                            Context.INPUT_METHOD_SERVICE))
                                    .hideSoftInputFromWindow(
                                            getActivity().getCurrentFocus()
                                                    .getWindowToken(),
                                            InputMethodManager.HIDE_NOT_ALWAYS);
                            // When the build gives null or no pages, nothing is started and no
                            // event is logged.
                            ArrayList<Page> pagesName = PageItemForwardManager.buildPagesForKeyword(k, false);
                            if (pagesName != null && pagesName.size() > 0) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), ForwardPagesActivity.class);
                                intent.putExtra("ActivityTitle", String.valueOf(k.getName()));
                                // The page list goes through shared runtime storage; the intent
                                // carries only the title.
                                RingtonesBoxApplication.runtimeStorage.put("RKPagesNameForActivity", pagesName);
                                startActivity(intent);
                                FlurryManager.onEvent("SearchAction", "Search");
                            }
                        }
                        // Returning true marks the action as handled, whatever the input was.
                        return true;
                    }
                });

        keywordsGridView = (GridView) contentView.findViewById(R.id.search_gridView);
        keywordsAdapter = new KeywordsAdapter(this);
        keywordsAdapter.setKeywords(keywords);
        keywordsGridView.setAdapter(keywordsAdapter);
        // Starts the suggestion request. The grid stays empty until didLoadKeywordsSuccess fills
        // it.
        keywordsDataService.loadKeywords();
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the full-player state is reset each time the tab returns.
        resetFullPlayerState();
    }

    @Override
    public void clickKeyword(Keyword keyword, int index) {
        // Called with the tapped keyword. As with typed search, nothing opens unless at least one
        // page comes back.
        ArrayList<Page> pagesName = PageItemForwardManager.buildPagesForKeyword(keyword, true);
        if (pagesName != null && pagesName.size() > 0) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), ForwardPagesActivity.class);
            intent.putExtra("ActivityTitle", String.valueOf(keyword.getName()));
            RingtonesBoxApplication.runtimeStorage.put("RKPagesNameForActivity", pagesName);
            startActivity(intent);

            FlurryManager.onEvent("SearchAction", "Keyword");
        }

    }

    @Override
    public void onClick(View v) {
        // nav_back closes the activity, and nav_fullplayer opens the full player.
        switch (v.getId()) {
            case R.id.nav_back:
                finishActivity();
                break;
            case R.id.nav_fullplayer:
                toFullPlayActivity();
                break;
        }
    }

    @Override
    public void didLoadKeywordsStart(KeywordsDataModel dataModel) {

    }

    @Override
    public void didLoadKeywordsSuccess(KeywordsDataModel dataModel,
                                       ArrayList<Keyword> keywords) {
        // A null result keeps the current list. Otherwise the field and the adapter both switch to
        // the loaded list before the grid redraws.
        if (keywords != null) {
            this.keywords = keywords;
            keywordsAdapter.setKeywords(keywords);
            keywordsAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void didLoadKeywordsFinished(KeywordsDataModel dataModel) {

    }

    /**
     * A failed load leaves the grid with the keywords it already had.
     */
    @Override
    public void didLoadKeywordsFail(KeywordsDataModel dataModel, VolleyError error) {

    }
}
