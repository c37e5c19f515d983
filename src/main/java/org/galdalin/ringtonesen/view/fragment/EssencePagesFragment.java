/*
 * Builds the essence tab screen: a ViewPager of page fragments with a SmartTabLayout strip above
 * it. onCreate runs fillingData first, so the base-class lists pages, pageFragments and pageTitles
 * are filled before onCreateView hands them to the adapter, and those three lists stay
 * index-aligned. Each configured page becomes a RingtonesLoadMorePageFragment, and web-view pages
 * named in remote config are spliced in at given positions. On tab selection the listener moves
 * the current-page flag to the chosen fragment and makes it load and refresh.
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

/**
 * - 精华
 */
public class EssencePagesFragment extends BasePagesFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before onCreateView, because the adapter and the tab-strip sizing read pages
        // and pageFragments.
        fillingData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_essence_pages, container, false);

        viewPager = (ViewPager) view.findViewById(R.id.tab_essence_content_viewpager);

        titleTextView = (TextView) view.findViewById(R.id.nav_title);
        titleTextView.setText(R.string.tab_essence);
        view.findViewById(R.id.nav_back).setVisibility(View.GONE);

        fullPlayerButton = (ImageButton) view.findViewById(R.id.nav_fullplayer);
        fullPlayerButton.setOnClickListener(this);

        // The adapter reads the shared lists live; getPageTitle indexes pages, which is kept
        // aligned with pageFragments.
        pageFragmentPagerAdapter = new PageFragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pageFragments.get(position);
            }

            @Override
            public int getCount() {
                return pageFragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return pages.get(position).getTitle();
            }
        };

        viewPager.setAdapter(pageFragmentPagerAdapter);
        viewPager.setCurrentItem(0);

        smartTabLayoutHdicator = (SmartTabLayout) view.findViewById(R.id.tab_essence_content_indicator);

        // With 0 or 1 page the strip collapses to zero size, with 2 or 3 the tabs share the width
        // evenly, and with more than 3 or a null list the layout's own settings apply.
        if (pages != null && pages.size() <= 3) {
            if (pages.size() <= 1) {
                smartTabLayoutHdicator.setLayoutParams(new LinearLayout.LayoutParams(0,0));
            } else{
                smartTabLayoutHdicator.setDistributeEvenly(true);
            }

        }

        smartTabLayoutHdicator.setViewPager(viewPager);
        smartTabLayoutHdicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int currentPagePositon) {
                EssencePagesFragment.this.currentPagePositon = currentPagePositon;

                // Every load-more fragment loses the current flag and every web-view fragment is
                // refreshed first, so only the newly selected load-more fragment ends with
                // isCurrentPage true.
                for (BasePageFragment pageFragment : pageFragments) {
                    if (pageFragment instanceof RingtonesLoadMorePageFragment) {
                        ((RingtonesLoadMorePageFragment)pageFragment).isCurrentPage = false;
                    } else if (pageFragment instanceof BasePageWebViewFragment) {
                        ((BasePageWebViewFragment)pageFragment).refreshWebView();
                    }
                }

                BasePageFragment basePageFragment = pageFragments.get(currentPagePositon);
                if (basePageFragment instanceof RingtonesLoadMorePageFragment) {
                    RingtonesLoadMorePageFragment ringtonesLoadMorePageFragment = (RingtonesLoadMorePageFragment) basePageFragment;
                    ringtonesLoadMorePageFragment.isCurrentPage = true;
                    ringtonesLoadMorePageFragment.loadPageItemsData();
                    ringtonesLoadMorePageFragment.buildRefreshAndLoadAutoRefresh();
                } else if (basePageFragment instanceof BasePageWebViewFragment) {
                    ((BasePageWebViewFragment)basePageFragment).refreshWebView();
                }

                // The position is reported as a string, e.g. "2" for the third tab.
                addScrollPageFlurryStatistics(String.valueOf(currentPagePositon));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        makeFirstPageCurrent();
        return view;
    }

    private void fillingData() {
        // The flag picks which page set to load and also filters the web-page entries below by
        // their first field.
        String pageJSONFlag = AWConfig.getStringByName("rt_pages_rank_flag", "rank_v2");
        pages = dataService.loadPagesForName(pageJSONFlag, "default_essence_pages");

        // A null result returns early, leaving pageFragments and pageTitles uncleared.
        if (pages == null) {
            return;
        }

        pageFragments.clear();
        pageTitles.clear();

        for (int i = 0; i < pages.size(); i++) {
            Page page = pages.get(i);

            // The page reaches its fragment as JSON in the arguments bundle under
            // "PageEntityString".
            String pageJSONString = new Gson().toJson(page);
            RingtonesLoadMorePageFragment ringtoneEssencesPageFragment = new RingtonesLoadMorePageFragment();
            // Only the first two pages get fixed cache names; later pages keep the fragment's
            // default.
            if (i == 0) {
                ringtoneEssencesPageFragment.pageCacheName = "default_essence_rank_page";
            } else if (i == 1) {
                ringtoneEssencesPageFragment.pageCacheName = "default_essence_section_page";
            }

            Bundle bundle = new Bundle();
            bundle.putString("PageEntityString", pageJSONString);
            ringtoneEssencesPageFragment.setArguments(bundle);

            pageFragments.add(ringtoneEssencesPageFragment);
            pageTitles.add(String.format("%s", page.getTitle()));
        }

        // Entries: "<page flag>,<insert index>,<url>,<title>" separated by ';'
        String webPages = AWConfig.getStringByName("rt_insert_web_pages", "home_v2,2,http://ring.example/friend/22c319e691f60f1d,最热彩铃;rank_v2,2,http://ring.example/friend/22c319e691f60f1d,最热彩铃;");
        String[] webPageArray = webPages.split("\\;");
        // Entries with fewer than four fields, another flag, or an index above the current page
        // count are skipped; a non-numeric index makes Integer.valueOf throw
        // NumberFormatException.
        for (int i = 0; i < webPageArray.length; i++) {
            String webPageItem = webPageArray[i];
            String[] webInfos = webPageItem.split((","));

            if (webInfos.length < 4) {
                continue;
            }

            if (Integer.valueOf(webInfos[1]) > pages.size() || !pageJSONFlag.equals(webInfos[0])) {
                continue;
            }

            BasePageWebViewFragment basePageWebViewFragment = new BasePageWebViewFragment();

            Bundle bundle = new Bundle();
            bundle.putString("WebViewURLString", webInfos[2]);
            bundle.putString("WebViewTitleString", webInfos[3]);
            basePageWebViewFragment.setArguments(bundle);

            int index = Integer.valueOf(webInfos[1]);
            // Inserting at the same index in all three lists keeps them aligned. Example: with
            // flag "rank_v2", 3 pages and entry "rank_v2,2,<url>,<title>", the web page lands at
            // position 2 and the former third page moves to 3; an index equal to the size appends.
            // Since pages grows with each insertion, later entries are checked against the larger
            // count.
            pageFragments.add(index, basePageWebViewFragment);
            pageTitles.add(index, String.format("%s", webInfos[3]));

            Page page = new Page();
            page.setTitle(String.format("%s", webInfos[3]));
            pages.add(index, page);
        }
    }
}
