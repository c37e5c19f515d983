/*
 * Load-more page variant used for the full player list. When isSubFullPlayerFragment is true,
 * reBuildData picks the first non-preloaded item as the load-more item, installs scroll-triggered
 * loading, and takes a shared data model from runtime storage. setRingtonesDataService registers
 * this fragment as a listener on that model and replays the model's current ringtones into the
 * page. After each refresh view build, the list scrolls relative to the player toolbar's current
 * position.
 */
package org.galdalin.ringtonesen.view.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import org.galdalin.ringtonesen.RingtonesBoxApplication;
import org.galdalin.ringtonesen.data.entity.SuperPageItem;
import org.galdalin.ringtonesen.data.network.RingtonesDataModel;

public class RingtoneFullCyclePlayerPageFragment extends RingtonesLoadMorePageFragment {
    /**
     * reBuildData checks this flag once during setup, while the scroll listener checks it on every
     * scroll.
     */
    public boolean isSubFullPlayerFragment;

    public RingtoneFullCyclePlayerPageFragment() {
    }

    public RingtonesDataModel getRingtonesDataService() {
        return ringtonesDataService;
    }

    public void setRingtonesDataService(RingtonesDataModel ringtonesDataService) {
        this.ringtonesDataService = ringtonesDataService;
        this.ringtonesDataService.listenters.add(this);
        if (isSubFullPlayerFragment) {
            // In sub-player mode, pageItems is reset to localPageItems when those exist, then the
            // model's existing ringtones go through the normal success path, with the same list
            // passed as both arguments.
            pageItems.clear();
            if (localPageItems != null) {
                this.pageItems.addAll(localPageItems);
            }
            didLoadRingtonesSuccess(this.ringtonesDataService, this.ringtonesDataService.ringtones, this.ringtonesDataService.ringtones);
            pageItemRecyclerViewAdapter.isSubFullPlayerFragment = true;
        }
    }

    @Override
    protected void reBuildData() {
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisiblePosition = llm.findLastVisibleItemPosition();
                // Loads more when the last visible row is within the last four items and the list
                // is moving down; for example, with 20 items, reaching row 16 triggers a load,
                // since 16 >= 20 - 4.
                if (lastVisiblePosition >= recyclerView.getLayoutManager().getItemCount() - 4 && dy > 0) {
                    if (isSubFullPlayerFragment) {
                        loadMore();
                    }
                }
            }
        });
        if (isSubFullPlayerFragment) {
            for (SuperPageItem superPageItem : page.getSuperPageItems()) {
                // The first item whose preload value parses to 0 becomes the load-more item; if no
                // item has 0, loadMorePageItem keeps its previous value.
                int ispre = Integer.valueOf(superPageItem.getPageItem().getPreload());
                if (ispre == 0) {
                    loadMorePageItem = superPageItem;
                    break;
                }
            }
            RingtonesBoxApplication instance = RingtonesBoxApplication.getInstance();
            // The model is attached only when one is stored under this key.
            if (instance.runtimeStorage.get("RKRingtoneDataServiceForFullPlayer") != null) {
                setRingtonesDataService((RingtonesDataModel) instance.runtimeStorage.get("RKRingtoneDataServiceForFullPlayer"));
            }
        }
    }

    @Override
    protected void buildRefreshView(boolean clearData) {
        super.buildRefreshView(clearData);
        // Posting the scroll delays it until the refreshed list has been laid out.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Aims three rows past the current one when that row exists; for example, current
                // 5 with 20 items scrolls to 8, but with 7 items 8 is not below 7, so it scrolls
                // to 5.
                if (playerToolerbar.currentPosition + 3 < pageItemRecyclerViewAdapter.getItemCount()) {
                    recyclerView.scrollToPosition(playerToolerbar.currentPosition + 3);
                } else {
                    recyclerView.scrollToPosition(playerToolerbar.currentPosition);
                }
            }
        });
    }
}
