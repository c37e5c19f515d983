/*
 * Keeps one shared toolbar (a row of like, set, crbt, share and info buttons) that is moved from
 * list row to list row, and runs the actions behind those buttons for the ringtone it currently
 * holds. showInViewHolder re-parents the inflated view into the new row and stores the item, row
 * and page fragment that the play-state methods later update. Actions that need the downloaded
 * file either run at once or raise needAutoSet or needDownload, and setDownloadFinished carries
 * them out later. Dialog actions need the public activity field to be set first. The same object
 * also receives share results from the share SDK and closes the share dialog.
 */
package org.galdalin.ringtonesen.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.arasthel.asyncjob.AsyncJob;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.orhanobut.logger.Logger;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.RingtonesBoxApplication;
import org.galdalin.ringtonesen.activity.BasePagesActivity;
import org.galdalin.ringtonesen.activity.ContactSearchActivity;
import org.galdalin.ringtonesen.activity.ForwardPagesActivity;
import org.galdalin.ringtonesen.activity.RingtonesBoxMainActivity;
import org.galdalin.ringtonesen.activity.WebViewActivity;
import org.galdalin.ringtonesen.data.db.DBRingtonesManager;
import org.galdalin.ringtonesen.data.entity.Keyword;
import org.galdalin.ringtonesen.data.entity.Page;
import org.galdalin.ringtonesen.data.entity.Ringtone;
import org.galdalin.ringtonesen.data.entity.SuperPageItem;
import org.galdalin.ringtonesen.data.network.RingtoneFeedbackModel;
import org.galdalin.ringtonesen.enums.PageItemForwardTypeEnum;
import org.galdalin.ringtonesen.manager.AWShareCenter;
import org.galdalin.ringtonesen.manager.FlurryManager;
import org.galdalin.ringtonesen.manager.PageItemForwardManager;
import org.galdalin.ringtonesen.manager.RingtoneDownloadManager;
import org.galdalin.ringtonesen.manager.RingtonePlayerManager;
import org.galdalin.ringtonesen.manager.SystemRingtoneManager;
import org.galdalin.ringtonesen.service.AWConfig;
import org.galdalin.ringtonesen.utils.ScreenUtil;
import org.galdalin.ringtonesen.view.adapter.PageStyleLocalViewHolder;
import org.galdalin.ringtonesen.view.adapter.PageStyleRingtoneViewHolder;
import org.galdalin.ringtonesen.view.fragment.RingtoneFullPlayerPagesFragment;
import org.galdalin.ringtonesen.view.fragment.RingtonesLoadMorePageFragment;

/**
 * Taps on all five toolbar buttons and the results of shares started in showShare arrive on this
 * one object. State written by one path, such as ringtone, superPageItem and shareDialogPlus, is
 * therefore the state the other path reads.
 */
public class RingtonePlayerToolbar implements View.OnClickListener, PlatformActionListener {
    /**
     * Marked volatile so that the double-checked lazy creation in getRingtonePlayerToolbar hands
     * other threads a fully built instance.
     */
    private static volatile RingtonePlayerToolbar ringtonePlayerToolbar;

    /**
     * Item the toolbar acts on, replaced by each showInViewHolder call. Its page item name is sent
     * as the related column name with like, set and share feedback.
     */
    public SuperPageItem superPageItem;
    /**
     * Row that currently hosts the toolbar view and shows the play icon and progress. When it is
     * null, every row update in the state methods is skipped.
     */
    public PageStyleRingtoneViewHolder.RingtoneViewHolder currentRingtoneViewHolder;

    /**
     * Position passed with the last showInViewHolder call. It is only stored here.
     */
    public int currentPosition;

    /**
     * Sound type that setDownloadFinished applies when needAutoSet is true: 0 is call, 1 is
     * message and 2 is alarm. These are the same codes passed to setVoice. Any other value sets
     * nothing but still clears needAutoSet.
     */
    public int autoSetType;
    /**
     * Raised by the set dialog when the file is not downloaded yet. setDownloadFinished consumes
     * it and clears it.
     */
    public boolean needAutoSet;
    /**
     * Raised by the share dialog's download entry while the file is still downloading.
     * setDownloadFinished clears it after the copy, whether the copy succeeds or fails.
     */
    public boolean needDownload;


    /**
     * A soft reference does not keep the fragment strongly reachable from this long-lived
     * singleton, so get() may return null once the reference is cleared. The load-more uses in
     * this class check for that before calling the fragment.
     */
    public SoftReference<RingtonesLoadMorePageFragment> loadMorePageFragmentSoftReference;
    /**
     * When set, every play-state method and setRingtone forward to this full-player fragment as
     * well as to the row.
     */
    public SoftReference<RingtoneFullPlayerPagesFragment> fullPlayerPagesFragmentSoftReference;

    /**
     * The share and info content holders are inflated on first use and reused by every later
     * dialog. updateData refreshes them for the current ringtone each time.
     */
    PageStyleLocalViewHolder.PageLocalAdsMiniViewHolder.PageLocalAdsViewHolder.RingtoneShareViewHolder shareViewHolder;
    PageStyleLocalViewHolder.PageLocalAdsMiniViewHolder.PageLocalAdsViewHolder.RingtoneInfoViewHolder ringtoneInfoViewHolder;

