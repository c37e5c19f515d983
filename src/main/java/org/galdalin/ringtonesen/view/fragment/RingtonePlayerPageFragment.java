/*
 * Plays the ringtones listed in a page's rows and keeps the player toolbar in step with the
 * player. A tap routed through clickPageItem either starts a ringtone through playNewRingtone or
 * toggles pause and resume on the current one. playPreviousRingtone and playNextRingtone pick a
 * neighbouring row from the toolbar's currentPosition and replay it through that same
 * clickPageItem path. The player reports back through the listener methods, which post toolbar
 * state changes to the main thread. When cycle play is switched on in runtime storage, completion
 * chains into playNextRingtone.
 */
package org.galdalin.ringtonesen.view.fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.arasthel.asyncjob.AsyncJob;
import com.orhanobut.logger.Logger;

import java.util.List;

import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.RingtonesBoxApplication;
import org.galdalin.ringtonesen.data.db.DBRingtonesManager;
import org.galdalin.ringtonesen.data.entity.Ringtone;
import org.galdalin.ringtonesen.data.entity.SuperPageItem;
import org.galdalin.ringtonesen.data.network.RingtoneFeedbackModel;
import org.galdalin.ringtonesen.enums.PageItemForwardTypeEnum;
import org.galdalin.ringtonesen.enums.PageItemStyleTypeEnum;
import org.galdalin.ringtonesen.listenter.RingtonePlayerManagerListenter;
import org.galdalin.ringtonesen.manager.RingtonePlayerManager;
import org.galdalin.ringtonesen.utils.AWUtils;
import org.galdalin.ringtonesen.view.RingtonePlayerToolbar;
import org.galdalin.ringtonesen.view.adapter.BasePageStyleViewHolder;
import org.galdalin.ringtonesen.view.adapter.PageStyleRingtoneViewHolder;

/**
 * pageItems, recyclerView and pageItemRecyclerViewAdapter are inherited from BasePageFragment. The
 * navigation code uses one index for both pageItems and adapter positions, so the two must stay
 * aligned row for row.
 */
public abstract class RingtonePlayerPageFragment extends BasePageFragment implements RingtonePlayerManagerListenter {
    /**
     * Captured once when the fragment is constructed and used by playNewRingtone and the listener
     * callbacks, while the navigation methods call getRingtonePlayerToolbar() again on each call.
     */
    protected RingtonePlayerToolbar playerToolerbar;

    public RingtonePlayerPageFragment() {
        playerToolerbar = RingtonePlayerToolbar.getRingtonePlayerToolbar();
    }

