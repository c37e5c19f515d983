/*
 * Shows one page's rows and adds ringtone rows in batches as the user scrolls near the end, with
 * pull-to-refresh to reload from the first batch. The page rows come from inherited page data. The
 * row whose preload flag is 0 becomes the load-more row. Its name, sort and forward type set up a
 * RingtonesDataModel that reports back through the didLoadRingtones callbacks. Each batch is
 * appended after the existing rows, and a locally built footer row is kept last. When a ringtone
 * is clicked, the data model and a soft reference to this fragment are put in shared runtime
 * storage for the full player. onDestroy clears that reference if it still points here.
 */
package org.galdalin.ringtonesen.view.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.arasthel.asyncjob.AsyncJob;
import com.google.gson.internal.LinkedTreeMap;
import com.orhanobut.logger.Logger;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.RingtonesBoxApplication;
import org.galdalin.ringtonesen.data.entity.PageItem;
import org.galdalin.ringtonesen.data.entity.Ringtone;
import org.galdalin.ringtonesen.data.entity.SuperPageItem;
import org.galdalin.ringtonesen.data.listenter.RingtonesDataModelListenter;
import org.galdalin.ringtonesen.data.network.PageItemsDataModel;
import org.galdalin.ringtonesen.data.network.RingtonesDataModel;
import org.galdalin.ringtonesen.enums.PageItemForwardTypeEnum;
import org.galdalin.ringtonesen.enums.PageItemStyleTypeEnum;
import org.galdalin.ringtonesen.utils.NetworkUtil;
import org.galdalin.ringtonesen.view.adapter.BasePageStyleViewHolder;

/*
 * 根据PageName取出某个页面,在依据Item的Preload标志,排列显示各项
 * */

public class RingtonesLoadMorePageFragment extends RingtonePlayerPageFragment implements RingtonesDataModelListenter {
    /**
     * When true, onCreateView sets up pull-to-refresh, and buildRefreshView may start an automatic
     * refresh.
     */
    public boolean isCurrentPage;
    /**
     * Set by refresh() and cleared by the next successful batch, which then replaces the rows
     * instead of appending to them.
     */
    protected boolean isRefreshing;
    /**
     * Time in milliseconds of the last refresh. A value of 0 makes the ten-minute check in
     * buildRefreshView pass.
     */
    protected long lastUpdateTime;
    /**
     * Created with this fragment as its listener. Its isLoading and isFinished flags decide
     * whether loadMore asks for another batch.
     */
    protected RingtonesDataModel ringtonesDataService = new RingtonesDataModel(this);
    /**
     * The row whose ringtones are paged. Every appended ringtone row shares its PageItem. While
     * this is null, paging and pull-to-refresh stay off.
     */
    protected SuperPageItem loadMorePageItem;
    /**
     * Kept so that later onCreateView calls return the same inflated view and skip the setup.
     */
    protected View contentView;
    /**
     * Local row that is not part of the page data. It is built once in onCreate and moved to the
     * end after every batch.
     */
    protected SuperPageItem footerPageItem;
    /**
     * Snapshot of the page rows without the load-more row. It is taken only once and put back at
     * the start of the list on each refresh.
     */
    protected ArrayList<SuperPageItem> localPageItems = new ArrayList<SuperPageItem>();
    protected LinearLayout loadFailView;

    public RingtonesLoadMorePageFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads page.getName(), so the inherited page must already be set when onCreate runs.
        buildLoadMoreFooterPageItem();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflation, the view lookups and reBuildData run only for the first view of this
        // instance.
        if (contentView == null) {
            contentView = inflater.inflate(
                    R.layout.fragment_ringtone_loadmore_page, container, false);
            loadFailView = (LinearLayout) contentView.findViewById(R.id.fragment_loadmore_fail);
            loadFailView.setVisibility(View.GONE);

            recyclerView = (RecyclerView) contentView
                    .findViewById(R.id.recycler_view);
            pageRecyclerManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(pageRecyclerManager);
            recyclerView.setAdapter(pageItemRecyclerViewAdapter);

            refreshPtrFrameLayout = (PtrClassicFrameLayout) contentView
                    .findViewById(R.id.fragment_loadmore_recycle_layout);
            // Must come after recyclerView is assigned, because it installs the scroll listener on
            // it.
            reBuildData();
        }
        // Runs on every onCreateView, including when the cached view is returned.
        if (isCurrentPage) {
            buildRefreshAndLoad(true);
        }
        return contentView;
    }

    @Override
    public void onDestroy() {
        // Stops the ringtone model from calling back into this fragment after it is destroyed.
        if (ringtonesDataService != null) {
            ringtonesDataService.listenters.remove(this);
        }
        // Only clears the shared full-player entry when it still refers to this fragment, so an
        // entry saved by another fragment is left alone.
        SoftReference<RingtonesLoadMorePageFragment> sofereference = (SoftReference<RingtonesLoadMorePageFragment>) RingtonesBoxApplication.runtimeStorage
                .get("RKCurrentFragmentForFullPlayer");
        if (sofereference != null && sofereference.get() != null
                && sofereference.get() == this) {
            RingtonesBoxApplication.runtimeStorage.put(
                    "RKCurrentFragmentForFullPlayer", null);
            Logger.d("sofereference destroy");
        }

        Logger.d("ringtoneloadmorepage destroy");
        // Cancels pending requests of both the page model and the ringtone model.
        if (dataService != null) {
            dataService.cancel();
        }
        if (ringtonesDataService != null) {
            ringtonesDataService.cancel();
        }
        super.onDestroy();
    }

    public void buildRefreshAndLoadAutoRefresh() {
        buildRefreshAndLoad(true);
    }

    /**
     * Paging needs a load-more row with preload 0. Otherwise the pull gesture is turned off. Name
     * and sort are copied into the model before each setup, so the next request uses the current
     * row.
     */
    public void buildRefreshAndLoad(boolean autoRefresh) {
        if (loadMorePageItem == null
                || loadMorePageItem.getPageItem().getPreload() != 0) {
            closePullAndRefresh();
        } else {
            ringtonesDataService.name = loadMorePageItem.getPageItem()
                    .getName();
            ringtonesDataService.sort = loadMorePageItem.getPageItem()
                    .getSort();
            // forwardType is a numeric string that is parsed and compared with the search-list
            // index. Only search rows set isSearch.
            if (loadMorePageItem.getPageItem().getForwardType() != null
                    && Integer
                    .valueOf(loadMorePageItem.getPageItem()
                            .getForwardType()) == PageItemForwardTypeEnum.PageItemForwardTypeToSearchList
                    .getIndex()) {
                ringtonesDataService.isSearch = true;
                LinkedTreeMap<String, Object> userInfo = loadMorePageItem
                        .getUserInfo();
                // isKeyword changes only when userInfo holds "iw". Otherwise it keeps its previous
                // value.
                if (userInfo != null && userInfo.get("iw") != null) {
                    ringtonesDataService.isKeyword = (Boolean) userInfo
                            .get("iw");
                }
            } else {
                ringtonesDataService.isSearch = false;
            }
            buildRefreshView(autoRefresh);
        }
    }

    /**
     * Hides the header and has checkCanDoRefresh always return false, so a pull never starts a
     * refresh.
     */
    public void closePullAndRefresh() {
        if (refreshPtrFrameLayout != null) {
            refreshPtrFrameLayout.setKeepHeaderWhenRefresh(false);
            refreshPtrFrameLayout.getHeaderView().setVisibility(View.GONE);
            refreshPtrFrameLayout.setPtrHandler(new PtrHandler() {

                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                                 View content, View header) {
                    return false;
                }

                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    if (isResumed()) {
                        refresh();
                    }
                }
            });
        }
    }

    protected void reBuildData() {
        // Asks for the next batch once the last visible row is within the last two rows and the
        // scroll is downward. For example, with 20 rows, a last visible position of 18 passes the
        // check (18 >= 18). Repeated scroll events do not stack requests, because loadMore skips
        // them while a load is running or the model is finished.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItem = ((LinearLayoutManager) recyclerView
                        .getLayoutManager()).findLastVisibleItemPosition();
                int totalItemCount = recyclerView.getLayoutManager()
                        .getItemCount();
                if (lastVisibleItem >= totalItemCount - 2 && dy > 0) {
                    if (loadMorePageItem != null
                            && loadMorePageItem.getPageItem().getPreload() == 0) {
                        loadMore();
                    }
                }
            }
        });
        // isLocalNeedRefresh is inherited. When it is set, the adapter gets the current rows, and
        // the first row with preload 0 becomes the load-more row.
        if (isLocalNeedRefresh) {
            pageItemRecyclerViewAdapter.setPageItems(pageItems);
            pageItemRecyclerViewAdapter.notifyDataSetChanged();

            // With no page, or a page without items, loadMorePageItem keeps its previous value.
            if (page == null || page.getSuperPageItems().size() <= 0) {
                return;
            }
            for (SuperPageItem item : page.getSuperPageItems()) {
                if (item.getPageItem().getPreload() != null
                        && Integer.valueOf(item.getPageItem().getPreload()) == 0) {
                    loadMorePageItem = item;
                    break;
                }
            }
            // The load-more row is not shown itself; its ringtones appear later as separate rows.
            pageItems.remove(loadMorePageItem);
            // The snapshot is taken only while empty, so a second call keeps the first set of
            // rows.
            if (localPageItems.size() == 0) {
                localPageItems.addAll(pageItems);
            }
        }
    }

    /**
     * The pull gesture is allowed only when the recycler can no longer scroll up, which means its
     * content is at the top.
     */
    protected void buildRefreshView(boolean autoRefresh) {
        refreshPtrFrameLayout.setKeepHeaderWhenRefresh(true);
        refreshPtrFrameLayout.getHeaderView().setVisibility(View.VISIBLE);
        refreshPtrFrameLayout.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (isResumed()) {
                    refresh();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                             View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                        recyclerView, header);
            }
        });
        // A resistance of 1.7 makes the header move slower than the finger. A refresh triggers
        // once the pull passes 1.2 times the header height. Both close durations are in
        // milliseconds.
        refreshPtrFrameLayout.setResistance(1.7f);
        refreshPtrFrameLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshPtrFrameLayout.setDurationToClose(200);
        refreshPtrFrameLayout.setDurationToCloseHeader(1000);
        refreshPtrFrameLayout.setLastUpdateTimeRelateObject(this);
        // 刷新页面
        if (lastUpdateTime < System.currentTimeMillis() - 1000 * 60 * 10
                && isCurrentPage && autoRefresh) {
            refreshPtrFrameLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshPtrFrameLayout.autoRefresh();
                }
            }, 100);
        }
    }

    /**
     * The footer has preload 1, so neither the scroll listener nor the search in reBuildData takes
     * it as a load-more row. Its style index picks the load-more footer layout.
     */
    protected void buildLoadMoreFooterPageItem() {
        if (footerPageItem == null) {
            SuperPageItem footer = new SuperPageItem();
            footer.setPageName(page.getName());
            PageItem footerPageItem = new PageItem();
            footerPageItem.setPreload(1);
            footerPageItem.setForwardType(String
                    .valueOf(PageItemForwardTypeEnum.PageItemForwardTypeNotFound
                            .getIndex()));
            footerPageItem
                    .setStyle(String
                            .valueOf(PageItemStyleTypeEnum.PageItemTypeSectionLoadMoreFooter
                                    .getIndex()));
            footer.setPageItem(footerPageItem);
            footer.setLocalStyleType(footerPageItem.getStyle());

            this.footerPageItem = footer;
        }
    }

    public void refreshCycleView() {
        // Stops at the first row that matches the current play list. The adapter is redrawn
        // whether or not a row matched.
        if (pageItemRecyclerViewAdapter != null) {
            // The full player's list moved the toolbar to its own rows. It comes back to the
            // playing row of this list, also when that row is off screen and so is not bound.
            for (int index = 0; index < pageItems.size(); index++) {
                SuperPageItem item = pageItems.get(index);
                if (item.getRingtone() != null && item.getRingtone().getUrl() != null && playerToolerbar.isCurrentPlayList(item, false)) {
                    playerToolerbar.showInViewHolder(item, null, index, false, true);
                    playerToolerbar.loadMorePageFragmentSoftReference = new SoftReference<RingtonesLoadMorePageFragment>(this);
                    break;
                }
            }
            pageItemRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Takes the load-more row to be the last row built by super when there is one. Otherwise the
     * last received PageItem is wrapped in a new row at section 0, child 0. With an empty result,
     * loadMorePageItem is left unchanged.
     */
    @Override
    protected void callInPageItemsUpdate(PageItemsDataModel dataModel,
                                         ArrayList<PageItem> pageItems) {
        super.callInPageItemsUpdate(dataModel, pageItems);
        if (pageItems.size() > 0) {
            if (this.pageItems.size() > 0) {
                loadMorePageItem = this.pageItems.get(this.pageItems.size() - 1);
            } else {
                loadMorePageItem = new SuperPageItem();
                PageItem pageItem = pageItems.get(pageItems.size() - 1);
                loadMorePageItem.setPageItem(pageItem);
                loadMorePageItem.setStyleType(pageItem.getStyle());
                // The local style falls back to the item's style only when it is still null after
                // setStyleType.
                if (loadMorePageItem.getLocalStyleType() == null) {
                    loadMorePageItem.setLocalStyleType(pageItem.getStyle());
                }
                loadMorePageItem.setSectionIndex(0);
                loadMorePageItem.setChildIndex(0);
            }
        }
        // The rows were rebuilt without the paged ones loaded before, so these load again.
        lastUpdateTime = 0;
        buildRefreshAndLoad(true);
    }

    /**
     * Without a model, this reports true, so there is nothing more to load.
     */
    public boolean isFinished() {
        if (ringtonesDataService != null) {
            return ringtonesDataService.isFinished;
        }
        return true;
    }

    /**
     * Fetches the page definition only until a load-more row is known. After that, this method
     * does nothing. Any pending page request is cancelled first.
     */
    @Override
    public void loadPageItemsData() {
        if (loadMorePageItem == null && dataService != null && page != null
                && page.getName() != null) {
            dataService.cancel();
            dataService.loadPageForName(page.getName(), pageCacheName);
        }
    }

    /**
     * Records the time, switches the next batch to replace mode, drops any pending request, resets
     * the model's paging, and asks for the first batch.
     */
    protected void refresh() {
        lastUpdateTime = System.currentTimeMillis();
        isRefreshing = true;
        ringtonesDataService.cancel();
        ringtonesDataService.resetPageInfo();
        ringtonesDataService.loadMore();
    }

    /**
     * Skips the call while a batch is loading or after the model reports the end. Otherwise any
     * stale request is cancelled before the next batch is requested.
     */
    protected void loadMore() {
        if (!ringtonesDataService.isLoading && !ringtonesDataService.isFinished) {
            ringtonesDataService.cancel();
            ringtonesDataService.loadMore();
        }
    }

    // PAGE
    @Override
    public void didPageItemsLoadSuccess(PageItemsDataModel dataModel,
                                        ArrayList<PageItem> pageItems) {
        // Any page-load success hides the error view before the parent rebuilds the rows.
        loadFailView.setVisibility(View.GONE);
        super.didPageItemsLoadSuccess(dataModel, pageItems);
    }

    @Override
    public void didPageItemsLoadFail(PageItemsDataModel dataModel,
                                     VolleyError error) {
        // The full error view shows only when there are no rows, or only the load-more row, and
        // the device is offline. With other rows present, those rows stay visible.
        super.didPageItemsLoadFail(dataModel, error);
        if (pageItems.size() == 0
                || (pageItems.size() == 1 && pageItems.get(0) == loadMorePageItem)) {
            if (!NetworkUtil.isConnected(getActivity())) {
                loadFailView.setVisibility(View.VISIBLE);
            }
        } else {
            loadFailView.setVisibility(View.GONE);
        }
    }

    // Ringtones
    @Override
    public void didLoadRingtonesStart(RingtonesDataModel dataModel) {

    }

    /**
     * dataList is stored on the load-more row's PageItem, and ringtones are the rows to append. A
     * null ringtones only ends the refresh animation.
     */
    @Override
    public void didLoadRingtonesSuccess(RingtonesDataModel dataModel,
                                        final ArrayList<Ringtone> dataList,
                                        final ArrayList<Ringtone> ringtones) {
        loadFailView.setVisibility(View.GONE);
        if (ringtones != null) {
            // The adapter's list changes only on the UI thread. The change is posted, so it does
            // not run inside the scroll callback that asked for the batch.
            AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {

                @Override
                public void doInUIThread() {
                    // In replace mode, the list is rebuilt from the snapshot and the inherited
                    // preloadPageItems before the new batch is added.
                    int lastIndex = 0;
                    if (isRefreshing) {
                        pageItems.clear();
                        if (localPageItems != null) {
                            pageItems.addAll(localPageItems);
                        }
                        pageItems.addAll(preloadPageItems);
                        isRefreshing = false;
                    }
                    loadMorePageItem.getPageItem().setRingtones(dataList);
                    // The first new row's child index equals the last existing row's index. For
                    // example, with 5 rows the new rows get indices 4, 5, 6 and so on.
                    if (pageItems.size() > 0) {
                        lastIndex = pageItems.size() - 1;
                    }
                    for (Ringtone ringtone : ringtones) {
                        SuperPageItem superPageItem = new SuperPageItem();
                        superPageItem.setPageName(page.getName());
                        superPageItem.setSectionIndex(loadMorePageItem.getSectionIndex());
                        superPageItem.setChildIndex(lastIndex);
                        superPageItem.setRingtone(ringtone);
                        superPageItem.setStyleType(loadMorePageItem
                                .getPageItem().getStyle());
                        superPageItem.setLocalStyleType(loadMorePageItem
                                .getPageItem().getStyle());
                        superPageItem.setPageItem(loadMorePageItem
                                .getPageItem());
                        pageItems.add(superPageItem);
                        lastIndex++;

                    }
                    // Removing the footer and adding it again keeps it once, as the last row after
                    // the new ringtones.
                    if (footerPageItem != null) {
                        pageItems.remove(footerPageItem);
                        pageItems.add(footerPageItem);
                    }
                    pageItemRecyclerViewAdapter
                            .setPageItems(pageItems);
                    pageItemRecyclerViewAdapter.notifyDataSetChanged();
                    refreshPtrFrameLayout.refreshComplete();
                }
            });

        } else {
            // Ends the pull-to-refresh animation even when no ringtone list arrived.
            refreshPtrFrameLayout.refreshComplete();
        }
    }

    @Override
    public void didLoadRingtonesFinished(RingtonesDataModel dataModel) {
        // Called when the model reports the end of the data. Only the refresh animation is closed
        // here.
        refreshPtrFrameLayout.refreshComplete();
    }

    @Override
    public void didLoadRingtonesFail(RingtonesDataModel dataModel,
                                     VolleyError error) {
        refreshPtrFrameLayout.refreshComplete();
        Logger.e("error:%s", error.getMessage());
        // As with a page failure, the error view appears only for an empty list while offline.
        // When rows are already shown, a toast is shown and the rows remain.
        if (pageItems.size() == 0
                || (pageItems.size() == 1 && pageItems.get(0) == loadMorePageItem)) {
            if (!NetworkUtil.isConnected(getActivity())) {
                loadFailView.setVisibility(View.VISIBLE);
            }
        } else {
            Toast.makeText(getActivity(), R.string.bad_network,
                    Toast.LENGTH_SHORT).show();
            loadFailView.setVisibility(View.GONE);
        }
    }

    /**
     * Only an instance of exactly this class saves full-player data; subclasses skip it. A
     * preload-1 row with preloaded ringtones gets a new model that is already finished and holds
     * just those ringtones, with no further loading. Any other ringtone row hands over the live
     * paging model with loading enabled.
     */
    @Override
    public void clickPageItem(BasePageStyleViewHolder viewHolder,
                              PageItemForwardTypeEnum forwardTypeEnum, SuperPageItem item,
                              int buttonTag) {
        super.clickPageItem(viewHolder, forwardTypeEnum, item, buttonTag);
        Ringtone ringtone = item.getRingtone();
        if (item != null && ringtonesDataService != null && ringtone != null) {
            if (getClass().getName().equals(
                    RingtonesLoadMorePageFragment.class.getName())) {
                if (item.getPageItem().getPreload() == 1
                        && item.getPageItem().getRingtones().size() > 0) {
                    RingtonesDataModel dataModel = new RingtonesDataModel(
                            null);
                    dataModel.isFinished = true;
                    dataModel.ringtones = (ArrayList<Ringtone>) item
                            .getPageItem().getRingtones();
                    RingtonesBoxApplication.runtimeStorage.put(
                            "RKRingtoneDataServiceForFullPlayer",
                            dataModel);
                    RingtonesBoxApplication.runtimeStorage.put(
                            "RKRingtoneNeedLoadMoreForFullPlayer",
                            false);
                } else {
                    RingtonesBoxApplication.runtimeStorage.put(
                            "RKRingtoneDataServiceForFullPlayer",
                            ringtonesDataService);
                    RingtonesBoxApplication.runtimeStorage.put(
                            "RKRingtoneNeedLoadMoreForFullPlayer",
                            true);
                }
                // The soft reference lets the full player reach this fragment without keeping it
                // alive, and onDestroy removes it.
                SoftReference<RingtonesLoadMorePageFragment> softReference = new SoftReference<RingtonesLoadMorePageFragment>(this);
                RingtonesBoxApplication.runtimeStorage.put("RKCurrentFragmentForFullPlayer", softReference);
                RingtonesBoxApplication.runtimeStorage.put("RKRingtoneForFullPlayer", ringtone);
                RingtonesBoxApplication.runtimeStorage.put("RKSuperPageItemForFullPlayer", item);
            }
        }
    }

}