    /**
     * Inflated once in the constructor and moved between rows. An Android view can have only one
     * parent, so showToolbar detaches it from any old parent before adding it to a new row.
     */
    LinearLayout contentViewLayout;
    ImageButton likeButton;
    ImageButton setButton;
    ImageButton crbtButton;
    ImageButton shareButton;
    ImageButton infoButton;

    /**
     * Must be assigned by outside code. The set, crbt, info and share actions return at once while
     * it is null, because their dialogs and startActivity calls need an activity.
     */
    public Activity activity;
    /**
     * Kept in a field, unlike the other dialogs, because the share callbacks onComplete and
     * onCancel dismiss it after the share finishes.
     */
    DialogPlus shareDialogPlus;

    /**
     * Slide-in animation started by showToolbar. showInViewHolder cancels it before moving the
     * view to another row.
     */
    private TranslateAnimation currentAnimation;
    /**
     * Left offset in pixels of the toolbar inside its row, read from the row holder. It sets both
     * the left margin and the height, which is screen width minus this offset.
     */
    private float toolbarX;
    private Ringtone ringtone;

    /**
     * The lock is taken only while no instance exists. The inner null check stops two threads that
     * pass the outer check together from creating two toolbars.
     */
    public static RingtonePlayerToolbar getRingtonePlayerToolbar() {
        if (ringtonePlayerToolbar == null) {
            synchronized (RingtonePlayerToolbar.class) {
                if (ringtonePlayerToolbar == null) {
                    ringtonePlayerToolbar = new RingtonePlayerToolbar();
                }
            }
        }
        return ringtonePlayerToolbar;
    }

    /**
     * Reachable only through getRingtonePlayerToolbar. No activity exists at this point, so it
     * inflates with the application context and routes all five buttons to onClick below.
     */
    private RingtonePlayerToolbar() {
        contentViewLayout = (LinearLayout) View.inflate(RingtonesBoxApplication.getInstance(), R.layout.view_ringtone_player_toolbar, null);
        likeButton = (ImageButton) contentViewLayout.findViewById(R.id.toolbar_like);
        likeButton.setOnClickListener(this);

        setButton = (ImageButton) contentViewLayout.findViewById(R.id.toolbar_set);
        setButton.setOnClickListener(this);

        crbtButton = (ImageButton) contentViewLayout.findViewById(R.id.toolbar_crbt);
        crbtButton.setOnClickListener(this);

        shareButton = (ImageButton) contentViewLayout.findViewById(R.id.toolbar_share);
        shareButton.setOnClickListener(this);

        infoButton = (ImageButton) contentViewLayout.findViewById(R.id.toolbar_info);
        infoButton.setOnClickListener(this);
    }

    /**
     * Order matters here. The running animation is cancelled and the view is removed from the old
     * holder before currentRingtoneViewHolder is overwritten, because removeToolbarView must run
     * on the old holder. When keepToolbarState is true, the view is not re-placed and the like
     * icon is not refreshed. The crbt button's visibility is recomputed on every call.
     */
    public void showInViewHolder(SuperPageItem superPageItem, PageStyleRingtoneViewHolder.RingtoneViewHolder currentRingtoneViewHolder, int currentPosition, boolean animate, boolean keepToolbarState) {
        // Stops a slide-in still running for the previous row, so it does not keep moving the view
        // after the view is re-parented.
        if (currentAnimation != null) {
            currentAnimation.cancel();
        }

        if (contentViewLayout != null) {
            contentViewLayout.clearAnimation();
        }

        if (this.currentRingtoneViewHolder != null) {
            this.currentRingtoneViewHolder.removeToolbarView();
        }
        this.superPageItem = superPageItem;
        // Goes through setRingtone so that an attached full-player fragment switches to the same
        // ringtone.
        this.setRingtone(superPageItem.getRingtone());
        this.currentRingtoneViewHolder = currentRingtoneViewHolder;
        // A null holder keeps the previous load-more fragment reference. Otherwise a fresh soft
        // reference to the new row's page is stored.
        if (this.currentRingtoneViewHolder != null) {
            loadMorePageFragmentSoftReference = new SoftReference<>(this.currentRingtoneViewHolder.getCurrentPlayerLoadMorePage());
        }
        this.currentPosition = currentPosition;
        if (!keepToolbarState) {
            showToolbar(animate);
            resetLikeButton();
        }
        // The crbt button shows only when the item has a ringtone and the config value
        // rt_open_crbt2 reads 1. Any other value, such as 0, hides it with GONE so it takes no
        // space in the row.
        int openCrbtLocal = AWConfig.getIntByName("rt_open_crbt2", 1);
        if (this.superPageItem.getRingtone() != null && openCrbtLocal == 1)
            crbtButton.setVisibility(View.VISIBLE);
        else
            crbtButton.setVisibility(View.GONE);
    }