    public void playPreviousRingtone() {
        RingtonePlayerToolbar ringtonePlayerToolbar = RingtonePlayerToolbar.getRingtonePlayerToolbar();
        // Read as the pageItems index of the row last played and used as the base for choosing a
        // neighbour.
        int playIndex = ringtonePlayerToolbar.currentPosition;
        int targetIndex = playIndex - 1;
        // Stepping back from row 0 gives -1, which falls to the toast at the bottom instead of
        // indexing the list.
        if (targetIndex >= 0) {
            SuperPageItem targetSuperPageItem = pageItems.get(targetIndex);
            // A row with an empty ringtone list is treated as the top of the section, so it shows
            // the same first-position toast as index -1.
            if (targetSuperPageItem.getPageItem().getRingtones().size() <= 0) {
                Toast.makeText(getActivity(), R.string.is_first_position, Toast.LENGTH_SHORT).show();
                return;
            }
            // Going back into another section or page ends silently. Unlike playNextRingtone,
            // there is no wrap-around in this direction.
            if (!targetSuperPageItem.getPageItem().getName().equals(ringtonePlayerToolbar.superPageItem.getPageItem().getName()) || !targetSuperPageItem.getPageName().equals(ringtonePlayerToolbar.superPageItem.getPageName())) {
                return;
            }
            PageItemStyleTypeEnum pageItemStyleTypeEnum = PageItemStyleTypeEnum.getEnumByIndex(pageItemRecyclerViewAdapter.getItemViewType(targetIndex));
            // The adapter's view type for the row must be a ringtones style and must equal the
            // item's own local style type. Otherwise nothing is played and the adapter is not
            // refreshed.
            if (AWUtils.isRingtonesStyle(pageItemStyleTypeEnum.getIndex()) && pageItemStyleTypeEnum.getIndex() == Integer.valueOf(targetSuperPageItem.getLocalStyleType())) {
                View targetView = recyclerView.getLayoutManager().findViewByPosition(targetIndex);
                if (targetView != null) {
                    BasePageStyleViewHolder targetVH = (BasePageStyleViewHolder) recyclerView.getChildViewHolder(targetView);
                    // The holder's class name must match RingtoneViewHolder exactly, so subclasses
                    // are skipped. A row scrolled off screen has no view and is played with a null
                    // holder instead.
                    if (targetVH != null && targetVH.getClass().getName().equals(PageStyleRingtoneViewHolder.RingtoneViewHolder.class.getName())) {
                        clickPageItem((BasePageStyleViewHolder) recyclerView.getChildViewHolder(targetView), PageItemForwardTypeEnum.PageItemForwardTypePlayRingtone, targetSuperPageItem, targetIndex);
                    }
                } else {
                    clickPageItem(null, PageItemForwardTypeEnum.PageItemForwardTypePlayRingtone, targetSuperPageItem, targetIndex);
                }
                // Rebinds every row after the switch so that visible rows pick up the toolbar's
                // new position.
                pageItemRecyclerViewAdapter.notifyDataSetChanged();
            }
        } else {
            Toast.makeText(getActivity(), R.string.is_first_position, Toast.LENGTH_SHORT).show();
        }
    }

