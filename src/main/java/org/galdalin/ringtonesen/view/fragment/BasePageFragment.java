/*
 * Base for fragments that show one Page as a RecyclerView of rows. onCreate reads the Page from
 * its arguments as JSON, then either shows the cached items it carries or asks PageItemsDataModel,
 * which reports back through the didPageItemsLoad callbacks, to load them. A successful result is
 * flattened off the main thread into SuperPageItem rows (separators, headers, content rows, topic
 * footers), which then replace the adapter's list on the UI thread. Taps on rows become a list of
 * target pages handed to ForwardPagesActivity, and subclasses hook in through
 * callInPageItemsUpdate.
 */
package org.galdalin.ringtonesen.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.VolleyError;
import com.arasthel.asyncjob.AsyncJob;
import com.google.gson.Gson;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.RingtonesBoxApplication;
import org.galdalin.ringtonesen.activity.ForwardPagesActivity;
import org.galdalin.ringtonesen.data.entity.Category;
import org.galdalin.ringtonesen.data.entity.Page;
import org.galdalin.ringtonesen.data.entity.PageItem;
import org.galdalin.ringtonesen.data.entity.Ringtone;
import org.galdalin.ringtonesen.data.entity.SuperPageItem;
import org.galdalin.ringtonesen.data.listenter.PageItemsDataModelListenter;
import org.galdalin.ringtonesen.data.network.PageItemsDataModel;
import org.galdalin.ringtonesen.enums.PageItemForwardTypeEnum;
import org.galdalin.ringtonesen.enums.PageItemStyleTypeEnum;
import org.galdalin.ringtonesen.listenter.PageItemForwardListenter;
import org.galdalin.ringtonesen.manager.PageItemForwardManager;
import org.galdalin.ringtonesen.utils.AWUtils;
import org.galdalin.ringtonesen.view.adapter.BasePageStyleViewHolder;
import org.galdalin.ringtonesen.view.adapter.PageItemRecyclerViewAdapter;

