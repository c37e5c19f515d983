/*
 * Builds the home tab screen. fillingData, run from onCreate, loads the page set named by an
 * AWConfig flag and makes a load-more list fragment for each page. It then splices web-view tabs,
 * read from a second AWConfig string, into pages, pageFragments and pageTitles at configured
 * positions, keeping the three lists aligned. onCreateView wires these lists into a pager on the
 * child fragment manager with a tab strip. The strip's listener flags and loads the selected list
 * page, refreshes web-view pages and reports the tab index for statistics.
 */
package org.galdalin.ringtonesen.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.data.entity.Page;
import org.galdalin.ringtonesen.service.AWConfig;
import org.galdalin.ringtonesen.view.adapter.PageFragmentPagerAdapter;

public class HomePagesFragment extends BasePagesFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fillingData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home_pages, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.tab_home_content_viewpager);
        titleTextView = (TextView)view.findViewById(R.id.nav_title);
        titleTextView.setText(R.string.tab_home);
        // This screen shows no back button.
        view.findViewById(R.id.nav_back).setVisibility(View.GONE);
        fullPlayerButton = (ImageButton) view.findViewById(R.id.nav_fullplayer);
        fullPlayerButton.setOnClickListener(this);
        // Uses the child fragment manager for the nested pages. The adapter reads fragments by
        // index and titles from pages, which fillingData keeps in step.
        pageFragmentPagerAdapter = new PageFragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int index) {
                return pageFragments.get(index);
            }

            @Override
            public int getCount() {
                return pageFragments.size();
            }

            @Override
            public CharSequence getPageTitle(int index) {
                return pages.get(index).getTitle();
            }
        };
        viewPager.setAdapter(pageFragmentPagerAdapter);
        viewPager.setCurrentItem(0);

        smartTabLayoutHdicator = (SmartTabLayout) view.findViewById(R.id.tab_home_content_indicator);
        // Unlike ForwardPagesFragment, an empty page list also hides the strip. Two or three pages
        // are spread evenly.
        if (pages != null && pages.size() <= 3) {
            if (pages.size() <= 1) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
                smartTabLayoutHdicator.setLayoutParams(params);
            } else {
                smartTabLayoutHdicator.setDistributeEvenly(true);
            }
        }
        smartTabLayoutHdicator.setViewPager(viewPager);
        smartTabLayoutHdicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                currentPagePositon = i;
                // Every tab change clears the current flag of all list pages and calls
                // refreshWebView on every web-view page. The selected page is then activated, and
                // a selected web-view page is refreshed once more.
                for (BasePageFragment fragment: pageFragments) {
                    if (fragment instanceof RingtonesLoadMorePageFragment) {
                        RingtonesLoadMorePageFragment loadMoreFragment = (RingtonesLoadMorePageFragment) fragment;
                        loadMoreFragment.isCurrentPage = false;
                    } else if (fragment instanceof BasePageWebViewFragment) {
                        BasePageWebViewFragment webViewFragment = (BasePageWebViewFragment) fragment;
                        webViewFragment.refreshWebView();
                    }
                }
                BasePageFragment pageFragment = pageFragments.get(i);
                if (pageFragment instanceof RingtonesLoadMorePageFragment) {
                    RingtonesLoadMorePageFragment loadMoreFragment = (RingtonesLoadMorePageFragment) pageFragment;
                    loadMoreFragment.isCurrentPage = true;
                    loadMoreFragment.loadPageItemsData();
                    loadMoreFragment.buildRefreshAndLoadAutoRefresh();
                } else if (pageFragment instanceof BasePageWebViewFragment) {
                    BasePageWebViewFragment webViewFragment = (BasePageWebViewFragment) pageFragment;
                    webViewFragment.refreshWebView();
                }
                // The selected index is reported as text; for example, tab 2 is passed as 2.
                addScrollPageFlurryStatistics(String.valueOf(i));

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        makeFirstPageCurrent();
        return view;
    }

    private void fillingData() {
        // The flag chooses which named page set loads. It is also compared with the first field of
        // each web-tab entry below.
        String pagesFlag = AWConfig.getStringByName("rt_pages_home_flag", "home_v2");
        pages = dataService.loadPagesForName(pagesFlag, "default_home_pages");
        if (pages != null) {
            pageFragments.clear();
            pageTitles.clear();
            for (int i = 0; i < pages.size(); i++) {
                Page page = pages.get(i);
                String pageString = new Gson().toJson(page);
                RingtonesLoadMorePageFragment fragment = new RingtonesLoadMorePageFragment();
                // Only the first page gets a pageCacheName, default_home_page.
                if (i == 0) {
                    fragment.pageCacheName = "default_home_page";
                }
                Bundle bundle = new Bundle();
                bundle.putString("PageEntityString", pageString);
                fragment.setArguments(bundle);
                pageFragments.add(fragment);
                pageTitles.add(String.format("%s", page.getTitle()));
            }
        }
        // 添加WEBVIEW
        String webviewPages = AWConfig.getStringByName("rt_insert_web_pages", "home_v2,2,http://web.example/friend/22c319e691f60f1d,最热彩铃;rank_v2,2,http://web.example/friend/22c319e691f60f1d,最热彩铃;");
        // Entries are split on semicolons and their fields on commas, in the order flag, index,
        // URL, title. String.split drops the empty entry after a trailing semicolon, and entries
        // with fewer than four fields are skipped.
        String[] webviewPageArray = webviewPages.split("\\;");
        for (int i=0; i< webviewPageArray.length; i ++) {
            String webViewPageString = webviewPageArray[i];
            String [] webViewPageStringArray = webViewPageString.split(",");
            if (webViewPageStringArray.length >= 4) {
                // The index is checked against the current size, which grows with each insertion.
                // A later entry's index therefore counts web tabs inserted before it. For example,
                // with 3 pages, an entry at 2 makes 4, and a following entry may use 4. Without a
                // page set there is nothing to insert into.
                if (pages != null && Integer.valueOf(webViewPageStringArray[1]) <= pages.size()) {
                    // Only entries whose flag equals the loaded page set apply. For example, with
                    // flag home_v2 and 3 pages, an entry home_v2,2,url,title puts a web tab at
                    // index 2 and moves the old third page to 3. An entry flagged rank_v2 is
                    // ignored.
                    if (pagesFlag.equals(webViewPageStringArray[0])) {
                        BasePageWebViewFragment fragment = new BasePageWebViewFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("WebViewURLString", webViewPageStringArray[2]);
                        bundle.putString("WebViewTitleString", webViewPageStringArray[3]);
                        fragment.setArguments(bundle);
                        int index = Integer.valueOf(webViewPageStringArray[1]);
                        pageFragments.add(index, fragment);
                        pageTitles.add(index, String.format("%s", webViewPageStringArray[3]));
                        // A bare Page holding only the title is inserted so that pages stays
                        // index-aligned with pageFragments and getPageTitle finds a title for the
                        // web tab.
                        Page page = new Page();
                        page.setTitle(String.format("%s", webViewPageStringArray[3]));
                        pages.add(index, page);
                    }
                }
            }
        }
    }


}