    public void playNextRingtone() {
        RingtonePlayerToolbar ringtonePlayerToolbar = RingtonePlayerToolbar.getRingtonePlayerToolbar();
        int playIndex = ringtonePlayerToolbar.currentPosition;
        // For example, with playback at row 4 the candidate is row 5, used only if it exists and
        // has a ringtone.
        int targetIndex = playIndex + 1;
        // The next row is used when it holds a ringtone. At the list's end, or at a row without
        // one (the next section's rows or the load-more footer), playback wraps to the start of
        // the current section.
        if (targetIndex < pageItems.size() && pageItems.get(targetIndex).getRingtone() != null) {
            SuperPageItem targetSuperPageItem = pageItems.get(targetIndex);
            Logger.d("s.p.n:%s  t.s.p.n:%s s.n:%s t.s.n:%s" , targetSuperPageItem.getPageItem().getName() , ringtonePlayerToolbar.superPageItem.getPageItem().getName() , targetSuperPageItem.getPageName() , ringtonePlayerToolbar.superPageItem.getPageName());
            // A row with a ringtone but from another section or page is not played. That case
            // wraps back to the first row of the current section instead.
            if (targetSuperPageItem.getPageItem().getName().equals(ringtonePlayerToolbar.superPageItem.getPageItem().getName()) && targetSuperPageItem.getPageName().equals(ringtonePlayerToolbar.superPageItem.getPageName())) {
                PageItemStyleTypeEnum pageItemStyleTypeEnum = PageItemStyleTypeEnum.getEnumByIndex(pageItemRecyclerViewAdapter.getItemViewType(targetIndex));
                if (AWUtils.isRingtonesStyle(pageItemStyleTypeEnum.getIndex()) && pageItemStyleTypeEnum.getIndex() == Integer.valueOf(targetSuperPageItem.getLocalStyleType())) {
                    View targetView = recyclerView.getLayoutManager().findViewByPosition(targetIndex);
                    if (targetView != null) {
                        BasePageStyleViewHolder targetVH = (BasePageStyleViewHolder) recyclerView.getChildViewHolder(targetView);
                        if (targetVH != null && targetVH.getClass().getName().equals(PageStyleRingtoneViewHolder.RingtoneViewHolder.class.getName())) {
                            clickPageItem((BasePageStyleViewHolder) recyclerView.getChildViewHolder(targetView), PageItemForwardTypeEnum.PageItemForwardTypePlayRingtone, targetSuperPageItem, targetIndex);
                        }
                    } else {
                        clickPageItem(null, PageItemForwardTypeEnum.PageItemForwardTypePlayRingtone, targetSuperPageItem, targetIndex);
                    }
                    pageItemRecyclerViewAdapter.notifyDataSetChanged();
                }
            } else {
                // The wrap start is worked out from the current row. This treats the playing row
                // as the last row of its section.
                SuperPageItem playPageItem = pageItems.get(playIndex);
                if (playIndex < pageItems.size()) {
                    List<Ringtone> ringtones = playPageItem.getPageItem().getRingtones();
                    if (ringtones.size() > 0) {
                        // With a 5-ringtone section on rows 3 to 7 and playback at row 7, the
                        // start is 7 - 5 + 1 = 3.
                        targetIndex = playIndex - ringtones.size() + 1;
                        targetSuperPageItem = pageItems.get(targetIndex);
                        if (targetSuperPageItem.getPageItem().getName().equals(ringtonePlayerToolbar.superPageItem.getPageItem().getName()) && targetSuperPageItem.getPageName().equals(ringtonePlayerToolbar.superPageItem.getPageName())) {
                            PageItemStyleTypeEnum pageItemStyleTypeEnum = PageItemStyleTypeEnum.getEnumByIndex(pageItemRecyclerViewAdapter.getItemViewType(targetIndex));
                            if (AWUtils.isRingtonesStyle(pageItemStyleTypeEnum.getIndex()) && pageItemStyleTypeEnum.getIndex() == Integer.valueOf(targetSuperPageItem.getLocalStyleType())) {
                                RelativeLayout targetView = (RelativeLayout) recyclerView.getLayoutManager().findViewByPosition(targetIndex);
                                if (targetView != null) {
                                    clickPageItem((BasePageStyleViewHolder) recyclerView.getChildViewHolder(targetView), PageItemForwardTypeEnum.PageItemForwardTypePlayRingtone, targetSuperPageItem, targetIndex);
                                } else {
                                    clickPageItem(null, PageItemForwardTypeEnum.PageItemForwardTypePlayRingtone, targetSuperPageItem, targetIndex);
                                }
                            }
                        }
                        // Unlike the direct path, the refresh here runs even when the name or
                        // style checks reject the wrap target.
                        pageItemRecyclerViewAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else {
            // Reached at the end of pageItems or when the next row holds no ringtone, such as the
            // load-more footer.
            if (playIndex < pageItems.size()) {
                SuperPageItem playPageItem = pageItems.get(playIndex);
                List<Ringtone> ringtones = playPageItem.getPageItem().getRingtones();
                if (ringtones.size() > 0) {
                    // Same wrap formula: playback at row 9 in a 4-ringtone section gives 9 - 4 + 1
                    // = 6. A wrong result would point into the previous section and fail the name
                    // check below.
                    int firstPosition = playIndex - ringtones.size() + 1;
                    SuperPageItem targetSuperPageItem = pageItems.get(firstPosition);
                    if (targetSuperPageItem.getPageItem().getName().equals(ringtonePlayerToolbar.superPageItem.getPageItem().getName()) && targetSuperPageItem.getPageName().equals(ringtonePlayerToolbar.superPageItem.getPageName())) {
                        PageItemStyleTypeEnum pageItemStyleTypeEnum = PageItemStyleTypeEnum.getEnumByIndex(pageItemRecyclerViewAdapter.getItemViewType(firstPosition));
                        // Only a ringtone row, whose holder is a RingtoneViewHolder, is played.
                        if (AWUtils.isRingtonesStyle(pageItemStyleTypeEnum.getIndex()) && pageItemStyleTypeEnum.getIndex() == Integer.valueOf(targetSuperPageItem.getLocalStyleType())) {
                            RelativeLayout layoutView = (RelativeLayout) recyclerView.getLayoutManager().findViewByPosition(firstPosition);
                            if (layoutView != null) {
                                clickPageItem((BasePageStyleViewHolder) recyclerView.getChildViewHolder(layoutView), PageItemForwardTypeEnum.PageItemForwardTypePlayRingtone, targetSuperPageItem, firstPosition);
                            } else {
                                clickPageItem(null, PageItemForwardTypeEnum.PageItemForwardTypePlayRingtone, targetSuperPageItem, firstPosition);
                            }
                        }
                    }
                    pageItemRecyclerViewAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Switches playback to superPageItem's ringtone. It clears the previous row's progress UI,
     * rebinds the toolbar to the new row and index, starts streaming by URL, and reports the
     * listen to the feedback model.
     */
    private void playNewRingtone(RingtonePlayerManager playerManager, BasePageStyleViewHolder basePageStyleViewHolder, SuperPageItem superPageItem, int playingIndex, boolean currentIsMute) {
        // Any current sound is stopped before the listener is reset and the new URL is played.
        playerManager.stop();
        playerManager.setListenter(this);
        // The previous row's progress bar is zeroed and hidden along with its state icon, so only
        // the new row shows playback progress.
        if (playerToolerbar.currentRingtoneViewHolder != null) {
            playerToolerbar.currentRingtoneViewHolder.getProgressView().setProgress(0);
            playerToolerbar.currentRingtoneViewHolder.getProgressView().setVisibility(View.INVISIBLE);
            playerToolerbar.currentRingtoneViewHolder.getStateImageView().setVisibility(View.INVISIBLE);
            playerToolerbar.setPlayState();
        }
        // An off-screen target has no holder, so the toolbar is given null and false for the
        // sub-full-player flag. Otherwise that flag is taken from the RingtoneViewHolder.
        if (basePageStyleViewHolder == null) {
            playerToolerbar.showInViewHolder(superPageItem, null, playingIndex, currentIsMute,false);
        } else {
            playerToolerbar.showInViewHolder(superPageItem, (PageStyleRingtoneViewHolder.RingtoneViewHolder) basePageStyleViewHolder, playingIndex, currentIsMute, ((PageStyleRingtoneViewHolder.RingtoneViewHolder) basePageStyleViewHolder).isSubFullPlayerFragment);
        }
        // currentRingtoneViewHolder is read again after showInViewHolder, so whichever holder the
        // toolbar now holds gets its progress and state views shown.
        if (playerToolerbar.currentRingtoneViewHolder != null) {
            playerToolerbar.currentRingtoneViewHolder.getProgressView().setVisibility(View.VISIBLE);
            playerToolerbar.currentRingtoneViewHolder.getStateImageView().setVisibility(View.VISIBLE);
        }
        playerManager.playRingtoneByUrl(superPageItem.getRingtone());
        // The listen feedback is tagged with the section name, or with an empty name when there is
        // no page item.
        String preferenceName = superPageItem != null && superPageItem.getPageItem() != null ? superPageItem.getPageItem().getName() : "";
        new RingtoneFeedbackModel().feedbackListen(superPageItem.getRingtone().getFullname() , preferenceName);
    }

    // Player state change listener
    @Override
    public void didPlayerStart(RingtonePlayerManager player) {
        // Each callback posts its toolbar update through AsyncJob.doOnMainThread, because Android
        // views may only be changed on the main thread.
        AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
            @Override
            public void doInUIThread() {
                // Start and resume both map to setPauseState, while a pause event maps to
                // setPlayState, matching the reset of the old row in playNewRingtone.
                playerToolerbar.setPauseState();
            }
        });
    }

    @Override
    public void didPlayerStop(RingtonePlayerManager player) {
        AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
            @Override
            public void doInUIThread() {
                playerToolerbar.setStopState();
            }
        });
    }

    @Override
    public void didPlayerPause(RingtonePlayerManager player) {
        AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
            @Override
            public void doInUIThread() {
                playerToolerbar.setPlayState();
            }
        });
    }

    @Override
    public void didPlayerResume(RingtonePlayerManager player) {
        AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
            @Override
            public void doInUIThread() {
                playerToolerbar.setPauseState();
            }
        });
    }