public abstract class BasePageFragment extends BaseFragment implements PageItemsDataModelListenter,
        PageItemForwardListenter, View.OnClickListener{

    /**
     * Page数据数据服务
     **/
    protected PageItemsDataModel dataService = new PageItemsDataModel(this);

    /**
     * Page
     **/
    protected Page page;

    /**
     * Cache key passed with every page load. It has to be set before onCreate, because onCreate
     * may start a load at once, and it stays null unless the creator sets it.
     */
    public String pageCacheName;

    /**
     * page item数据数据
     **/
    protected ArrayList<SuperPageItem> preloadPageItems = new ArrayList<SuperPageItem>();
    /**
     * page item数据数据
     **/
    protected ArrayList<SuperPageItem> pageItems = new ArrayList<SuperPageItem>();

    /**
     * 界面RecyclerView
     **/
    protected RecyclerView recyclerView;
    /**
     * Not assigned in this class; subclasses that own the pull-to-refresh layout set it.
     */
    protected PtrClassicFrameLayout refreshPtrFrameLayout;
    /**
     * 界面RecyclerView Manager
     **/
    protected RecyclerView.LayoutManager pageRecyclerManager;
    /**
     * 界面RecyclerView Adapter
     **/
    protected PageItemRecyclerViewAdapter pageItemRecyclerViewAdapter = new PageItemRecyclerViewAdapter(RingtonesBoxApplication.getInstance(), pageItems, this);

    /**
     * Argument key holding the Page as Gson JSON, which onCreate parses back into page.
     */
    public final static String PageEntityString = "PageEntityString";
    /**
     * These two argument keys are read by BasePageWebViewFragment for its title and the URL it
     * loads.
     */
    public final static String WebViewTitleString = "WebViewTitleString";
    public final static String WebViewURLString = "WebViewURLString";
    /**
     * 本地页缓存数据是否 且需要用最新数据更新
     **/
    boolean isLocalNeedRefresh = false;
    /** Counts the results handed in, so a list built for an older one is not kept. */
    private volatile int lastLoadIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**获取由该fragment绑定的ui页设计信息**/
        String pageEntityJson = getArguments().getString(PageEntityString);

        // A missing argument, or JSON that parses to null, leaves page null and starts no load.
        // Non-empty cached items are shown as they are and marked for refreshing with newer data;
        // null or empty ones start a load right away.
        if(pageEntityJson != null){
            page = new Gson().fromJson(pageEntityJson, Page.class);
            if(page != null){
                /**读取缓存的数据进行显示**/
                pageItems = page.getSuperPageItems();
                if(page.getSuperPageItems() != null && page.getSuperPageItems().size() != 0){
                    isLocalNeedRefresh = true;
                }else {
                    loadPageItemsData();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the shared navigation bar: back closes the host activity, and the player button
        // opens full-screen playback. Other ids are ignored.
        switch (v.getId()){
            case R.id.nav_back:{
                finishActivity();
                break;
            }case R.id.nav_fullplayer:{
                /**全屏播放**/
                toFullPlayActivity();
                break;
            }
        }
    }

    protected void loadPageItemsData(){
        // Requires page to have been set by onCreate. The model's current request is cancelled
        // before the new one for this page's name and cache key is started.
        dataService.cancel();
        dataService.loadPageForName(page.getName(), pageCacheName);
    }

    /**
     * Empty here; subclasses can override it to react when a load begins.
     */
    @Override
    public void didPageItemsLoadStart(final PageItemsDataModel handler) {

    }

    @Override
    public void didPageItemsLoadSuccess(final PageItemsDataModel handler, final ArrayList<PageItem> dataList) {
        // The flat list is built off the main thread, one build at a time, into a list of its own.
        // The adapter's list changes only on the UI thread, where the built one replaces its rows.
        // A build for a result that a newer one replaced is skipped.
        final int loadIndex = ++lastLoadIndex;
        // Each result takes the next index, and a background build whose index is no longer the
        // newest does nothing, so an older result cannot overwrite newer rows. For example, if
        // results 3 and 4 arrive close together and build 3 runs after index 4 was taken, build 3
        // is skipped.
        AsyncJob.doInBackground(new AsyncJob.OnBackgroundJob() {
            @Override
            public void doOnBackground() {
                // Holding the fragment's lock makes builds run one at a time. The UI update is
                // only posted from inside the lock and runs later, outside it.
                synchronized (BasePageFragment.this) {
                // A null list produces no update at all, while an empty list still clears the
                // shown rows.
                if(dataList != null && loadIndex == lastLoadIndex){
                    // Hides the field: the rows are built here and copied into it on the UI thread.
                    final ArrayList<SuperPageItem> pageItems = new ArrayList<SuperPageItem>();
                    // sectionIndex counts supported PageItems only, so skipped items leave no
                    // gaps. isPreAddSection records that the previous item was a leading banner
                    // that got no header.
                    int sectionIndex = 0;
                    boolean isPreAddSection = false;
                    for(PageItem pageItem: dataList){
                        if(AWUtils.isSupportStyle(pageItem)){
                            // With a single PageItem, no separators or headers are added, only its
                            // content rows. With [banner, A, B], the banner (section 0) gets no
                            // header, A gets a header but no separator because the banner came
                            // just before, and B gets a separator and a header. With [A, B], A
                            // gets only a header and B gets a separator and a header.
                            if(dataList.size() != 1) {
                                if (sectionIndex == 0 && Integer.valueOf(pageItem.getStyle()).intValue() == PageItemStyleTypeEnum.PageItemTypeFlowLayoutCycleScroll.getIndex()) {
                                    /**第一个是滚动图，不需要添加分割头**/
                                    isPreAddSection = true;
                                } else {
                                    if (sectionIndex != 0 && !isPreAddSection) {
                                        SuperPageItem separatedPageItem = new SuperPageItem();
                                        separatedPageItem.setPageName(page.getName());
                                        separatedPageItem.setLocalStyleType(String.valueOf(PageItemStyleTypeEnum.PageItemTypeSectionSeparated.getIndex()));
                                        separatedPageItem.setPageItem(pageItem);
                                        separatedPageItem.setIsSection(true);
                                        separatedPageItem.setSectionIndex(sectionIndex);
                                        /**不是第一个添加分割线**/
                                        pageItems.add(separatedPageItem);
                                    }

                                    /**添加头**/
                                    SuperPageItem headerItem = new SuperPageItem();
                                    headerItem.setPageName(page.getName());
                                    // Topic sections use the header style with text and an image;
                                    // every other style uses the plain section header.
                                    if (Integer.valueOf(pageItem.getStyle()).intValue() == PageItemStyleTypeEnum.PageItemTypeFlowLayoutTopics.getIndex()) {
                                        headerItem.setLocalStyleType(String.valueOf(PageItemStyleTypeEnum.PageItemTypeSectionTopicHeaderTextAndImage.getIndex()));
                                    } else {
                                        headerItem.setLocalStyleType(String.valueOf(PageItemStyleTypeEnum.PageItemTypeSectionHeader.getIndex()));
                                    }
                                    headerItem.setPageItem(pageItem);
                                    headerItem.setIsSection(true);
                                    headerItem.setSectionIndex(sectionIndex);
                                    pageItems.add(headerItem);
                                    // Reset so that the following section gets its separator
                                    // again.
                                    isPreAddSection = false;
                                }
                            }

                            /**正常类型数据处理**/
                            if(AWUtils.isRingtonesStyle(Integer.valueOf(pageItem.getStyle()))) {
                                // Ringtone styles expand to one row per ringtone, with childIndex
                                // counting from 0 inside the section. A null ringtone list adds no
                                // content rows, leaving only the header if one was added.
                                List<Ringtone> ringtones = pageItem.getRingtones();
                                if (ringtones != null) {
                                    int subIndex = 0;
                                    for (Ringtone ringtone : ringtones) {
                                        SuperPageItem superPageItem = new SuperPageItem();
                                        superPageItem.setPageName(page.getName());
                                        superPageItem.setStyleType(pageItem.getStyle());
                                        /**按照原json格式返回，用来统计分析型使用**/
                                        superPageItem.setLocalStyleType(pageItem.getStyle());
                                        superPageItem.setSectionIndex(sectionIndex);
                                        superPageItem.setChildIndex(subIndex);
                                        superPageItem.setRingtone(ringtone);
                                        superPageItem.setPageItem(pageItem);
                                        subIndex++;
                                        pageItems.add(superPageItem);
                                    }
                                }
                            }else if(Integer.valueOf(pageItem.getStyle()).intValue() == PageItemStyleTypeEnum.PageItemTypeFlowLayoutRankCategorys.getIndex()){
                                // Rank-category items expand the same way, one row per Category.
                                List<Category> categories = pageItem.getCategories();
                                if(categories != null){
                                    int subIndex = 0;
                                    for(Category category: categories){
                                        SuperPageItem superPageItem = new SuperPageItem();
                                        superPageItem.setPageName(page.getName());
                                        superPageItem.setStyleType(pageItem.getStyle());
                                        /**按照原json格式返回，用来统计分析型使用**/
                                        superPageItem.setLocalStyleType(pageItem.getStyle());
                                        superPageItem.setSectionIndex(sectionIndex);
                                        superPageItem.setChildIndex(subIndex);
                                        superPageItem.setCategory(category);
                                        superPageItem.setPageItem(pageItem);
                                        subIndex++;
                                        pageItems.add(superPageItem);
                                    }
                                }
                            }else {
                                // Any other style becomes a single row holding the whole PageItem,
                                // with no section index set on it.
                                SuperPageItem superPageItem = new SuperPageItem();
                                superPageItem.setPageName(page.getName());
                                superPageItem.setStyleType(pageItem.getStyle());
                                /**按照原json格式返回，用来统计分析型使用**/
                                superPageItem.setLocalStyleType(pageItem.getStyle());
                                superPageItem.setPageItem(pageItem);
                                superPageItem.setChildIndex(0);
                                pageItems.add(superPageItem);
                            }

                            // Topic sections close with a footer row after their content, so a
                            // topic yields a header, its content rows and a footer.
                            if (Integer.valueOf(pageItem.getStyle()).intValue() == PageItemStyleTypeEnum.PageItemTypeFlowLayoutTopics.getIndex()) {
                                /**添加topic尾**/
                                SuperPageItem supperFooterItem = new SuperPageItem();
                                supperFooterItem.setPageName(page.getName());
                                supperFooterItem.setPageItem(pageItem);
                                supperFooterItem.setIsSection(true);
                                supperFooterItem.setSectionIndex(sectionIndex);
                                supperFooterItem.setStyleType(pageItem.getStyle());
                                supperFooterItem.setLocalStyleType(String.valueOf(PageItemStyleTypeEnum.PageItemTypeSectionTopicFooter.getIndex()));
                                pageItems.add(supperFooterItem);
                            }

                            AWUtils.getNativeAdsPositonByPage(page);

                            // Only supported items reach this increment.
                            sectionIndex++;
                        }
                    }

                    // Posted to the UI thread because the adapter's list is only changed there.
                    AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                        @Override
                        public void doInUIThread() {
                            // The contents are copied into the field's existing list rather than
                            // swapping the reference, and the same rows are also copied into
                            // preloadPageItems.
                            BasePageFragment.this.pageItems.clear();
                            BasePageFragment.this.pageItems.addAll(pageItems);
                            preloadPageItems.clear();
                            preloadPageItems.addAll(pageItems);
                            pageItemRecyclerViewAdapter.setPageItems(BasePageFragment.this.pageItems);
                            pageItemRecyclerViewAdapter.notifyDataSetChanged();
                            // Runs after the adapter has been notified, so subclasses see the new
                            // rows in place.
                            callInPageItemsUpdate(handler, dataList);
                        }
                    });
                }
                }
            }
        });
    }

    @Override
    public void clickPageItem(BasePageStyleViewHolder holder, PageItemForwardTypeEnum forwardType, SuperPageItem item, int superPosition) {
        // Items whose PageItem has no supported forward style are ignored, and play-ringtone taps
        // do nothing in this method.
        if(AWUtils.isSupportForwardStyle(item.getPageItem())){
            if(forwardType != PageItemForwardTypeEnum.PageItemForwardTypePlayRingtone) {
                StringBuffer pageNameForActivityTitle = new StringBuffer();
                // The manager fills pageNameForActivityTitle as a side effect and returns the
                // pages to open. The title goes into the Intent, while the page list is not put in
                // the Intent; it is stored in the application's runtimeStorage under
                // RKPagesNameForActivity.
                ArrayList<Page> arrayList = PageItemForwardManager.getPageByForwardType(forwardType, item, superPosition, pageNameForActivityTitle);
                // A null or empty result opens nothing, but the tap is still logged below with the
                // row's local style type.
                if (arrayList != null && arrayList.size() > 0) {

                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ForwardPagesActivity.class);
                    intent.putExtra("ActivityTitle", String.valueOf(pageNameForActivityTitle));
                    RingtonesBoxApplication.runtimeStorage.put("RKPagesNameForActivity", arrayList);
                    startActivity(intent);
                }
                /**统计**/
                addActionFlurryStatistics(item.getLocalStyleType());
            }
        }
    }

    /**
     * Hook for subclasses, called on the UI thread after a successful load has replaced the rows;
     * it is empty by default.
     */
    protected void callInPageItemsUpdate(PageItemsDataModel handler, ArrayList<PageItem> dataList){
    }

    /**
     * Empty by default, like didPageItemsLoadFail below, so finishing or failing leaves the shown
     * rows unchanged unless a subclass overrides these.
     */
    @Override
    public void didPageItemsLoadFinished(PageItemsDataModel handler) {

    }

    @Override
    public void didPageItemsLoadFail(PageItemsDataModel handler, VolleyError error) {

    }
}
