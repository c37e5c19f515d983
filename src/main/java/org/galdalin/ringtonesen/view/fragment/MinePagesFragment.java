/*
 * Builds the "mine" tab: one fixed page of current-ringtone rows plus one list page per history
 * category, each turned into a child page fragment that receives its page as JSON. onCreate runs
 * fillingData, which calls buildPages and fills the inherited pages, pageFragments and pageTitles
 * lists. onCreateView then wires those same lists into the pager adapter and tab strip, so the
 * lists must be filled before the view is created. Selecting a tab flags only the selected
 * load-more page as current and asks it to load. The settings button opens a forwarded pages
 * screen, handing the page list over through application runtime storage.
 */
package org.galdalin.ringtonesen.view.fragment;

import android.content.Intent;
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
import org.galdalin.ringtonesen.activity.ForwardPagesActivity;
import org.galdalin.ringtonesen.data.db.DBRingtonesManager;
import org.galdalin.ringtonesen.data.entity.Page;
import org.galdalin.ringtonesen.data.entity.PageItem;
import org.galdalin.ringtonesen.data.entity.Ringtone;
import org.galdalin.ringtonesen.data.entity.SuperPageItem;
import org.galdalin.ringtonesen.enums.PageItemForwardTypeEnum;
import org.galdalin.ringtonesen.enums.PageItemStyleTypeEnum;
import org.galdalin.ringtonesen.manager.PageItemForwardManager;
import org.galdalin.ringtonesen.view.adapter.PageFragmentPagerAdapter;

public class MinePagesFragment extends BasePagesFragment {
    ImageButton settingButton;
    /**
     * Set in fillingData to the page whose title matches mine_current_ringtone; its adapter is
     * redrawn in onResume and didTabChange, each of which checks for null first.
     */
    FixedPageFragment currentRingtonePageFragment;