    @Override
    public void didPlayerComplete(RingtonePlayerManager player) {
        Logger.d("complete");
        AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
            @Override
            public void doInUIThread() {
                playerToolerbar.setCompleteState();
                // Auto-advance happens only when runtime storage holds a true value under this
                // key. A missing entry leaves playback stopped at the complete state.
                Object isCyclePlay = RingtonesBoxApplication.runtimeStorage.get("RKISCyclePlayer");
                if (isCyclePlay != null && (boolean) isCyclePlay) {
                    // Because playNextRingtone wraps at the section end, cycle play keeps looping
                    // through the current section.
                    playNextRingtone();
                }
            }
        });
    }

    @Override
    public void didPlayerProgress(RingtonePlayerManager player, final float progress) {
        AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
            @Override
            public void doInUIThread() {
                playerToolerbar.setProgressState(progress);
            }
        });
    }

    @Override
    public void didPlayerDownloadFinished(RingtonePlayerManager playerManager) {
        AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
            @Override
            public void doInUIThread() {
                playerToolerbar.setDownloadFinished();
            }
        });
    }

    @Override
    public void clickPageItem(BasePageStyleViewHolder basePageStyleViewHolder, PageItemForwardTypeEnum pageItemForwardTypeEnum, SuperPageItem superPageItem, int playingIndex) {
        if (pageItemForwardTypeEnum != PageItemForwardTypeEnum.PageItemForwardTypePlayRingtone) {
            super.clickPageItem(basePageStyleViewHolder, pageItemForwardTypeEnum, superPageItem, playingIndex);
            return;
        }
        Ringtone ringtone = superPageItem.getRingtone();
        // Before any playback decision, the toolbar is pointed at this fragment's activity and
        // needAutoSet is cleared.
        RingtonePlayerToolbar.getRingtonePlayerToolbar().activity = getActivity();
        RingtonePlayerToolbar.getRingtonePlayerToolbar().needAutoSet = false;
        // The listen history entry is added on every play tap, including taps that only pause or
        // resume.
        DBRingtonesManager.getDBRingtonesManager().addHistory(DBRingtonesManager.ListenHistory, ringtone);
        RingtonePlayerManager player = RingtonePlayerManager.getRingtonePlayerManager();
        player.setListenter(this);
        // With no URL loaded yet, or when isCurrentPlayList(superPageItem, false) is false, a
        // fresh start is made with currentIsMute true. A stopped player restarts with false. A
        // paused player resumes, and a playing one is paused, so tapping the current item toggles
        // it.
        if (player.getCurrentUrl() == null) {
            playNewRingtone(player, basePageStyleViewHolder, superPageItem, playingIndex, true);
            return;
        } else if (!RingtonePlayerToolbar.getRingtonePlayerToolbar().isCurrentPlayList(superPageItem, false)) {
            playNewRingtone(player, basePageStyleViewHolder, superPageItem, playingIndex, true);
            return;
        } else if (player.isStop()) {
            playNewRingtone(player, basePageStyleViewHolder, superPageItem, playingIndex, false);
            return;
        } else if (player.isPause()) {
            player.start();
            return;
        } else {
            player.pause();
        }
    }
}
