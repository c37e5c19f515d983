/*
 * Builds a swipeable tab screen from a page list kept in RingtonesBoxApplication.runtimeStorage,
 * such as the list contactUs and aboutUs in FixedSettingPageFragment store there. onCreate runs
 * fillingData first, so pages, pageFragments and pageTitles are filled in step before onCreateView
 * builds the pager adapter over them. Each page becomes a fragment chosen by its title and
 * receives the page as JSON. Load-more list fragments are flagged current and loaded in three
 * places: by the tab listener on each change, by setup for a lone page, and by setup for tab 0.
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

import java.util.ArrayList;

import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.RingtonesBoxApplication;
import org.galdalin.ringtonesen.data.entity.Category;
import org.galdalin.ringtonesen.data.entity.Page;
import org.galdalin.ringtonesen.data.entity.SuperPageItem;
import org.galdalin.ringtonesen.view.adapter.PageFragmentPagerAdapter;

public class ForwardPagesFragment extends BasePagesFragment {

    /**
     * The pages are read here, before any view exists, so the adapter built in onCreateView finds
     * its lists ready.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fillingData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_forward_pages, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.tab_loadmore_pages_content_viewpager);
        titleTextView = (TextView)view.findViewById(R.id.nav_title);
        titleTextView.setText(R.string.tab_home);
        // The fragment itself is the click listener for the back and full-player buttons.
        view.findViewById(R.id.nav_back).setOnClickListener(this);
        fullPlayerButton = (ImageButton) view.findViewById(R.id.nav_fullplayer);
        fullPlayerButton.setOnClickListener(this);
        // The adapter serves the prebuilt fragments by position and takes titles from pages, so
        // both lists must keep the same order and length. It uses getFragmentManager, not the
        // child manager that HomePagesFragment uses.
        pageFragmentPagerAdapter = new PageFragmentPagerAdapter(getFragmentManager()) {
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
        // Keeps one page on each side of the visible one alive.
        viewPager.setOffscreenPageLimit(1);

        smartTabLayoutHdicator = (SmartTabLayout) view.findViewById(R.id.tab_loadmore_pages_content_indicator);
        // Sets the tab strip by page count. One page hides the strip with zero-size params, and
        // two or three pages share the width evenly. More than three pages, or a null list, leave
        // the strip's defaults.
        if (pages != null && pages.size() <= 3) {
            if (pages.size() == 1) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
                smartTabLayoutHdicator.setLayoutParams(params);
                // With a lone page no tab change will ever flag it current, so a load-more page is
                // flagged and loaded here.
                BasePageFragment pageFragment = pageFragments.get(0);
                if (pageFragment instanceof RingtonesLoadMorePageFragment) {
                    RingtonesLoadMorePageFragment fragment = (RingtonesLoadMorePageFragment) pageFragment;
                    fragment.isCurrentPage = true;
                    fragment.loadPageItemsData();
                    fragment.buildRefreshAndLoadAutoRefresh();
                }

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
                // Only the selected load-more page stays flagged current. All flags are cleared
                // first, then the chosen page is set, loads its items and builds its refresh
                // control.
                currentPagePositon = i;
                for (BasePageFragment fragment: pageFragments) {
                    if (fragment instanceof RingtonesLoadMorePageFragment) {
                        RingtonesLoadMorePageFragment loadMoreFragment = (RingtonesLoadMorePageFragment) fragment;
                        loadMoreFragment.isCurrentPage = false;
                    }
                }
                BasePageFragment pageFragment = pageFragments.get(i);
                if (pageFragment instanceof RingtonesLoadMorePageFragment) {
                    RingtonesLoadMorePageFragment loadMoreFragment = (RingtonesLoadMorePageFragment) pageFragment;
                    loadMoreFragment.isCurrentPage = true;
                    loadMoreFragment.loadPageItemsData();
                    loadMoreFragment.buildRefreshAndLoadAutoRefresh();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Starts on tab 0, then moves to the tab that matches the first item's category sort when
        // enough pages exist. new stays at 0, hot needs two pages for tab 1, and random needs
        // three for tab 2. For example, sort hot with one page leaves tab 0, as does any other
        // sort text.
        viewPager.setCurrentItem(0);

        if (pages != null && pages.size() > 0) {
            Page firstPage = pages.get(0);
            if (firstPage.getSuperPageItems().size() > 0) {
                SuperPageItem superPageItem = firstPage.getSuperPageItems().get(0);
                Category category = superPageItem.getCategory();
                if (category != null) {
                    if (category.getSort() != null) {
                        String sort = category.getSort();
                        if ("new".equals(sort) && pages.size() >= 1) {
                            viewPager.setCurrentItem(0);
                        } else if ("hot".equals(sort) && pages.size() >= 2) {
                            viewPager.setCurrentItem(1);
                        } else if ("random".equals(sort) && pages.size() >= 3) {
                            viewPager.setCurrentItem(2);
                        }
                    }
                }
            }
        }

        // When the view ends up on tab 0, that tab's load-more page is flagged and loaded directly
        // here.
        if (viewPager.getCurrentItem() == 0 && pageFragments.size() > 0) {
            BasePageFragment pageFragment = pageFragments.get(0);
            if (pageFragment instanceof RingtonesLoadMorePageFragment) {
                RingtonesLoadMorePageFragment loadMoreFragment = (RingtonesLoadMorePageFragment) pageFragment;
                loadMoreFragment.isCurrentPage = true;
                loadMoreFragment.loadPageItemsData();
                loadMoreFragment.buildRefreshAndLoadAutoRefresh();
            }
        }
        return view;
    }

    private void fillingData() {
        // The unchecked cast expects an ArrayList of Page under RKPagesNameForActivity. When
        // nothing is stored, the fragment lists are left unchanged.
        pages = (ArrayList<Page>)RingtonesBoxApplication.runtimeStorage.get("RKPagesNameForActivity");
        if (pages != null) {
            pageFragments.clear();
            pageTitles.clear();
            for (int i = 0; i < pages.size(); i++) {
                Page page = pages.get(i);
                // Each fragment receives its page as a Gson JSON string under PageEntityString,
                // not as the object itself.
                String pageString = new Gson().toJson(page);
                BasePageFragment fragment = null;
                // The page title decides the fragment type. Setting, contact-us, about-us and report
                // pages get FixedSettingPageFragment, all but about-us with the pageitem background.
                // The contact page gets FixedContactPageFragment. Every other page gets a load-more
                // list.
                if (page.getTitle().equals(getString(R.string.title_setting)) || page.getTitle().equals(getString(R.string.title_contact_us)) || page.getTitle().equals(getString(R.string.title_about_us)) || page.getTitle().equals(getString(R.string.ringtone_info_report))) {
                    fragment = new FixedSettingPageFragment();
                    if (page.getTitle().equals(getString(R.string.title_setting)) || page.getTitle().equals(getString(R.string.title_contact_us)) || page.getTitle().equals(getString(R.string.ringtone_info_report))) {
                        ((FixedSettingPageFragment) fragment).backgroundColorID = R.color.pageitem_bg;
                    }
                } else if (page.getTitle().equals(getString(R.string.title_contact))) {
                    fragment = new FixedContactPageFragment();
                } else {
                    fragment = new RingtonesLoadMorePageFragment();
                }
                Bundle bundle = new Bundle();
                bundle.putString("PageEntityString", pageString);
                fragment.setArguments(bundle);
                pageFragments.add(fragment);
                // Each title is kept in pageTitles at the same index as its fragment.
                pageTitles.add(String.format("%s", page.getTitle()));
            }
        }
    }
}