    public MinePagesFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills pages and pageFragments here, before onCreateView reads them for the adapter and
        // the tab indicator.
        fillingData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mine_pages, container, false);
        viewPager = v.findViewById(R.id.tab_mine_content_viewpager);
        titleTextView = v.findViewById(R.id.nav_title);
        titleTextView.setText(R.string.tab_mine);

        settingButton = v.findViewById(R.id.nav_back);
        settingButton.setOnClickListener(this);
        settingButton.setImageResource(R.drawable.icon_setting);
        // The button is inflated with the nav_back id and given nav_setting, so that onClick's
        // switch sends its clicks to the settings case; onClick reads the id at click time, so
        // setting it after the listener still works.
        settingButton.setId(R.id.nav_setting);

        fullPlayerButton = v.findViewById(R.id.nav_fullplayer);
        fullPlayerButton.setOnClickListener(this);

        // getItem and getCount read pageFragments while getPageTitle reads pages, so both lists
        // must keep the same length and order, as fillingData builds them.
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

        smartTabLayoutHdicator = v.findViewById(R.id.tab_mine_content_indicator);
        // With a single page the strip is shrunk to zero size; with two or three pages the tabs
        // are spread evenly; with more than three no change is made here.
        if (pages.size() <= 3) {
            if (pages.size() <= 1) {
                smartTabLayoutHdicator.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            } else {
                smartTabLayoutHdicator.setDistributeEvenly(true);
            }
        }
        smartTabLayoutHdicator.setViewPager(viewPager);
        smartTabLayoutHdicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int currentPagePositon, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int currentPagePositon) {
                MinePagesFragment.this.currentPagePositon = currentPagePositon;
                // Clears the flag on every load-more page first, so that after this step only the
                // selected page is marked current.
                for (BasePageFragment pf : pageFragments) {
                    if (pf instanceof RingtonesLoadMorePageFragment) {
                        RingtonesLoadMorePageFragment rlmpf = (RingtonesLoadMorePageFragment) pf;
                        rlmpf.isCurrentPage = false;
                    }
                }

                BasePageFragment pageFragment = pageFragments.get(currentPagePositon);
                // Only a RingtonesLoadMorePageFragment is asked to load data and start its auto
                // refresh, and it is asked again on each selection; other page kinds get no call
                // here.
                if (pageFragment instanceof RingtonesLoadMorePageFragment) {
                    RingtonesLoadMorePageFragment pf = (RingtonesLoadMorePageFragment) pageFragment;
                    pf.isCurrentPage = true;
                    pf.loadPageItemsData();
                    pf.buildRefreshAndLoadAutoRefresh();
                }
                // The selected index is recorded as a string, for example "2" for the third tab.
                addScrollPageFlurryStatistics(String.valueOf(currentPagePositon));
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the current-ringtone rows on resume; both the fragment and its adapter are
        // checked for null before use.
        if (currentRingtonePageFragment != null) {
            if (currentRingtonePageFragment.pageItemRecyclerViewAdapter != null) {
                currentRingtonePageFragment.pageItemRecyclerViewAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Starts with the settings title and is passed to getPageByForwardType; its text after
        // that call becomes the ActivityTitle extra.
        StringBuffer forwardValue = new StringBuffer();
        ArrayList<Page> pagelist;
        switch (view.getId()) {
            case R.id.nav_setting:
                forwardValue.append(getResources().getString(R.string.title_setting));
                pagelist = PageItemForwardManager.getPageByForwardType(PageItemForwardTypeEnum.PageItemForwardTypeToSetting, forwardValue);
                // The activity is started only if at least one page comes back, but the Setting
                // statistic is recorded either way.
                if (pagelist != null && pagelist.size() > 0) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ForwardPagesActivity.class);
                    intent.putExtra("ActivityTitle", String.valueOf(forwardValue));
                    // The page list goes through the application's runtime storage map under this
                    // key rather than as an intent extra.
                    RingtonesBoxApplication.runtimeStorage.put("RKPagesNameForActivity", pagelist);
                    startActivity(intent);
                }
                addActionFlurryStatistics("Setting");
                break;

            default:
        }
    }

    /**
     * If buildPages returns null, the lists are left as they were and no fragments are created.
     */
    private void fillingData() {
        pages = buildPages();
        if (pages == null) {
            return;
        }
        pageFragments.clear();
        pageTitles.clear();
        for (int index = 0; index < pages.size(); ++index) {
            Page page = pages.get(index);
            // Each page is turned into JSON and passed in the arguments under PageEntityString, so
            // the child rebuilds its own Page from that string.
            String pageJson = new Gson().toJson(page);
            BasePageFragment pageFragment;
            // The fragment kind is chosen by comparing the title with the localized
            // mine_current_ringtone string; buildPages gives its first page that title, so that
            // page becomes the FixedPageFragment and the eight history pages become load-more
            // pages.
            if (page.getTitle().equals(getActivity().getResources().getString(R.string.mine_current_ringtone))) {
                pageFragment = new FixedPageFragment();
                currentRingtonePageFragment = (FixedPageFragment) pageFragment;
                currentRingtonePageFragment.backgroundColorID = R.color.pageitem_bg;
            } else {
                pageFragment = new RingtonesLoadMorePageFragment();
            }

            Bundle args = new Bundle();
            args.putString("PageEntityString", pageJson);
            pageFragment.setArguments(args);
            pageFragments.add(pageFragment);
            pageTitles.add(String.format("%s", page.getTitle()));
        }
    }

    /**
     * Returns nine pages: first the "Mine" current-ringtone page with six items, then one page for
     * each of the eight history categories, each holding a single item.
     */
    private ArrayList<Page> buildPages() {
        ArrayList<Page> pages = new ArrayList<>();
        RingtonesBoxApplication instace = RingtonesBoxApplication.getInstance();
        String title;

        Page page = new Page();
        page.setName("Mine");
        page.setTitle((String) instace.getResources().getText(R.string.mine_current_ringtone));
        //add SectionCurrentRingtone item
        int[] titles = new int[] { R.string.set_call_title, R.string.set_message_title, R.string.set_alarm_title };
        int[] forwardTypes = new int[] { PageItemForwardTypeEnum.PageItemForwardTypeSetCurrentCallRingtone.getIndex(), PageItemForwardTypeEnum.PageItemForwardTypeSetCurrentNotificationRingtone.getIndex(), PageItemForwardTypeEnum.PageItemForwardTypeSetCurrentAlarmRingtone.getIndex() };
        // For each of call, message and alarm, adds a titled separator row followed by an untitled
        // content row, both preloaded and both forwarding to the matching set-current type, giving
        // six items in separator, row order.
        for (int i = 0; i < titles.length; ++i) {
            SuperPageItem separatedItem = new SuperPageItem();
            separatedItem.setPageName(page.getName());
            PageItem separatedPageItem = new PageItem();
            separatedPageItem.setName("");
            separatedPageItem.setTitle(this.getString(titles[i]));
            separatedPageItem.setPreload(1);
            separatedPageItem.setForwardType(String.valueOf(forwardTypes[i]));
            separatedPageItem.setStyle(String.valueOf(PageItemStyleTypeEnum.PageItemTypeSectionCurrentRingtoneSeparated.getIndex()));
            separatedItem.setPageItem(separatedPageItem);

            Ringtone separatedRingtone = new Ringtone();
            separatedRingtone.setName(separatedPageItem.getName());
            separatedItem.setRingtone(separatedRingtone);
            separatedItem.setLocalStyleType(separatedPageItem.getStyle());
            page.getSuperPageItems().add(separatedItem);

            SuperPageItem superPageItem = new SuperPageItem();
            superPageItem.setPageName(page.getName());
            PageItem oPageItem = new PageItem();
            oPageItem.setName("");
            oPageItem.setPreload(1);
            oPageItem.setForwardType(String.valueOf(forwardTypes[i]));
            oPageItem.setStyle(String.valueOf(PageItemStyleTypeEnum.PageItemTypeSectionCurrentRingtone.getIndex()));
            superPageItem.setPageItem(oPageItem);

            Ringtone ringtone = new Ringtone();
            ringtone.setName(oPageItem.getName());
            superPageItem.setRingtone(ringtone);
            superPageItem.setLocalStyleType(oPageItem.getStyle());
            page.getSuperPageItems().add(superPageItem);
        }
        pages.add(page);

        //add Other items
        titles = new int[] { R.string.mine_like, R.string.mine_share, R.string.mine_download, R.string.mine_listen, R.string.mine_before_set_call, R.string.mine_before_set_message, R.string.mine_before_set_alarm, R.string.mine_before_set_crbt };
        // Parallel to titles: the entry at each index pairs a page title with its history name, so
        // both arrays must keep the same length and order.
        String[] names = new String[] { DBRingtonesManager.LikeHistory, DBRingtonesManager.ShareHistory, DBRingtonesManager.DownloadHistory, DBRingtonesManager.ListenHistory, DBRingtonesManager.SetCallHistory, DBRingtonesManager.SetNotificationHistory, DBRingtonesManager.SetAlarmHistory, DBRingtonesManager.SetCrbtHistory };
        for (int index = 0; index < titles.length; ++index) {
            title = getResources().getString(titles[index]);
            page = new Page();
            // Every history page reuses the first page's name, "Mine".
            page.setName(pages.get(0).getName());
            page.setTitle(title);

            SuperPageItem superPageItem = new SuperPageItem();
            superPageItem.setPageName(page.getName());
            PageItem oPageItem = new PageItem();
            oPageItem.setName(names[index]);
            oPageItem.setSort("new");
            // Unlike the current-ringtone rows, these items are not preloaded, carry the history
            // name as their item name, and get no Ringtone attached.
            oPageItem.setPreload(0);
            oPageItem.setForwardType(String.valueOf(PageItemForwardTypeEnum.PageItemForwardTypeToList.getIndex()));
            oPageItem.setStyle(String.valueOf(PageItemStyleTypeEnum.PageItemTypeFlowLayoutSingleList.getIndex()));
            superPageItem.setPageItem(oPageItem);

            superPageItem.setLocalStyleType(oPageItem.getStyle());
            page.getSuperPageItems().add(superPageItem);
            pages.add(page);
        }
        return pages;
    }

    @Override
    public void didTabChange(int newTabIndex) {
        // On a tab change, redraws the current-ringtone rows with the same null checks as
        // onResume.
        if (currentRingtonePageFragment != null) {
            if (currentRingtonePageFragment.pageItemRecyclerViewAdapter != null) {
                currentRingtonePageFragment.pageItemRecyclerViewAdapter.notifyDataSetChanged();
            }
        }
    }
}