    /**
     * With usingUrl, a matching ringtone URL alone is enough. Otherwise the page item name and
     * page name must match, and the item's URL must equal the player's current URL. After that,
     * the category sorts decide if both sides have one. If not, the page item sorts plus the
     * section index decide. If neither sort is present, the result is true.
     */
    public boolean isCurrentPlayList(SuperPageItem superPageItem, boolean usingUrl) {
        // Compares against the toolbar's own item, so showInViewHolder must already have set
        // superPageItem.
        if (usingUrl && superPageItem.getRingtone().getUrl().equals(this.superPageItem.getRingtone().getUrl()))
            return true;
        if (superPageItem.getPageItem().getName().equals(ringtonePlayerToolbar.superPageItem.getPageItem().getName())
                && superPageItem.getPageName().equals(ringtonePlayerToolbar.superPageItem.getPageName()) && superPageItem.getRingtone().getUrl().equals(RingtonePlayerManager.getRingtonePlayerManager().getCurrentUrl())) {
            // Category sort wins when both items have a category with a sort. For example, sorts
            // "hot" and "new" give false even for the same URL.
            if (superPageItem.getCategory() != null && ringtonePlayerToolbar.superPageItem.getCategory() != null && superPageItem.getCategory().getSort() != null && ringtonePlayerToolbar.superPageItem.getCategory().getSort() != null) {
                if (superPageItem.getCategory().getSort().equals(ringtonePlayerToolbar.superPageItem.getCategory().getSort()))
                    return true;
                else
                    return false;
            } else {
                // Without category sorts, equal page item sorts still need the same section index.
                // For example, the same sort with sections 0 and 2 gives false.
                if (superPageItem.getPageItem().getSort() != null && ringtonePlayerToolbar.superPageItem.getPageItem().getSort() != null) {
                    if (superPageItem.getPageItem().getSort().equals(ringtonePlayerToolbar.superPageItem.getPageItem().getSort())) {
                        return superPageItem.getSectionIndex() == ringtonePlayerToolbar.superPageItem.getSectionIndex();
                    } else {
                        return false;
                    }
                }
                // If either page item sort is null, the earlier name, page and URL match decides
                // alone.
                return true;
            }
        } else {
            return false;
        }
    }

    public Ringtone getRingtone() {
        return ringtone;
    }

    /**
     * Besides storing the ringtone, it tells an attached full-player fragment to change to it.
     */
    public void setRingtone(Ringtone ringtone) {
        this.ringtone = ringtone;
        if (fullPlayerPagesFragmentSoftReference != null) {
            fullPlayerPagesFragmentSoftReference.get().changeRingtone(ringtone);
        }
    }

    /**
     * Shows the play icon on the row and the full player. It then asks the hosting activity to
     * reset its full-player flag animation.
     */
    public void setStopState() {
        if (currentRingtoneViewHolder != null) {
            currentRingtoneViewHolder.getStateImageView().setImageResource(R.drawable.icon_play);
        }
        if (fullPlayerPagesFragmentSoftReference != null) {
            fullPlayerPagesFragmentSoftReference.get().setPlayState();
        }
        resetPlayFlagAnimation();
    }

    /**
     * Fills progress to 1000, the full scale used by setProgressState, and then hides the row's
     * progress view. Unlike stop, play and pause, it does not call resetPlayFlagAnimation.
     */
    public void setCompleteState() {
        if (currentRingtoneViewHolder != null) {
            currentRingtoneViewHolder.getProgressView().setProgress(1000);
        }
        if (fullPlayerPagesFragmentSoftReference != null) {
            fullPlayerPagesFragmentSoftReference.get().setProgressState(1.0f);
        }
        if (currentRingtoneViewHolder != null) {
            currentRingtoneViewHolder.getStateImageView().setImageResource(R.drawable.icon_play);
            currentRingtoneViewHolder.getProgressView().setVisibility(View.GONE);
        }
        if (fullPlayerPagesFragmentSoftReference != null) {
            fullPlayerPagesFragmentSoftReference.get().setPlayState();
        }
    }

    /**
     * Shows the play icon, which is the idle look. setCrbt pauses the player and then calls this
     * method.
     */
    public void setPlayState() {
        if (currentRingtoneViewHolder != null) {
            currentRingtoneViewHolder.getStateImageView().setImageResource(R.drawable.icon_play);
        }
        if (fullPlayerPagesFragmentSoftReference != null) {
            fullPlayerPagesFragmentSoftReference.get().setPlayState();
        }
        resetPlayFlagAnimation();
    }

    /**
     * Shows the pause icon on both the row and the full player, followed by the same activity
     * reset as the other states.
     */
    public void setPauseState() {
        if (currentRingtoneViewHolder != null) {
            currentRingtoneViewHolder.getStateImageView().setImageResource(R.drawable.icon_pause);
        }
        if (fullPlayerPagesFragmentSoftReference != null) {
            fullPlayerPagesFragmentSoftReference.get().setPauseState();
        }
        resetPlayFlagAnimation();
    }

    /**
     * The row's progress view uses a 0 to 1000 integer scale, so the fraction is scaled and
     * truncated. For example, 0.25 becomes 250 and 0.3337 becomes 333. The fragment receives the
     * raw fraction.
     */
    public void setProgressState(float progress) {
        if (currentRingtoneViewHolder != null) {
            currentRingtoneViewHolder.getProgressView().setProgress((int) (1000 * progress));
        }
        if (fullPlayerPagesFragmentSoftReference != null) {
            fullPlayerPagesFragmentSoftReference.get().setProgressState(progress);
        }
    }

