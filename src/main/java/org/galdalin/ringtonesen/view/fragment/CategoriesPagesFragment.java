/*
 * Category tab screen: it loads the category page list named by a configured flag, creates one
 * RingtonesLoadMorePageFragment per page with the Page as JSON in its arguments, and shows them as
 * tabs. Order matters here: onCreate fills pages and pageFragments before onCreateView builds the
 * pager adapter over them. The adapter takes its count from pageFragments and its titles from
 * pages, so both lists must stay index-aligned; fillingData keeps them aligned by adding one
 * fragment per page. Selecting a tab marks that fragment current, reloads it and logs the change.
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
import org.galdalin.ringtonesen.utils.AWUtils;
import org.galdalin.ringtonesen.view.adapter.PageFragmentPagerAdapter;

public class CategoriesPagesFragment extends BasePagesFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fillingData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_categories_pages, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.tab_categories_content_viewpager);
        titleTextView = (TextView) view.findViewById(R.id.nav_title);
        titleTextView.setText(R.string.tab_categories);
        // The back button is hidden on this screen, and the full-player button is wired to onClick
        // in BasePagesFragment.
        view.findViewById(R.id.nav_back).setVisibility(View.GONE);
        /**fullPlayerButton**/
        fullPlayerButton = (ImageButton) view.findViewById(R.id.nav_fullplayer);
        fullPlayerButton.setOnClickListener(this);
        AWUtils.highlightifyView(fullPlayerButton);
        // Uses the child fragment manager because the page fragments are nested inside this
        // fragment.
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

        smartTabLayoutHdicator = (SmartTabLayout)view.findViewById(R.id.tab_categories_content_indicator);
        /**不超过3个tab时平分宽度，只有1个时隐藏指示器**/
        if(pages != null && pages.size() <= 3) {
            // With one page or none, the indicator gets a zero size, which hides it. Two or three
            // pages share the width evenly, and more pages keep the library's default layout.
            if (pages.size() <= 1) {
                smartTabLayoutHdicator.setLayoutParams(new LinearLayout.LayoutParams(0,0));
            } else {
                smartTabLayoutHdicator.setDistributeEvenly(true);
            }
        }
        smartTabLayoutHdicator.setViewPager(viewPager);
        smartTabLayoutHdicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stored first, so getCurrentPageFragment returns the newly selected page.
                currentPagePositon = position;

                // Every page is cleared first, so only the selected one stays marked as current.
                for(BasePageFragment fragment:pageFragments){

                    if(fragment instanceof RingtonesLoadMorePageFragment){
                        ((RingtonesLoadMorePageFragment) fragment).isCurrentPage = false;
                    }
                }

                BasePageFragment pageFragment = pageFragments.get(position);
                // The selected page reloads its data every time it is selected, and then its
                // refresh and load-more setup is rebuilt. With at most one page, pull-to-refresh
                // is closed.
                if(pageFragment instanceof RingtonesLoadMorePageFragment){

                    ((RingtonesLoadMorePageFragment) pageFragment).isCurrentPage = true;
                    ((RingtonesLoadMorePageFragment) pageFragment).loadPageItemsData();
                    ((RingtonesLoadMorePageFragment) pageFragment).buildRefreshAndLoadAutoRefresh();
                    if(pageFragmentPagerAdapter.getCount() <= 1){
                        ((RingtonesLoadMorePageFragment) pageFragment).closePullAndRefresh();
                    }
                }
                // Logged under the main activity's current-tab ScrollPage event with the position
                // as text; for example, "2" for the third page.
                addScrollPageFlurryStatistics(String.valueOf(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Unlike a tab selection, this only sets the flag, so the first page gets no reload, no
        // refresh setup and no statistics event.
        makeFirstPageCurrent();
        return view;
    }

    private void fillingData(){
        // The page-set flag comes from AWConfig, with commons_v1 passed as its fallback argument.
        // The name default_category_pages is handed to the data model along with it.
        String pagesFlag = AWConfig.getStringByName("rt_pages_category_flag", "commons_v1");
        pages = dataService.loadPagesForName(pagesFlag, "default_category_pages");
        // fillingData runs from onCreate while the lists are still empty, so a null result leaves
        // the pager with no pages.
        if(pages != null){
            // Cleared so that the lists are rebuilt together and stay aligned by index.
            pageFragments.clear();
            pageTitles.clear();
            for(int i=0; i<pages.size(); i++){
                Page page = pages.get(i);
                String pageEntityJson = new Gson().toJson(page);
                RingtonesLoadMorePageFragment ringtonesPageFragment = new RingtonesLoadMorePageFragment();
                // Only the first page gets a cache key. It is set before setArguments and before
                // that fragment's onCreate runs, so its first load already carries the key.
                if(i==0){
                    ringtonesPageFragment.pageCacheName = "default_category_page";
                }
                /**放入数据**/
                Bundle bundle = new Bundle();
                bundle.putString(BasePageFragment.PageEntityString, pageEntityJson);
                ringtonesPageFragment.setArguments(bundle);
                pageFragments.add(ringtonesPageFragment);
                // String.format with %s turns a null title into the text "null".
                pageTitles.add( String.format("%s", page.getTitle()));
            }
        }
    }
}