    /**
     * Runs the deferred actions once the cached file is ready. Both flags may be set together, and
     * both are handled in one call, auto-set first.
     */
    public void setDownloadFinished() {
        if (needAutoSet) {
            RingtonesBoxApplication application = RingtonesBoxApplication.getInstance();
            DBRingtonesManager dbRingtonesManager = DBRingtonesManager.getDBRingtonesManager();
            // The path joins the cache path and cache name with a slash. For example, "/cache/rt"
            // and "a.mp3" give "/cache/rt/a.mp3".
            String ringtonePath = String.format("%s/%s", RingtonePlayerManager.getRingtonePlayerManager().getCachePath(), RingtonePlayerManager.getRingtonePlayerManager().getCacheName());
            // The three branches differ only in the setVoice type, the toast text and the history
            // list written to.
            if (autoSetType == 0) {
                SystemRingtoneManager.getSystemRingtoneManager().setVoice(ringtonePath, 0);
                Toast.makeText(application, application.getResources().getText(R.string.set_call_success), Toast.LENGTH_SHORT).show();
                dbRingtonesManager.addHistory(DBRingtonesManager.SetCallHistory, ringtone);
            } else if (autoSetType == 1) {
                SystemRingtoneManager.getSystemRingtoneManager().setVoice(ringtonePath, 1);
                Toast.makeText(application, application.getResources().getText(R.string.set_message_success), Toast.LENGTH_SHORT).show();
                dbRingtonesManager.addHistory(DBRingtonesManager.SetNotificationHistory, ringtone);
            } else if (autoSetType == 2) {
                SystemRingtoneManager.getSystemRingtoneManager().setVoice(ringtonePath, 2);
                Toast.makeText(application, application.getResources().getText(R.string.set_alarm_success), Toast.LENGTH_SHORT).show();
                dbRingtonesManager.addHistory(DBRingtonesManager.SetAlarmHistory, ringtone);
            }
            // Cleared after any branch, so a later download completion does not set the sound
            // again.
            needAutoSet = false;
        }
        if (needDownload) {
            RingtonesBoxApplication application = RingtonesBoxApplication.getInstance();
            DBRingtonesManager dbRingtonesManager = DBRingtonesManager.getDBRingtonesManager();
            // Copies the cached file into the download directory. The success toast formats the
            // download path into the placeholder of its string resource.
            if (RingtoneDownloadManager.getRingtoneDownloadManager().copyRigntoneToDownload(RingtonePlayerManager.getRingtonePlayerManager().getCachePath(), RingtonePlayerManager.getRingtonePlayerManager().getCacheName()) == true) {
                Toast.makeText(application, String.format((String) application.getResources().getText(R.string.download_ringtone_success), RingtoneDownloadManager.getRingtoneDownloadManager().getDownloadPath()), Toast.LENGTH_SHORT).show();
                dbRingtonesManager.addHistory(DBRingtonesManager.DownloadHistory, ringtone);
            } else {
                Toast.makeText(application, application.getResources().getText(R.string.download_ringtone_fail), Toast.LENGTH_SHORT).show();
            }
            // Cleared even when the copy fails, so the user has to ask for the download again.
            needDownload = false;
        }
    }

    /**
     * Reaches the activity through the load-more fragment. A BasePagesActivity resets the full
     * player itself, while the main activity hands the reset to its current fragment. A cleared
     * reference or a detached fragment leaves nothing to reset.
     */
    private void resetPlayFlagAnimation() {
        if (loadMorePageFragmentSoftReference != null && loadMorePageFragmentSoftReference.get() != null) {
            FragmentActivity activity = loadMorePageFragmentSoftReference.get().getActivity();
            if (activity != null && activity instanceof BasePagesActivity) {
                ((BasePagesActivity) activity).resetFullPlayerState();
            }
            if (activity != null && activity instanceof RingtonesBoxMainActivity) {
                ((RingtonesBoxMainActivity) activity).getCurrentFragment().resetFullPlayerState();
            }
        }
    }

    /**
     * Forwards to the list page and to the full player, when each is present. Each of them picks
     * the previous ringtone itself.
     */
    public void playPreviousRingtone() {
        if (loadMorePageFragmentSoftReference != null && loadMorePageFragmentSoftReference.get() != null) {
            loadMorePageFragmentSoftReference.get().playPreviousRingtone();
        }
        if (fullPlayerPagesFragmentSoftReference != null) {
            fullPlayerPagesFragmentSoftReference.get().playPreviousRingtone();
        }
    }

    /**
     * Same forwarding as playPreviousRingtone, in the other direction.
     */
    public void playNextRingtone() {
        if (loadMorePageFragmentSoftReference != null && loadMorePageFragmentSoftReference.get() != null) {
            loadMorePageFragmentSoftReference.get().playNextRingtone();
        }
        if (fullPlayerPagesFragmentSoftReference != null) {
            fullPlayerPagesFragmentSoftReference.get().playNextRingtone();
        }
    }

    /**
     * Example with a screen 1080 px wide and toolbarX 300: the view is sized 1080 by 780, added at
     * left margin 1080, then moved to margin 300 and slid in from the right.
     */
    private void showToolbar(boolean animate) {
        float screenWidth = ScreenUtil.getScreenWidth(RingtonesBoxApplication.getInstance());
        if (currentRingtoneViewHolder != null) {
            // removeToolbar acts on the holder already set by showInViewHolder, so the view may
            // still sit in some other row. The parent check below removes it from whichever
            // RelativeLayout holds it.
            removeToolbar();

            contentViewLayout.setVisibility(View.VISIBLE);

            toolbarX = currentRingtoneViewHolder.getToolbarX();

            if (contentViewLayout != null && contentViewLayout.getParent() != null) {
                ((RelativeLayout) contentViewLayout.getParent()).removeView(contentViewLayout);
            }
            // Width is the full screen, and height is screen width minus toolbarX.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) screenWidth, (int) (screenWidth - toolbarX));
            // The margin starts at the screen width, which places the view past the right edge at
            // the moment it is added.
            params.leftMargin = (int) screenWidth;
            contentViewLayout.setLayoutParams(params);
            currentRingtoneViewHolder.addToolbarView(contentViewLayout);
            // Changes the same params object in place, so the next layout puts the view at
            // toolbarX, for example 300.
            params.setMargins((int) toolbarX, 0, 0, 0);

            if (animate) {
                // A fromXDelta of screenWidth draws the view shifted a full screen to the right,
                // then slides it to its laid-out spot over 500 ms. The animation changes only
                // drawing, not layout.
                currentAnimation = new TranslateAnimation(screenWidth, 0.0f, 0.0f, 0.0f);
                currentAnimation.setDuration(500);
                currentAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                contentViewLayout.startAnimation(currentAnimation);
            }
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) screenWidth, (int) (screenWidth - toolbarX));
            params.setMargins((int) toolbarX, 0, 0, 0);
            contentViewLayout.setLayoutParams(params);
        }
    }

    /**
     * Setting the params again asks for a new layout with the changed margin. Before any params
     * exist, this does nothing.
     */
    private void changeContentViewOffsetX(int left) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentViewLayout.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.leftMargin = left;
            contentViewLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Returns 0 until the view has RelativeLayout params.
     */
    private int getContentViewOffsetX() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentViewLayout.getLayoutParams();
        if (layoutParams != null) {
            return layoutParams.leftMargin;
        } else {
            return 0;
        }
    }

    /**
     * Snaps the margin to toolbarX and then animates from where the view was last laid out. For
     * example, a left of 500 with toolbarX 300 starts 200 px to the right and slides to rest. The
     * listener applies the margin again at the end.
     */
    private void resetAnimation() {
        changeContentViewOffsetX((int) toolbarX);
        TranslateAnimation resetAnimation = new TranslateAnimation(contentViewLayout.getLeft() - getContentViewOffsetX(), 0.0f, 0.0f, 0.0f);
        resetAnimation.setDuration(500);
        resetAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                changeContentViewOffsetX((int) toolbarX);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        contentViewLayout.startAnimation(resetAnimation);
    }

    private void hideAnimation() {
        contentViewLayout.setVisibility(View.GONE);
        TranslateAnimation slideOutAnimation = new TranslateAnimation(getContentViewOffsetX() - toolbarX, ScreenUtil.getScreenWidth(RingtonesBoxApplication.getInstance()), 0.0f, 0.0f);
        slideOutAnimation.setDuration(10);
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view is detached from the row only after the slide-out finishes.
                removeToolbar();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        contentViewLayout.startAnimation(slideOutAnimation);
    }

    /**
     * Removes the view only from the current holder's content view. Without a holder, nothing is
     * removed.
     */
    private void removeToolbar() {
        if (currentRingtoneViewHolder != null) {
            currentRingtoneViewHolder.getContentView().removeView(contentViewLayout);
        }
    }

    /**
     * Dispatches on the button id. Each branch runs its action first and then logs a
     * "RingtoneAction" event with the action's name.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_like:
                // Stays empty when the item or its page item is missing. It is sent as the related
                // column with the feedback.
                String columnRelatedName = "";
                if (superPageItem != null && superPageItem.getPageItem() != null)
                    columnRelatedName = superPageItem.getPageItem().getName();
                // Toggles the like. A ringtone already in the like history is removed and reported
                // as "delete"; otherwise it is added and reported as "add". resetLikeButton then
                // reads the database again, so the icon shows the new state.
                if (DBRingtonesManager.getDBRingtonesManager().isExist(DBRingtonesManager.LikeHistory, ringtone)) {
                    DBRingtonesManager.getDBRingtonesManager().remove(DBRingtonesManager.LikeHistory, ringtone);
                    new RingtoneFeedbackModel().feedbackFavorite(ringtone.getFullname(), "delete", columnRelatedName);
                } else {
                    DBRingtonesManager.getDBRingtonesManager().addHistory(DBRingtonesManager.LikeHistory, ringtone);
                    new RingtoneFeedbackModel().feedbackFavorite(ringtone.getFullname(), "add", columnRelatedName);
                }
                resetLikeButton();
                FlurryManager.onEvent("RingtoneAction", "Like");
                break;
            case R.id.toolbar_crbt:
                setCrbt(ringtone);
                FlurryManager.onEvent("RingtoneAction", "SetCrbt");
                break;
            case R.id.toolbar_set:
                setRingtoneForDevice();
                FlurryManager.onEvent("RingtoneAction", "Set");
                break;
            case R.id.toolbar_info:
                showRingtoneInfo(ringtone);
                FlurryManager.onEvent("RingtoneAction", "Info");
                break;
            case R.id.toolbar_share:
                showShare(ringtone);
                FlurryManager.onEvent("RingtoneAction", "Share");
                break;
        }
    }

    /**
     * A new dialog is built on every tap, but the content holder is reused. The dialog is stored
     * in shareDialogPlus so the share callbacks can dismiss it.
     */
    private void showShare(final Ringtone ringtone) {
        if (activity == null) return;
        if (shareViewHolder == null) {
            shareViewHolder = new PageStyleLocalViewHolder.PageLocalAdsMiniViewHolder.PageLocalAdsViewHolder.RingtoneShareViewHolder(View.inflate(RingtonesBoxApplication.getInstance(), R.layout.view_ringtone_share, null));
        }
        shareViewHolder.updateData(ringtone);

        shareDialogPlus = DialogPlus.newDialog(activity)
                .setHeader(R.layout.view_dialog_setringtone_header)
                .setFooter(R.layout.view_dialog_setringtone_footer)
                .setContentHolder(shareViewHolder)
                .setGravity(Gravity.CENTER)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        RingtonesBoxApplication application = RingtonesBoxApplication.getInstance();
                        // Builds "name · description" when there is a description. For example,
                        // "Rain" and "piano" give "Rain · piano". An empty or null description
                        // gives the name alone.
                        String shareDesc = ringtone.getName();
                        if (ringtone.getDescription() != null && !"".equals(ringtone.getDescription())) {
                            shareDesc = String.format("%s · %s", ringtone.getName(), ringtone.getDescription());
                        } else {
                            shareDesc = ringtone.getName();
                        }
                        String icon = ringtone.getIcon();
                        String shareUrl = ringtone.getUrl();
                        String pName = null;
                        // Maps the tapped view to a platform name. Cancel dismisses and leaves
                        // pName null, so the handler returns. Taps on any other view also leave
                        // pName null and keep the dialog open.
                        switch (view.getId()) {
                            case R.id.view_setringtone_footer_cancel:
                                dialog.dismiss();
                                break;
                            case R.id.ringtone_share_image_donwload_ringtone:
                                pName = application.getString(R.string.aw_download_ringtone);
                                break;
                            case R.id.ringtone_share_image_sina:
                                pName = SinaWeibo.NAME;
                                break;
                            case R.id.ringtone_share_image_message:
                                pName = "ShortMessage";
                                break;
                            case R.id.ringtone_share_image_qzone:
                                pName = QZone.NAME;
                                break;
                            case R.id.ringtone_share_image_qq:
                                pName = QQ.NAME;
                                break;
                            case R.id.ringtone_share_image_weixin:
                                pName = Wechat.NAME;
                                break;
                            case R.id.ringtone_share_image_weixinfriends:
                                pName = WechatMoments.NAME;
                                break;
                        }


                        if (pName == null) return;
                        // The download entry is recognised by comparing against its localized
                        // string resource, not by its view id.
                        if (pName.contentEquals(application.getString(R.string.aw_download_ringtone))) {
                            RingtonePlayerManager ringtonePlayerManager = RingtonePlayerManager.getRingtonePlayerManager();
                            DBRingtonesManager dbRingtonesManager = DBRingtonesManager.getDBRingtonesManager();
                            // If the file is already downloaded, it is copied now. Otherwise
                            // needDownload is raised so that setDownloadFinished copies it later.
                            // The dialog closes in both cases.
                            if (ringtonePlayerManager.isDownloadFinished()) {
                                Boolean ok = RingtoneDownloadManager.getRingtoneDownloadManager().copyRigntoneToDownload(RingtonePlayerManager.getRingtonePlayerManager().getCachePath(), RingtonePlayerManager.getRingtonePlayerManager().getCacheName());
                                if (ok == true) {
                                    Toast.makeText(application, String.format((String) application.getResources().getText(R.string.download_ringtone_success), RingtoneDownloadManager.getRingtoneDownloadManager().getDownloadPath()), Toast.LENGTH_SHORT).show();
                                    dbRingtonesManager.addHistory(DBRingtonesManager.DownloadHistory, ringtone);
                                } else {
                                    Toast.makeText(application, application.getResources().getText(R.string.download_ringtone_fail), Toast.LENGTH_SHORT).show();
                                }
                                dialog.dismiss();
                                return;
                            } else {
                                RingtonePlayerToolbar.getRingtonePlayerToolbar().needDownload = true;
                                Toast.makeText(RingtonesBoxApplication.getInstance(), R.string.downloading_ringtone, Toast.LENGTH_SHORT).show();
                            }
                            dialog.dismiss();
                            return;
                        }

                        // Passes this object as the listener, so onComplete, onError and onCancel
                        // receive the result. The share history and feedback are recorded right
                        // after the share starts, before its result is known.
                        AWShareCenter.getInstance().shareToPlatform(pName, activity, ringtone, shareUrl, icon, shareDesc, shareDesc, RingtonePlayerToolbar.this);
                        DBRingtonesManager.getDBRingtonesManager().addHistory(DBRingtonesManager.ShareHistory, ringtone);

                        String columnRelatedName = "";
                        if (superPageItem != null && superPageItem.getPageItem() != null)
                            columnRelatedName = superPageItem.getPageItem().getName();
                        new RingtoneFeedbackModel().feedbackShare(ringtone.getFullname(), columnRelatedName);
                        dialog.dismiss();
                    }
                })
                .create();

        // The header title is set after create by finding the title view inside the header layout.
        TextView dialogTitleTextView = (TextView) shareDialogPlus.getHeaderView().findViewById(R.id.view_dialog_title);
        dialogTitleTextView.setText(R.string.ringtone_share);
        shareDialogPlus.show();
    }

    /**
     * Tapping a tag opens pages built for that keyword, and tapping report opens the report pages.
     * The pages travel in the shared runtimeStorage map under "RKPagesNameForActivity", and only
     * the title goes in the intent.
     */
    private void showRingtoneInfo(final Ringtone ringtone) {
        if (activity == null) return;
        if (ringtoneInfoViewHolder == null) {
            ringtoneInfoViewHolder = new PageStyleLocalViewHolder.PageLocalAdsMiniViewHolder.PageLocalAdsViewHolder.RingtoneInfoViewHolder(View.inflate(RingtonesBoxApplication.getInstance(), R.layout.view_ringtone_info, null));
        }
        ringtoneInfoViewHolder.updateData(ringtone);
        DialogPlus dialog = DialogPlus.newDialog(activity)
                .setHeader(R.layout.view_dialog_setringtone_header)
                .setFooter(R.layout.view_dialog_setringtone_footer)
                .setContentHolder(ringtoneInfoViewHolder)
                .setGravity(Gravity.CENTER)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()) {
                            case R.id.view_setringtone_footer_cancel:
                                dialog.dismiss();
                                break;
                            case R.id.ringtone_tag:
                                // The keyword comes from the tag stored on the tapped view. A null
                                // or empty tag opens nothing, but the "Tag" event is still logged.
                                String tag = (String) view.getTag();
                                if (tag != null && !"".equals(tag)) {
                                    Keyword keyword = new Keyword();
                                    keyword.setName(tag);
                                    ArrayList<Page> pages = PageItemForwardManager.buildPagesForKeyword(keyword, true);
                                    // When no pages are built for the keyword, the dialog stays
                                    // open.
                                    if (pages != null && pages.size() > 0) {
                                        Intent intent = new Intent();
                                        intent.setClass(activity, ForwardPagesActivity.class);
                                        intent.putExtra("ActivityTitle", String.valueOf(keyword.getName()));
                                        RingtonesBoxApplication.runtimeStorage.put("RKPagesNameForActivity", pages);

                                        activity.startActivity(intent);
                                        dialog.dismiss();
                                    }
                                }
                                FlurryManager.onEvent("RingtoneAction", "Tag");
                                break;
                            case R.id.view_ringtone_info_report:
                                // The title is read back from titleBuffer after the lookup, so any
                                // text the lookup writes into it becomes the activity title.
                                StringBuffer titleBuffer = new StringBuffer(activity.getResources().getString(R.string.ringtone_info_report));
                                ArrayList<Page> reportPages = PageItemForwardManager.getPageByForwardType(PageItemForwardTypeEnum.PageItemForwardTypeToReport, titleBuffer);
                                // When no report pages exist, the handler returns with the dialog
                                // still open.
                                if (reportPages != null && reportPages.size() > 0) {
                                    Intent intent = new Intent();
                                    intent.setClass(activity, ForwardPagesActivity.class);
                                    intent.putExtra("ActivityTitle", String.valueOf(titleBuffer));
                                    RingtonesBoxApplication.runtimeStorage.put("RKPagesNameForActivity", reportPages);
                                    activity.startActivity(intent);
                                    dialog.dismiss();
                                    return;
                                } else {
                                    return;
                                }
                        }
                    }
                })
                .create();

        TextView dialogTitleTextView = (TextView) dialog.getHeaderView().findViewById(R.id.view_dialog_title);
        dialogTitleTextView.setText(R.string.ringtone_info_dialog);
        dialog.show();
    }

    /**
     * For call, message and alarm, a finished download sets the sound at once and closes the
     * dialog. Otherwise the type and needAutoSet are recorded for setDownloadFinished, and the
     * dialog stays open. Contact hands the ringtone and path to the contact screen through
     * runtimeStorage.
     */
    private void setRingtoneForDevice() {
        if (activity == null) return;
        DialogPlus dialog = DialogPlus.newDialog(activity)
                .setHeader(R.layout.view_dialog_setringtone_header)
                .setFooter(R.layout.view_dialog_setringtone_footer)
                .setContentHolder(new ViewHolder(R.layout.view_dialog_setringtone_content))
                .setGravity(Gravity.CENTER)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        RingtonePlayerManager ringtonePlayerManager = RingtonePlayerManager.getRingtonePlayerManager();
                        RingtonesBoxApplication application = RingtonesBoxApplication.getInstance();
                        DBRingtonesManager dbRingtonesManager = DBRingtonesManager.getDBRingtonesManager();
                        // The path is built before the download state is checked. The contact
                        // branch passes it on even if the file is not finished yet.
                        String ringtonePath = String.format("%s/%s", RingtonePlayerManager.getRingtonePlayerManager().getCachePath(), RingtonePlayerManager.getRingtonePlayerManager().getCacheName());
                        // Feedback codes are "1", "2" and "3" for call, message and alarm. These
                        // differ from the setVoice types 0, 1 and 2 used beside them.
                        String columnType = "1";
                        switch (view.getId()) {
                            case R.id.view_setringtone_footer_cancel:
                                dialog.dismiss();
                                return;
                            case R.id.setringtone_call:
                                columnType = "1";
                                if (ringtonePlayerManager.isDownloadFinished()) {
                                    SystemRingtoneManager.getSystemRingtoneManager().setVoice(ringtonePath, 0);
                                    Toast.makeText(application, application.getResources().getText(R.string.set_call_success), Toast.LENGTH_SHORT).show();
                                    dbRingtonesManager.addHistory(DBRingtonesManager.SetCallHistory, ringtone);
                                    dialog.dismiss();
                                } else {
                                    // The singleton accessor returns this same instance, so these
                                    // are the fields that setDownloadFinished reads.
                                    RingtonePlayerToolbar.getRingtonePlayerToolbar().autoSetType = 0;
                                    RingtonePlayerToolbar.getRingtonePlayerToolbar().needAutoSet = true;
                                    Toast.makeText(RingtonesBoxApplication.getInstance(), R.string.downloading_auto_set, Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case R.id.setringtone_message:
                                columnType = "2";
                                if (ringtonePlayerManager.isDownloadFinished()) {
                                    SystemRingtoneManager.getSystemRingtoneManager().setVoice(ringtonePath, 1);
                                    Toast.makeText(application, application.getResources().getText(R.string.set_message_success), Toast.LENGTH_SHORT).show();
                                    dbRingtonesManager.addHistory(DBRingtonesManager.SetNotificationHistory, ringtone);
                                    dialog.dismiss();
                                } else {
                                    RingtonePlayerToolbar.getRingtonePlayerToolbar().autoSetType = 1;
                                    RingtonePlayerToolbar.getRingtonePlayerToolbar().needAutoSet = true;
                                    Toast.makeText(RingtonesBoxApplication.getInstance(), R.string.downloading_auto_set, Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case R.id.setringtone_alarm:
                                columnType = "3";
                                if (ringtonePlayerManager.isDownloadFinished()) {
                                    SystemRingtoneManager.getSystemRingtoneManager().setVoice(ringtonePath, 2);
                                    Toast.makeText(application, application.getResources().getText(R.string.set_alarm_success), Toast.LENGTH_SHORT).show();
                                    dbRingtonesManager.addHistory(DBRingtonesManager.SetAlarmHistory, ringtone);
                                    dialog.dismiss();
                                } else {
                                    RingtonePlayerToolbar.getRingtonePlayerToolbar().autoSetType = 2;
                                    RingtonePlayerToolbar.getRingtonePlayerToolbar().needAutoSet = true;
                                    Toast.makeText(RingtonesBoxApplication.getInstance(), R.string.downloading_auto_set, Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case R.id.setringtone_contact:
                                Intent intent = new Intent();
                                intent.setClass(activity, ContactSearchActivity.class);
                                intent.putExtra("ActivityTitle", application.getResources().getText(R.string.title_contact));
                                StringBuffer titleBuffer = new StringBuffer(application.getResources().getText(R.string.title_contact));
                                RingtonesBoxApplication.runtimeStorage.put("RKCurrentSetRingtone", ringtone);
                                RingtonesBoxApplication.runtimeStorage.put("RKSetRingtonePath", ringtonePath);
                                activity.startActivity(intent);
                                dialog.dismiss();
                                break;
                            // Taps on any other view return early, so no feedback is sent.
                            default:
                                return;
                        }
                        // Runs for every target in the dialog; contact reports the default type "1".
                        String columnRelatedName = "";
                        if (superPageItem != null && superPageItem.getPageItem() != null)
                            columnRelatedName = superPageItem.getPageItem().getName();
                        new RingtoneFeedbackModel().feedbackSet(ringtone.getFullname(), columnRelatedName,columnType);
                    }
                })
                .create();
        TextView dialogTitleTextView = (TextView) dialog.getHeaderView().findViewById(R.id.view_dialog_title);
        dialogTitleTextView.setText(R.string.set_ringtone);
        dialog.show();
    }

    /**
     * Pauses playback and updates the play icons before leaving for the web page. The config URL
     * gets the encoded ringtone name in place of its %s.
     */
    private void setCrbt(Ringtone ringtone) {
        if (activity == null) return;
        RingtonePlayerManager.getRingtonePlayerManager().pause();
        RingtonePlayerToolbar.getRingtonePlayerToolbar().setPlayState();
        // Uri.encode percent-encodes the ringtone name before it replaces the %s, so a space
        // becomes %20.
        String crbtUrl = String.format(AWConfig.getStringByName("rt_kuyin_set_crbt_url", "https://m.diyring.cc/searchv1/YOUR_CHANNEL_ID/?w=%s"), Uri.encode(ringtone.getName()));
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(activity, WebViewActivity.class);
        intent.putExtra("WebViewUrl", crbtUrl);
        intent.putExtra("ActivityTitle", activity.getString(R.string.order_crbt));
        activity.startActivity(intent);
    }

    /**
     * Shows the red icon when the current ringtone is in the like history. It runs on each fresh
     * show and after every like toggle.
     */
    private void resetLikeButton() {
        if (DBRingtonesManager.getDBRingtonesManager().isExist(DBRingtonesManager.LikeHistory, ringtone)) {
            likeButton.setImageResource(R.drawable.icon_toolbar_like_red);
        } else {
            likeButton.setImageResource(R.drawable.icon_toolbar_like);
        }
    }

    /**
     * The dismiss is posted through AsyncJob.doOnMainThread, so it runs on the main thread
     * whatever thread delivers the callback.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
        Logger.d("share complete");
        AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
            @Override
            public void doInUIThread() {
                shareDialogPlus.dismiss();
            }
        });
    }

    /**
     * On error, a toast is shown and the share dialog stays open so another target can be tried.
     * Only completion and cancel dismiss it.
     */
    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        Logger.d("share fail:throwable:%s", throwable.getMessage());
        AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
            @Override
            public void doInUIThread() {
                Toast.makeText(RingtonesBoxApplication.getInstance(), R.string.share_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onCancel(Platform platform, int i) {
        // Shows a toast and also closes the share dialog.
        Logger.d("share cancel");
        AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
            @Override
            public void doInUIThread() {
                Toast.makeText(RingtonesBoxApplication.getInstance(), R.string.share_canceled, Toast.LENGTH_SHORT).show();
                shareDialogPlus.dismiss();
            }
        });
    }
}
