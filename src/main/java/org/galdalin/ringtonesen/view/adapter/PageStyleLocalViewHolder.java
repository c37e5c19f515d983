/*
 * Provides the view holders for page list rows, for the full-player screen, for the settings,
 * report, share and ringtone-info views, and for the contact ringtone page. Holders find their
 * child views in their constructors and fill them in updateData on each bind. The full-player
 * toolbar, title and tags holders ignore the item they are given and read the playing ringtone
 * from the RingtonePlayerToolbar singleton. Clicks go back through
 * getForwardListenter().clickPageItem with the holder, a forward type, the item and its position.
 * Several holders cast that listener to one fragment type, so they only work inside that fragment.
 * Shared data comes from the DBRingtonesManager singleton, from AWConfig remote values and from
 * the application's runtimeStorage.
 */
package org.galdalin.ringtonesen.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.refactor.library.SmoothCheckBox;

import com.bao.android_custom_ratingbarview.RatingBarView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.gson.internal.LinkedTreeMap;
import com.liangfeizc.flowlayout.FlowLayout;
import com.orhanobut.dialogplus.ViewHolder;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.RingtonesBoxApplication;
import org.galdalin.ringtonesen.activity.ForwardPagesActivity;
import org.galdalin.ringtonesen.data.db.DBRingtonesManager;
import org.galdalin.ringtonesen.data.entity.Keyword;
import org.galdalin.ringtonesen.data.entity.Page;
import org.galdalin.ringtonesen.data.entity.Ringtone;
import org.galdalin.ringtonesen.data.entity.SuperPageItem;
import org.galdalin.ringtonesen.data.network.RingtoneReportModel;
import org.galdalin.ringtonesen.enums.PageItemForwardTypeEnum;
import org.galdalin.ringtonesen.manager.PageItemForwardManager;
import org.galdalin.ringtonesen.manager.RingtonePlayerManager;
import org.galdalin.ringtonesen.manager.SystemRingtoneManager;
import org.galdalin.ringtonesen.service.AWConfig;
import org.galdalin.ringtonesen.utils.AWUtils;
import org.galdalin.ringtonesen.utils.FileUtil;
import org.galdalin.ringtonesen.utils.ScreenUtil;
import org.galdalin.ringtonesen.view.RingtonePlayerToolbar;
import org.galdalin.ringtonesen.view.fragment.BasePageFragment;
import org.galdalin.ringtonesen.view.fragment.FixedContactPageFragment;
import org.galdalin.ringtonesen.view.fragment.RingtonesLoadMorePageFragment;

import pl.tajchert.waitingdots.DotsTextView;

/**
 * Serves only as a container; every holder declared inside is a static nested class, so none of
 * them holds a reference to an instance of this outer class.
 */
public class PageStyleLocalViewHolder {
    /**
     * Shows the about-us text. The remote config key rt_about_us can replace it, and the text
     * already in the layout is the fallback.
     */
    public static class AboutUsViewHolder extends  BasePageStyleViewHolder {
        View contentView;
        TextView contentTextView;
        public AboutUsViewHolder(View view) {
            super(view);
            contentView = view;
            contentTextView = (TextView) view.findViewById(R.id.pageitem_aboutus_content_text);
        }
        @Override
        public void updateData(SuperPageItem ringtoneItem, int recyclerviewPosition) {
            // The item is only checked for null; none of its content is read. Because the view's
            // current text is the fallback, a rebind with the key absent keeps whatever text the
            // view already shows.
            if (ringtoneItem != null) {
                contentTextView.setText(AWConfig.getStringByName("rt_about_us",(String) contentTextView.getText()));
            }
        }
    }
    /**
     * Content holder for a DialogPlus dialog rather than a list row; the only data it takes is the
     * history name shown as the dialog title.
     */
    public static class ClearHistoryDialogViewHolder extends ViewHolder {
        RelativeLayout contentView;
        TextView titleView;
        public ClearHistoryDialogViewHolder(View view) {
            super(view);
            contentView = (RelativeLayout) view;
            titleView = (TextView) view.findViewById(R.id.view_clear_history_dialog_title);
        }

        public void updateData(String historyName) {
            titleView.setText(historyName);
        }
    }

    /**
     * Action bar of the full player with like, set, ring-back, share and info buttons. All of them
     * share one click listener that forwards to the page's listener.
     */
    public static class FullPlayerToolbarViewHolder extends BasePageStyleViewHolder implements View.OnClickListener {
        /**
         * Item and position from the last bind; they are handed back unchanged to the forward
         * listener when any button is tapped.
         */
        SuperPageItem superPageItem;
        int position;
        View contentView;
        /**
         * Playing ringtone captured at bind time. resetLikeButton queries the like history with
         * it, so it must be assigned before that method runs.
         */
        public Ringtone ringtone;
        /**
         * Id of the last tapped button. It is written just before the forward listener runs, so
         * the listener can read it from this holder to tell the five buttons apart.
         */
        public int actionViewID;
        ImageButton likeImageButton;
        ImageButton setImageButton;
        ImageButton setCrbtImageButton;
        ImageButton shareImageButton;
        ImageButton infoImageButton;
        public FullPlayerToolbarViewHolder(View view) {
            super(view);
            contentView = view;
            likeImageButton = (ImageButton) view.findViewById(R.id.view_fullplayer_toolbar_like);
            setImageButton = (ImageButton) view.findViewById(R.id.view_fullplayer_toolbar_set);
            setCrbtImageButton = (ImageButton) view.findViewById(R.id.view_fullplayer_toolbar_crbt);
            shareImageButton = (ImageButton) view.findViewById(R.id.view_fullplayer_toolbar_share);
            infoImageButton = (ImageButton) view.findViewById(R.id.view_fullplayer_toolbar_info);
        }

        @Override
        public void updateData(SuperPageItem ringtoneItem, int recyclerviewPosition) {
            // The ringtone comes from the toolbar singleton, not from the item. When nothing is
            // playing the whole bind is skipped, and the buttons keep the listeners and like icon
            // from the previous bind.
            Ringtone ringtone = RingtonePlayerToolbar.getRingtonePlayerToolbar().getRingtone();
            if (ringtone != null) {
                this.position = recyclerviewPosition;
                this.superPageItem = ringtoneItem;
                // Assigned before resetLikeButton is called, because that call looks this ringtone
                // up in the like history table.
                this.ringtone = ringtone;
                likeImageButton.setOnClickListener(this);
                resetLikeButton();
                setImageButton.setOnClickListener(this);
                setCrbtImageButton.setOnClickListener(this);
                shareImageButton.setOnClickListener(this);
                infoImageButton.setOnClickListener(this);
                // The remote flag rt_open_crbt2 controls the ring-back button. A missing key
                // defaults to 1 and keeps the button visible; any other value removes it from the
                // layout with GONE.
                if (AWConfig.getIntByName("rt_open_crbt2", 1) == 1) {
                    setCrbtImageButton.setVisibility(View.VISIBLE);
                } else {
                    setCrbtImageButton.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // The id is stored first because one listener serves all buttons. The forward type is
            // always PageItemForwardTypeNotFound, so the receiver has to branch on actionViewID.
            actionViewID = v.getId();
            if (getForwardListenter() != null){
                getForwardListenter().clickPageItem(this, PageItemForwardTypeEnum.PageItemForwardTypeNotFound, superPageItem, position);
            }
        }
        /**
         * Uses the red icon when the ringtone exists in the LikeHistory table and the plain icon
         * otherwise. It is public, so the icon can be refreshed after the like state changes
         * without a full rebind.
         */
        public void resetLikeButton() {
            if (DBRingtonesManager.getDBRingtonesManager().isExist(DBRingtonesManager.LikeHistory, ringtone)) {
                likeImageButton.setImageResource(R.drawable.icon_toolbar_like_red);
            } else {
                likeImageButton.setImageResource(R.drawable.icon_toolbar_like);
            }
        }
    }

    /**
     * Title line of the full player, showing the playing ringtone's name and description. Like the
     * toolbar, it ignores the item it is given.
     */
    public static class FullPlayerTitleViewHolder extends BasePageStyleViewHolder {
        TextView titleView;
        TextView desTextView;
        public FullPlayerTitleViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.view_fullplayer_title);
            desTextView = (TextView) view.findViewById(R.id.view_fullplayer_des);
        }

        @Override
        public void updateData(SuperPageItem ringtoneItem, int recyclerviewPosition) {
            // With nothing playing, both text views keep the values from the previous bind.
            Ringtone ringtone = RingtonePlayerToolbar.getRingtonePlayerToolbar().getRingtone();
            if (ringtone != null) {
                //设置标题
                titleView.setText(ringtone.getName());
                //设置描述
                if (ringtone.getDescription() == null || "".equals(ringtone.getDescription())) {
                    // Null and empty descriptions both clear the field, so a reused view never
                    // shows the previous ringtone's text. Any other description gets a " · "
                    // prefix, so "Piano" is shown as " · Piano".
                    desTextView.setText("");
                } else {
                    desTextView.setText(String.format(" · %s",ringtone.getDescription()));
                }
            }
        }
    }

    /**
     * Icon and clickable tag cells of the full player. Tapping a tag opens a keyword result
     * screen, and each bind sets this view's height from the screen size.
     */
    public static class FullPlayerTagsViewHolder extends BasePageStyleViewHolder {
        /**
         * Result of the last comma split; it is overwritten on every bind that has a tag string.
         */
        String[] tags;
        View contentView;
        SimpleDraweeView iconImageView;
        FlowLayout tagsFlowLayout;
        public FullPlayerTagsViewHolder(View view) {
            super(view);
            contentView = view;
            iconImageView = (SimpleDraweeView) view.findViewById(R.id.view_fullplayer_tags_icon);
            tagsFlowLayout = (FlowLayout) view.findViewById(R.id.view_fullplayer_tags_layout);
        }

        @Override
        public void updateData(SuperPageItem ringtoneItem, int recyclerviewPosition) {
            //设置Icon
            Ringtone ringtone = RingtonePlayerToolbar.getRingtonePlayerToolbar().getRingtone();
            // Without a playing ringtone, icon, tags and height all stay as they were.
            if (ringtone != null) {
                // With no icon URI, the image view keeps whatever the previous bind loaded.
                if (ringtone.getIcon() != null) {
                    iconImageView.setImageURI(Uri.parse(ringtone.getIcon()));
                }
                Context context = RingtonesBoxApplication.getInstance();
                //设置tags
                String tagString = ringtone.getTags();
                if (tagString != null) {
                    // Old tag cells are removed before new ones are added, so a rebind does not
                    // stack a second set.
                    tagsFlowLayout.removeAllViews();
                    // The string is split on commas, so "pop,rock" gives two cells. String.split
                    // drops trailing empty parts, but an inner gap as in "a,,b" still produces an
                    // empty cell.
                    tags = tagString.split(",");
                    for (final String tag : tags) {
                        //构建Tag
                        final TextView tagTextView = (TextView) View.inflate(context, R.layout.view_tags_cell, null);
                        // The cell is inflated from the application context with no parent; the
                        // FlowLayout gives it layout params when addView runs. The tag text is
                        // also stored as the view tag.
                        tagTextView.setBackgroundResource(R.drawable.ringtone_tag_fullplay_corners);
                        tagTextView.setText(tag);
                        tagTextView.setTag(tag);
                        //添加Tag点击事件
                        tagTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Nothing happens on tap when no forward listener is attached.
                                if (getForwardListenter() != null) {
                                    // The forward listener is cast to BasePageFragment to reach
                                    // its activity, so a listener of any other type makes this
                                    // cast throw ClassCastException.
                                    Activity currentActivity = ((BasePageFragment) getForwardListenter()).getActivity();
                                    // Empty tag cells, such as those produced by "a,,b", do
                                    // nothing when tapped.
                                    if (tag != null && !"".equals(tag)) {
                                        Keyword tagKeyword = new Keyword();
                                        tagKeyword.setName(tag);
                                        // Builds result pages for a keyword that holds only the
                                        // tag name. If the result is null or empty, no screen
                                        // opens.
                                        ArrayList<Page> forwardPages = PageItemForwardManager.buildPagesForKeyword(tagKeyword, true);
                                        if (forwardPages != null && forwardPages.size() > 0) {
                                            Intent intent = new Intent();
                                            intent.setClass(currentActivity, ForwardPagesActivity.class);
                                            intent.putExtra("ActivityTitle", String.valueOf(tagKeyword.getName()));
                                            // The page list is passed through the application's
                                            // runtimeStorage under RKPagesNameForActivity instead
                                            // of the intent. It is stored before startActivity
                                            // runs, while the tag text travels as the
                                            // ActivityTitle extra.
                                            RingtonesBoxApplication.runtimeStorage.put("RKPagesNameForActivity", forwardPages);
                                            currentActivity.startActivity(intent);
                                        }
                                    }
                                }
                            }
                        });
                        tagsFlowLayout.addView(tagTextView);
                    }

                }
                // Row height is the screen height minus 418dp for the rest of the full player. For
                // example, on a 1920-pixel screen where dip2px turns 418dp into 1254 pixels, the
                // row is 666 pixels tall. The height is set again on every bind.
                contentView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtil.getScreenHeight(context) - ScreenUtil.dip2px(context, 418.0f)));
            }
        }
    }

    /**
     * Holds the views of a compact ad row laid out like a ringtone cell: icon, play state,
     * progress ring, rank flag, title, description, tag area and separator.
     */
    public static class PageLocalAdsMiniViewHolder extends BasePageStyleViewHolder {
        RelativeLayout contentView;
        SimpleDraweeView iconImageView;
        TextView titleTextView;
        TextView desTextView;
        DonutProgress progressView;
        ImageView stateImageView;
        TextView rankFlagTextView;
        LinearLayout tagsContentLayout;
        View separatedView;
        long lastLoadTime = 0L;
        @Override
        public void updateData(SuperPageItem ringtoneItem, int recyclerviewPosition) {

        }

        private void updateAdUI() {
        }

        private String getADButtonText() {
            return null;
        }

        /**
         * The root view must be a RelativeLayout, because the constructor casts it to one.
         */
        public PageLocalAdsMiniViewHolder (View view) {
            super(view);
            contentView = (RelativeLayout) view;
            iconImageView = (SimpleDraweeView) view.findViewById(R.id.pageitem_ringtone_icon);
            stateImageView = (ImageView) view.findViewById(R.id.pateitem_ringtone_playstate);
            progressView = (DonutProgress) view.findViewById(R.id.pageitem_ringtone_progresswheel);
            // The progress range is 0 to 1000. The unfinished arc and the text are transparent,
            // so only the finished arc is visible.
            progressView.setMax(1000);
            progressView.setUnfinishedStrokeColor(Color.TRANSPARENT);
            progressView.setTextColor(Color.TRANSPARENT);
            rankFlagTextView = (TextView) view.findViewById(R.id.pageitem_ringtone_rank_icon);
            titleTextView = (TextView) view.findViewById(R.id.pageitem_ringtone_title);
            desTextView = (TextView) view.findViewById(R.id.pageitem_ringtone_des);
            tagsContentLayout = (LinearLayout) view.findViewById(R.id.pageitem_ringtone_tags_content);
            separatedView = view.findViewById(R.id.pageitem_ringtone_separated);
        }

        /**
         * Holds the views of a larger ad card: banner image, icon, title, description, rating bar,
         * download label and a line of hot text.
         */
        public static class PageLocalAdsViewHolder extends BasePageStyleViewHolder {
            SimpleDraweeView adsImageView;
            SimpleDraweeView adsIconImageView;
            TextView titleTextView;
            TextView desTextView;
            RatingBarView ratingBar;
            TextView downlaodButton;
            TextView hotTextView;
            long lastLoadTime = 0L;
            public PageLocalAdsViewHolder (View view) {
                super(view);
                adsImageView = (SimpleDraweeView) view.findViewById(R.id.pageitem_local_ads_image);
                adsIconImageView = (SimpleDraweeView) view.findViewById(R.id.pageitem_ads_icon);
                titleTextView = (TextView) view.findViewById(R.id.pageitem_ads_title);
                desTextView = (TextView) view.findViewById(R.id.pageitem_ads_des);
                ratingBar = (RatingBarView) view.findViewById(R.id.pageitem_ads_ratingbar);
                downlaodButton = (TextView) view.findViewById(R.id.pageitem_ads_download);
                hotTextView = (TextView) view.findViewById(R.id.pageitem_ads_hot_des);
            }

            @Override
            public void updateData(SuperPageItem ringtoneItem, int recyclerviewPosition) {
                if (ringtoneItem != null) {
                    RingtonesBoxApplication.getInstance();
                }
            }

            private void updateAdUI() {

            }

            private String getADButtonText() {
                return null;
            }

        /**
         * Keeps only its root view; binding reads the item's ringtone but writes nothing into the
         * view.
         */
        public static class SettingSeparatedViewHolder extends BasePageStyleViewHolder {
            View contentView;
            public SettingSeparatedViewHolder(View view) {
                super(view);
                contentView = view;
            }

            @Override
            public void updateData(SuperPageItem ringtoneItem, int recyclerviewPosition) {
                if (ringtoneItem != null) {
                    ringtoneItem.getRingtone();
                }
            }
        }

        /**
         * One row of the settings page. The icon resource id read from the item's user info
         * decides the picture and what appears on the right: an arrow, a version string, a history
         * count or a cache size.
         */
        public static class SettingItemViewHolder extends BasePageStyleViewHolder {
            /**
             * Icon resource id of the current bind. It is public so that code holding this holder
             * can tell which setting row it is.
             */
            public int iconID;
            /**
             * Normal message color, read once per holder from the separator line color resource.
             * Each bind restores it, so a red version text does not carry over to other rows.
             */
            int messageSourceColor = RingtonesBoxApplication.getInstance().getResources().getColor(R.color.pageitem_separated_line_bg);
            View contentView;
            View separatedView;
            ImageView iconImageView;
            TextView titleTextView;
            TextView messageTextView;
            ImageView arrowImageView;
            public SettingItemViewHolder(View view) {
                super(view);
                contentView = view;
                separatedView = view.findViewById(R.id.pageitem_setting_separated);
                iconImageView = (ImageView) view.findViewById(R.id.pageitem_setting_icon);
                titleTextView = (TextView) view.findViewById(R.id.pageitem_setting_title);
                messageTextView = (TextView) view.findViewById(R.id.pageitem_setting_message);
                arrowImageView = (ImageView) view.findViewById(R.id.pageitem_setting_arrow);
            }

            @Override
            public void updateData(final SuperPageItem superPageItem, final int recyclerviewPosition) {
                // Null items and items without user info are skipped, so the row keeps its
                // previous content and click listener.
                if ((superPageItem != null) && (superPageItem.getUserInfo().size() != 0)) {
                    // The item info is a Gson LinkedTreeMap. Its icon entry holds the drawable id
                    // as a string of digits; Integer.valueOf turns it into an int and throws
                    // NumberFormatException for anything that is not a number.
                    LinkedTreeMap itemInfo = (LinkedTreeMap) superPageItem.getUserInfo().get("ItemInfo");
                    int iconResID = Integer.valueOf((String) itemInfo.get("icon"));
                    iconImageView.setImageResource(iconResID);
                    titleTextView.setText((String) itemInfo.get("title"));
                    //first item of a group has no separator line
                    if (superPageItem.getChildIndex() == 0) {
                        // The first child of a group hides the separator line; every later child
                        // shows it.
                        separatedView.setVisibility(View.GONE);
                    } else {
                        separatedView.setVisibility(View.VISIBLE);
                    }
                    // The color is reset before the switch, so only the check-update case can
                    // leave the text red.
                    messageTextView.setTextColor(messageSourceColor);
                    iconID = iconResID;
                    //the icon decides which message or arrow the item shows
                    switch (iconResID) {
                        // The about-us, contact, feedback and rate rows show only the arrow and
                        // hide the message text.
                        case R.drawable.icon_setting_about_us:
                            arrowImageView.setVisibility(View.VISIBLE);
                            messageTextView.setVisibility(View.GONE);
                            break;
                        case R.drawable.icon_setting_check_update:
                            arrowImageView.setVisibility(View.GONE);
                            messageTextView.setVisibility(View.VISIBLE);
                            // Shows the installed version string, and turns it red when
                            // AWUtils.hasNewVersion reports a newer version.
                            messageTextView.setText(AWUtils.appVersion());
                            if (!AWUtils.hasNewVersion()) {
                                messageTextView.setTextColor(messageSourceColor);
                            } else {
                                messageTextView.setTextColor(Color.RED);
                            }
                            break;
                        // Each clear-history case shows the row count of its own history table as
                        // a plain number, so 12 entries show "12". The arrow is hidden in these
                        // cases.
                        case R.drawable.icon_setting_clear_alarm: {
                            int historyCount = DBRingtonesManager.getDBRingtonesManager().getHistoryCount(DBRingtonesManager.SetAlarmHistory);
                            messageTextView.setText(String.format("%d", historyCount));
                            messageTextView.setVisibility(View.VISIBLE);
                            arrowImageView.setVisibility(View.GONE);
                            break;
                        }
                        case R.drawable.icon_setting_clear_cache: {
                            // The total is the image cache size plus the ringtone cache size, in
                            // bytes.
                            long cacheSize = AWUtils.getImageCacheSize() + RingtonePlayerManager.getRingtonePlayerManager().getRingtoneCacheSize();
                            // Logs both parts in whole KB using integer division, so 1500 bytes
                            // are logged as 1.
                            Logger.d("imageSize:%d ringtoneSize:%d", AWUtils.getImageCacheSize() / 1024L, RingtonePlayerManager.getRingtonePlayerManager().getRingtoneCacheSize() / 1024L);
                            // Below 1048576 bytes the size is shown in KB, otherwise in MB, with
                            // one decimal. For example, 524288 bytes shows "512.0KB" and 3145728
                            // bytes shows "3.0MB".
                            String cacheSizeText = cacheSize < 1048576L ? String.format("%.1fKB", cacheSize / 1024.0f) : String.format("%.1fMB", cacheSize / 1024.0f / 1024.0f);
                            messageTextView.setText(cacheSizeText);
                            messageTextView.setVisibility(View.VISIBLE);
                            arrowImageView.setVisibility(View.GONE);
                            break;
                        }
                        case R.drawable.icon_setting_clear_call: {
                            int historyCount = DBRingtonesManager.getDBRingtonesManager().getHistoryCount(DBRingtonesManager.SetCallHistory);
                            messageTextView.setText(String.format("%d", historyCount));
                            messageTextView.setVisibility(View.VISIBLE);
                            arrowImageView.setVisibility(View.GONE);
                            break;
                        }
                        case R.drawable.icon_setting_clear_crbt: {
                            int historyCount = DBRingtonesManager.getDBRingtonesManager().getHistoryCount(DBRingtonesManager.SetCrbtHistory);
                            messageTextView.setText(String.format("%d", historyCount));
                            messageTextView.setVisibility(View.VISIBLE);
                            arrowImageView.setVisibility(View.GONE);
                            break;
                        }
                        case R.drawable.icon_setting_clear_download: {
                            int historyCount = DBRingtonesManager.getDBRingtonesManager().getHistoryCount(DBRingtonesManager.DownloadHistory);
                            messageTextView.setText(String.format("%d", historyCount));
                            messageTextView.setVisibility(View.VISIBLE);
                            arrowImageView.setVisibility(View.GONE);
                            break;
                        }
                        case R.drawable.icon_setting_clear_like: {
                            int historyCount = DBRingtonesManager.getDBRingtonesManager().getHistoryCount(DBRingtonesManager.LikeHistory);
                            messageTextView.setText(String.format("%d", historyCount));
                            messageTextView.setVisibility(View.VISIBLE);
                            arrowImageView.setVisibility(View.GONE);
                            break;
                        }
                        case R.drawable.icon_setting_clear_listen: {
                            int historyCount = DBRingtonesManager.getDBRingtonesManager().getHistoryCount(DBRingtonesManager.ListenHistory);
                            messageTextView.setText(String.format("%d", historyCount));
                            messageTextView.setVisibility(View.VISIBLE);
                            arrowImageView.setVisibility(View.GONE);
                            break;
                        }
                        case R.drawable.icon_setting_clear_message: {
                            int historyCount = DBRingtonesManager.getDBRingtonesManager().getHistoryCount(DBRingtonesManager.SetNotificationHistory);
                            messageTextView.setText(String.format("%d", historyCount));
                            messageTextView.setVisibility(View.VISIBLE);
                            arrowImageView.setVisibility(View.GONE);
                            break;
                        }
                        case R.drawable.icon_setting_clear_share: {
                            int historyCount = DBRingtonesManager.getDBRingtonesManager().getHistoryCount(DBRingtonesManager.ShareHistory);
                            messageTextView.setText(String.format("%d", historyCount));
                            messageTextView.setVisibility(View.VISIBLE);
                            arrowImageView.setVisibility(View.GONE);
                            break;
                        }
                        case R.drawable.icon_setting_contact_us:
                            arrowImageView.setVisibility(View.VISIBLE);
                            messageTextView.setVisibility(View.GONE);
                            break;
                        case R.drawable.icon_setting_feedback:
                            arrowImageView.setVisibility(View.VISIBLE);
                            messageTextView.setVisibility(View.GONE);
                            break;
                        case R.drawable.icon_setting_rate:
                            arrowImageView.setVisibility(View.VISIBLE);
                            messageTextView.setVisibility(View.GONE);
                            break;
                        // Unknown icons hide both the arrow and the message, leaving only the icon
                        // and title.
                        default:
                            arrowImageView.setVisibility(View.GONE);
                            messageTextView.setVisibility(View.GONE);
                            break;
                    }
                    // The listener captures this bind's item and position. It always forwards
                    // PageItemForwardTypeNotFound, so the receiver tells rows apart by item or
                    // iconID.
                    contentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getForwardListenter() != null) {
                                getForwardListenter().clickPageItem(SettingItemViewHolder.this, PageItemForwardTypeEnum.PageItemForwardTypeNotFound, superPageItem, recyclerviewPosition);
                            }
                        }
                    });
                }
            }
        }

        /**
         * Share sheet whose grid of target cells is built in code on each updateData call; the
         * root view must be a RelativeLayout.
         */
        public static class RingtoneShareViewHolder extends ViewHolder {
            RelativeLayout contentView;
            public RingtoneShareViewHolder(View view) {
                super(view);
                contentView = (RelativeLayout) view;
            }

            /**
             * A null ringtone leaves the grid untouched. The ringtone decides only whether the
             * grid is built; no field of it is read.
             */
            public void updateData(Ringtone ringtone) {
                // The four arrays below are parallel: index i gives a cell id, an icon view id, a
                // label and an icon image. They must keep the same length and order, and the loop
                // runs over the length of the label array.
                if (ringtone != null) {
                    //构建数据
                    int [] rci = new int[]{
                            R.id.ringtone_share_cell_weixin,
                            R.id.ringtone_share_cell_weixinfriends,
                            R.id.ringtone_share_cell_qzone,
                            R.id.ringtone_share_cell_qq,
                            R.id.ringtone_share_cell_sina,
                            R.id.ringtone_share_cell_message,
                            R.id.ringtone_share_cell_donwload_ringtone
                    };
                    int [] iri = new int[]{
                            R.id.ringtone_share_image_weixin,
                            R.id.ringtone_share_image_weixinfriends,
                            R.id.ringtone_share_image_qzone,
                            R.id.ringtone_share_image_qq,
                            R.id.ringtone_share_image_sina,
                            R.id.ringtone_share_image_message,
                            R.id.ringtone_share_image_donwload_ringtone
                    };
                    int [] rcti = new int[]{
                            R.string.aw_weixin,
                            R.string.aw_weixinfriends,
                            R.string.aw_qzone,
                            R.string.aw_qq,
                            R.string.aw_sinaweibo,
                            R.string.aw_message,
                            R.string.aw_download_ringtone
                    };

                    int [] rcii = new int[]{
                            R.drawable.icon_weixin,
                            R.drawable.icon_weixinfriends,
                            R.drawable.icon_qzone,
                            R.drawable.icon_qq,
                            R.drawable.icon_sinaweibo,
                            R.drawable.icon_shortmessage,
                            R.drawable.icon_download_ringtone
                    };
                    //构建尺寸信息
                    RingtonesBoxApplication context = RingtonesBoxApplication.getInstance();
                    // Cells are 60 by 71 dp, converted to pixels through ScreenUtil.dip2px.
                    int itemWith = ScreenUtil.dip2px(context, 60);
                    int itemHeight = ScreenUtil.dip2px(context, 71);
                    // Divides the width left after four cells into five equal gaps. For example, a
                    // 1080-pixel screen with 180-pixel cells gives (1080 - 720) / 5 = 72 pixels.
                    int separatedMarginRight = (ScreenUtil.getScreenWidth(context) - itemWith * 4) / 5;
                    //构建下载视图
                    int lines = rcti.length / 4 + rcti.length % 4;
                    // startLineIndex is 1 unless lines is 0, so the second row of cells is the one
                    // that gets the extra height and bottom margin.
                    int startLineIndex = lines == 0 ? 0:1;
                    // Earlier cells are removed so that repeated binds do not stack duplicate
                    // cells.
                    contentView.removeAllViews();
                    for (int i = 0; i < rcti.length; i++) {
                        RelativeLayout.LayoutParams itemRoyoutParams = new RelativeLayout.LayoutParams(itemWith,itemHeight);
                        // Rows hold four cells: i = 0 to 3 form row 0, and i = 4 to 6 form row 1.
                        int line = i / 4;
                        if (line == startLineIndex) {
                            // Cells in row startLineIndex are 20dp taller and get a 20dp bottom
                            // margin below them.
                            itemRoyoutParams = new RelativeLayout.LayoutParams(itemWith,itemHeight + ScreenUtil.dip2px(context,20));
                            itemRoyoutParams.bottomMargin = ScreenUtil.dip2px(context,20);
                        }
                        itemRoyoutParams.leftMargin = separatedMarginRight;
                        // The top offset is 20dp plus one cell height and a 10dp gap for each row
                        // above. Row 0 starts at 20dp and row 1 at 71 + 10 + 20 = 101dp.
                        itemRoyoutParams.topMargin = line * itemHeight + line * ScreenUtil.dip2px(context, 10) + ScreenUtil.dip2px(context, 20);
                        int last = i - 1;
                        // Every cell except the first in a row is placed right of the previous
                        // cell, which is found by the id set on it below. The first cell relies on
                        // its left margin alone. Four cells with four left gaps leave exactly one
                        // gap at the right edge.
                        if ((i % 4 != 0) && (last >= 0)) {
                            itemRoyoutParams.addRule(RelativeLayout.RIGHT_OF, rci[last]);
                        }
                        // Each cell is inflated fresh from the same layout, so the ids set below
                        // are what make its icon and the cell itself distinct within the sheet.
                        LinearLayout item = (LinearLayout) View.inflate(context, R.layout.view_ringtone_share_cell, null);
                        item.setLayoutParams(itemRoyoutParams);
                        ImageView iconImageView = (ImageView)item.findViewById(R.id.view_ringtone_share_cell_icon);
                        iconImageView.setImageResource(rcii[i]);
                        // The icon view takes its id from iri and the cell takes its id from rci.
                        // The RIGHT_OF rule of the next cell depends on the rci id.
                        iconImageView.setId(iri[i]);
                        AWUtils.highlightifyView(iconImageView);
                        ((TextView)item.findViewById(R.id.view_ringtone_share_cell_title)).setText(rcti[i]);
                        item.setId(rci[i]);
                        contentView.addView(item);
                    }
                }
            }
        }
        /**
         * Details sheet for a ringtone that is passed in directly, unlike the full-player holders,
         * which read the playing ringtone.
         */
        public static class RingtoneInfoViewHolder extends ViewHolder{
            View contentView;
            SimpleDraweeView iconImageView;
            TextView titleTextView;
            TextView descTextView;
            TextView listenNumberTextView;
            TextView likeNumberTextView;
            FlowLayout tagsFlowLayout;
            private String[] tags;
            TextView copyRightTextView;
            Button reportButton;
            public RingtoneInfoViewHolder(View view) {
                super(view);
                contentView = view;
                iconImageView = (SimpleDraweeView) view.findViewById(R.id.view_ringtone_info_icon);
                titleTextView = (TextView) view.findViewById(R.id.view_ringtone_info_title);
                descTextView = (TextView) view.findViewById(R.id.view_ringtone_info_des);
                listenNumberTextView = (TextView) view.findViewById(R.id.view_ringtone_info_text_listen);
                likeNumberTextView = (TextView) view.findViewById(R.id.view_ringtone_info_text_like);
                tagsFlowLayout = (FlowLayout) view.findViewById(R.id.view_ringtone_info_tags_layout);
                // Tag spacing of 10dp on both axes is set once here rather than on every bind.
                int space = ScreenUtil.dip2px(RingtonesBoxApplication.getInstance(), 10);
                tagsFlowLayout.setVerticalSpacing(space);
                tagsFlowLayout.setHorizontalSpacing(space);
                copyRightTextView = (TextView) view.findViewById(R.id.view_ringtone_info_text_copyright);
                reportButton = (Button) view.findViewById(R.id.view_ringtone_info_report);
            }

            /**
             * A null ringtone leaves every field as it was. Listen and like counts are shown as
             * plain numbers through String.valueOf.
             */
            public void updateData(Ringtone ringtone) {
                if (ringtone != null) {
                    //设置Icon
                    if (ringtone.getIcon() != null) {
                        iconImageView.setImageURI(Uri.parse(ringtone.getIcon()));
                    }
                    //设置标题
                    titleTextView.setText(ringtone.getName());
                    //设置描述
                    if ((ringtone.getDescription() == null) || "".equals(ringtone.getDescription())) {
                        // Null and empty descriptions clear the field; any other description gets
                        // the same " · " prefix as in the full-player title.
                        descTextView.setText("");
                    } else {
                        descTextView.setText(String.format(" · %s",ringtone.getDescription()));
                    }
                    //设置listen
                    listenNumberTextView.setText(String.valueOf(ringtone.getListen()));
                    //设置like
                    likeNumberTextView.setText(String.valueOf(ringtone.getFavourite()));
                    //设置Copyright
                    if ((ringtone.getSource() == null) || ("".equalsIgnoreCase(ringtone.getSource()))){
                        copyRightTextView.setText(RingtonesBoxApplication.getInstance().getResources().getText(R.string.ringtone_info_copyright));
                    }else{
                        Context context = RingtonesBoxApplication.getInstance();
                        String copyright = (String) context.getResources().getText(R.string.ringtone_info_source);
                        copyRightTextView.setText(String.format(copyright,ringtone.getSource()));
                    }
                    //设置tags
                    Context context = RingtonesBoxApplication.getInstance();
                    String tagString = ringtone.getTags();
                    // Tags are rebuilt from scratch on each bind and split on commas, as in the
                    // full-player tags. A null tag string keeps the old cells.
                    if (tagString != null) {
                        tagsFlowLayout.removeAllViews();
                        tags = tagString.split(",");
                        for (final String tag : tags) {
                            //构建Tag
                            final TextView tagTextView = (TextView) View.inflate(context, R.layout.view_tags_cell, null);
                            tagTextView.setBackgroundResource(R.drawable.ringtone_tag_corners);
                            // Every tag cell shares the ringtone_tag id and keeps its text as the
                            // view tag; no click listener is attached here.
                            tagTextView.setId(R.id.ringtone_tag);
                            tagTextView.setText(tag);
                            tagTextView.setTag(tag);
                            tagsFlowLayout.addView(tagTextView);
                        }
                    }
                }
            }
        }
        /**
         * Report form with two mutually exclusive reason buttons, an email field and a send
         * button. The chosen reason is kept as a code string in reportType.
         */
        public static class ReportViewHolder extends BasePageStyleViewHolder implements View.OnClickListener {
            View contentView;
            TextView contentTextView;
            Button copyrightButton;
            Button indecentButton;
            EditText emailText;
            ImageButton confirmButton;
            private String reportType = "301";
            public ReportViewHolder(View view) {
                super(view);
                contentView = view;
                contentTextView = (TextView)contentView.findViewById(R.id.pageitem_report_text);
                copyrightButton = (Button) view.findViewById(R.id.pageitem_report_copyright);
                indecentButton = (Button) view.findViewById(R.id.pageitem_report_indecent);
                emailText = (EditText) view.findViewById(R.id.pageitem_report_email);
                confirmButton = (ImageButton) view.findViewById(R.id.pageitem_report_confirm);
            }

            @Override
            public void updateData(SuperPageItem superPageItems, int recyclerviewPosition) {
                if (superPageItems != null) {
                    Context context = RingtonesBoxApplication.getInstance();
                    contentTextView.setText(AWConfig.getStringByName("rt_copyright_text",context.getString(R.string.copyright_text)));
                    confirmButton.setOnClickListener(this);
                    copyrightButton.setBackgroundColor(context.getResources().getColor(R.color.app_main_color));
                    copyrightButton.setOnClickListener(this);
                    indecentButton.setBackgroundColor(context.getResources().getColor(R.color.report_button_normal_color));
                    indecentButton.setOnClickListener(this);
                    reportType = "301";
                }
            }



            @Override
            public void onClick(View v) {
                RingtonesBoxApplication current = RingtonesBoxApplication.getInstance();
                switch (v.getId()) {
                    case R.id.pageitem_report_confirm:
                        // The trimmed email must be non-empty and a current activity must exist.
                        // Otherwise only the verify-email toast appears. Beyond emptiness, the
                        // email's format is not examined.
                        String email = emailText.getText().toString().trim();
                        Activity context = current.getCurrentActivity();
                        if ((email != null && !"".equals(email)) && context != null) {//验证email是否为空
                            //关闭键盘
                            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Hides the soft keyboard using the window token of the view that has
                            // focus in the current activity.
                            inputMethodManager.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            // The report targets the playing ringtone, not a bound item. If
                            // nothing is playing, the keyboard closes but nothing is sent and no
                            // toast appears.
                            Ringtone ringtone = RingtonePlayerToolbar.getRingtonePlayerToolbar().getRingtone();
                            if (ringtone != null) {
                                //发送
                                RingtoneReportModel ringtoneReportModel = new RingtoneReportModel();
                                // Sends the ringtone's full name, the selected reason code, an
                                // empty third argument and the email, then shows the success
                                // toast.
                                ringtoneReportModel.reportRingtone(String.valueOf(ringtone.getFullname()),reportType,"",email);
                                Toast.makeText(current, R.string.report_success, Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(current, R.string.verify_email, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // The two reason buttons swap colors so that exactly one looks selected, and
                    // each one sets its own code.
                    case R.id.pageitem_report_copyright:
                        copyrightButton.setBackgroundColor(current.getResources().getColor(R.color.app_main_color));
                        indecentButton.setBackgroundColor(current.getResources().getColor(R.color.report_button_normal_color));
                        reportType = "301";
                        break;
                    case R.id.pageitem_report_indecent:
                        indecentButton.setBackgroundColor(current.getResources().getColor(R.color.app_main_color));
                        copyrightButton.setBackgroundColor(current.getResources().getColor(R.color.report_button_normal_color));
                        reportType = "101";
                        break;
                }
            }
        }

        /**
         * Last row of a load-more list. It shows either a loading line with animated dots or a
         * no-more line.
         */
        public static class PageLocalLoadMoreFooterViewHolder extends BasePageStyleViewHolder {
            TextView titleTextView;
            DotsTextView dotsTextView;
            /**
             * Set by the owner to switch to the full-player color scheme; it is read on every
             * bind.
             */
            public boolean isSubFullPlayerFragment;
            PageLocalLoadMoreFooterViewHolder(View view) {
                super(view);
                titleTextView =  (TextView) view.findViewById(R.id.pageitem_loadmore_title);
                dotsTextView = (DotsTextView) view.findViewById(R.id.pageitem_loadmore_dots);

            }
            @Override
            public void updateData(SuperPageItem ringtoneItem, int recyclerviewPosition) {
                // getPageItem is called on the item directly, so the item must not be null. The
                // footer changes only when a forward listener is attached.
                if ((ringtoneItem.getPageItem() != null) && (getForwardListenter() != null)) {
                    //Title text and dot text color
                    RingtonesBoxApplication app = RingtonesBoxApplication.getInstance();
                    // Title and dots always share one color: the full-player description color or
                    // the normal one.
                    if (isSubFullPlayerFragment) {
                        titleTextView.setTextColor(app.getResources().getColor(R.color.pageitem_cell_des_color_fullplayer));
                        dotsTextView.setTextColor(app.getResources().getColor(R.color.pageitem_cell_des_color_fullplayer));
                    }else {
                        titleTextView.setTextColor(app.getResources().getColor(R.color.pageitem_cell_des_color));
                        dotsTextView.setTextColor(app.getResources().getColor(R.color.pageitem_cell_des_color));
                    }
                    //Hidden or show dot
                    RingtonesLoadMorePageFragment ringtoneViewPagerFragment = (RingtonesLoadMorePageFragment) getForwardListenter();
                    // The forward listener must be a RingtonesLoadMorePageFragment, because its
                    // isFinished flag picks the state; a listener of any other type makes the cast
                    // throw.
                    if (ringtoneViewPagerFragment.isFinished()) {
                        titleTextView.setText(R.string.not_more);
                        // When loading has finished, the dots are hidden, stopped and removed from
                        // the layout.
                        dotsTextView.hide();
                        dotsTextView.stop();
                        dotsTextView.setVisibility(View.GONE);
                    }else {
                        titleTextView.setText(R.string.loading);
                        dotsTextView.setVisibility(View.VISIBLE);
                        // The animation starts only when it is not already playing, so rebinding
                        // during loading does not restart it.
                        if (!dotsTextView.isPlaying()) {
                            dotsTextView.show();
                            dotsTextView.start();
                        }
                    }
                }
            }
        }

    /*
        get current ringtone ui
     */
    public static class PageLocalCurrentRingtoneViewHolder extends BasePageStyleViewHolder {
        /**
         * Row that shows which sound is currently set as the system default for call, notification
         * or alarm, with a button to change it.
         */
        ImageView iconImageView;
        TextView titleTextView;
        Button changeButton;
        PageLocalCurrentRingtoneViewHolder(View view) {
            super(view);
            iconImageView = (ImageView) view.findViewById(R.id.pageitem_current_ringtone_icon);
            titleTextView =  (TextView) view.findViewById(R.id.pageitem_current_ringtone_name);
            changeButton = (Button) view.findViewById(R.id.pageitem_current_ringtone_change_button);
        }

        @Override
        public void updateData(final SuperPageItem superPageItem, final int recyclerviewPosition) {
            // getPageItem is called directly, so the item must not be null. On each comparison the
            // forward type string is parsed with Integer.valueOf and matched against the index of
            // the call, notification and alarm enums. Any other type leaves the icon and title
            // from the previous bind.
            if (superPageItem.getPageItem() != null) {
                RingtonesBoxApplication context = RingtonesBoxApplication.getInstance();
                if (Integer.valueOf(superPageItem.getPageItem().getForwardType()) == PageItemForwardTypeEnum.PageItemForwardTypeSetCurrentCallRingtone.getIndex()) {
                    iconImageView.setImageResource(R.drawable.icon_setringtone_call);
                    // This empty listener is replaced by the forwarding listener set on
                    // changeButton later in the method, so button taps end up forwarded.
                    changeButton.setOnClickListener(new Button.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    // Looks up the system default sound of the call type. A null ringtone gives a
                    // null title; otherwise the title passes through FileUtil.getFileNameNoEx.
                    android.media.Ringtone current = SystemRingtoneManager.getDefaultRingtone(RingtoneManager.TYPE_RINGTONE);
                    String title = current == null ? null : FileUtil.getFileNameNoEx(current.getTitle(context));
                    // A sound that is not set, a missing title, or one equal to the fixed placeholder
                    // name, is treated as "not set" and replaced with the matching tip string.
                    if ((title == null) || (("未知铃声").equals(title))){
                        titleTextView.setText(R.string.tip_not_set_call);
                    }else{
                        titleTextView.setText(title);
                    }
                }else if (Integer.valueOf(superPageItem.getPageItem().getForwardType()) == PageItemForwardTypeEnum.PageItemForwardTypeSetCurrentNotificationRingtone.getIndex()){
                    iconImageView.setImageResource(R.drawable.icon_setringtone_message);
                    changeButton.setOnClickListener(new Button.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    // Same steps as the call branch, but with the notification type and its own
                    // not-set tip.
                    android.media.Ringtone current = SystemRingtoneManager.getDefaultRingtone(RingtoneManager.TYPE_NOTIFICATION);
                    String title = current == null ? null : FileUtil.getFileNameNoEx(current.getTitle(context));
                    if ((title == null) || (("未知铃声").equals(title))){
                        titleTextView.setText(R.string.tip_not_set_message);
                    }else{
                        titleTextView.setText(title);
                    }
                }else if (Integer.valueOf(superPageItem.getPageItem().getForwardType()) == PageItemForwardTypeEnum.PageItemForwardTypeSetCurrentAlarmRingtone.getIndex()){
                    iconImageView.setImageResource(R.drawable.icon_setringtone_alarm);
                    changeButton.setOnClickListener(new Button.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    // Same steps again, with the alarm type and the alarm not-set tip.
                    android.media.Ringtone current = SystemRingtoneManager.getDefaultRingtone(RingtoneManager.TYPE_ALARM);
                    String title = current == null ? null : FileUtil.getFileNameNoEx(current.getTitle(context));
                    if ((title == null) || (("未知铃声").equals(title))){
                        titleTextView.setText(R.string.tip_not_set_alarm);
                    }else{
                        titleTextView.setText(title);
                    }
                }
                /*
                执行点击动作
                 */
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Row taps and button taps forward the same thing: the enum that
                        // getEnumByIndex returns for this item's forward type, plus the item and
                        // position captured at bind time.
                        if (getForwardListenter() != null){
                            getForwardListenter().clickPageItem(PageLocalCurrentRingtoneViewHolder.this, PageItemForwardTypeEnum.getEnumByIndex(Integer.valueOf(superPageItem.getPageItem().getForwardType())), superPageItem, recyclerviewPosition);
                        }
                    }
                });
                // This listener overrides the empty one set in the matching branch above.
                changeButton.setOnClickListener(new Button.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if (getForwardListenter() != null) {
                            getForwardListenter().clickPageItem(PageLocalCurrentRingtoneViewHolder.this, PageItemForwardTypeEnum.getEnumByIndex(Integer.valueOf(superPageItem.getPageItem().getForwardType())), superPageItem, recyclerviewPosition);
                        }

                    }
                });

            }
        }
    }
        /*
        current ringtone separated
     */
        public static class PageLocalCurrentRingtoneSeparatedViewHolder extends BasePageStyleViewHolder {
            /**
             * Section header above the current-ringtone rows.
             */
            TextView titleTextView;
            PageLocalCurrentRingtoneSeparatedViewHolder(View view) {
                super(view);
                titleTextView =  (TextView) view.findViewById(R.id.pageitem_current_ringtone_title);
            }

            @Override
            public void updateData(SuperPageItem ringtoneItem, int recyclerviewPosition) {
                // getPageItem is called directly, so the item must not be null; without a page
                // item the old title stays.
                if (ringtoneItem.getPageItem() != null) {
                    titleTextView.setText(ringtoneItem.getPageItem().getTitle());
                }
            }
        }

    /**
     * Row of the contact ringtone page. It shows the contact name, the custom ringtone or the
     * default label, a button that returns the contact to the default, and a selection checkbox.
     * Contact data is a Gson map in the item's user object, and actions go to the forward
     * listener, which must be a FixedContactPageFragment.
     */
    public static class PageLocalContactViewHolder extends BasePageStyleViewHolder {
        TextView userNameTextView;
        TextView ringtoneNameTextView;
        Button makeNormalButton;
        SmoothCheckBox checkBox;
        public PageLocalContactViewHolder(View view) {
            super(view);
            userNameTextView = (TextView) view.findViewById(R.id.pageitem_set_contact_user_name);
            ringtoneNameTextView = (TextView) view.findViewById(R.id.pageitem_set_contact_ringtone_name);
            makeNormalButton = (Button) view.findViewById(R.id.pageitem_set_contact_normal_button);
            checkBox = (SmoothCheckBox) view.findViewById(R.id.pageitem_set_contact_normal_checkbox);
        }

        @Override
        public void updateData(SuperPageItem ringtoneItem, int recyclerviewPosition) {
            // The keys read are name, customRingtoneName and contactID; customRingtone is only
            // written, when the ringtone is reset.
            final LinkedTreeMap contacts = (LinkedTreeMap)ringtoneItem.getUserObject();
            if (contacts != null) {
                //username
                userNameTextView.setText((CharSequence) contacts.get("name"));
                //ringtonename
                String ringtoneName = (String) contacts.get("customRingtoneName");
                // A null or empty ringtone name shows the default_ringtone label instead.
                if ((ringtoneName == null) || ("".equalsIgnoreCase(ringtoneName))) {
                    ringtoneNameTextView.setText(R.string.default_ringtone);
                }else{
                    ringtoneNameTextView.setText((CharSequence) contacts.get("customRingtoneName"));
                }
                // Without a contact id, the reset button and checkbox keep the listeners and state
                // from the previous bind.
                final String contactID = (String) contacts.get("contactID");
                if (contactID != null) {
                    final FixedContactPageFragment fixedContactPageFragment = (FixedContactPageFragment) getForwardListenter();
                    // The reset button is shown only when the fragment reports a custom ringtone
                    // for this contact.
                    if (fixedContactPageFragment.isCustomContact(contactID)) {
                        makeNormalButton.setVisibility(View.VISIBLE);
                    }else{
                        makeNormalButton.setVisibility(View.GONE);
                    }


                    // The listener captures this bind's map, contact id and fragment, so a later
                    // rebind replaces it rather than sharing it.
                    makeNormalButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //设置联系人为默认铃声
                            contacts.put("customRingtone","");
                            // Both ringtone keys are cleared in the same map the item holds, so a
                            // later rebind of this item shows the default label. The row updates
                            // at once, and then the fragment is asked to clear the ringtone.
                            contacts.put("customRingtoneName","");
                            makeNormalButton.setVisibility(View.GONE);
                            ringtoneNameTextView.setText(R.string.default_ringtone);
                            fixedContactPageFragment.clearContactRingtone(contactID);
                        }
                    });

                    // A recycled row shows this contact's own choice; the old listener is dropped
                    // first so that it does not unselect the row's previous contact.
                    checkBox.setOnCheckedChangeListener(null);
                    // The checked state comes from the fragment's selection, not from the view, so
                    // it is correct after recycling.
                    checkBox.setChecked(fixedContactPageFragment.isSelectedContact(contactID));
                    checkBox.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                            // Checking adds the contact to the fragment's selection; unchecking
                            // removes it.
                            if (isChecked) {
                                fixedContactPageFragment.selectedContact(contactID);
                            }else {
                                fixedContactPageFragment.unSelectedContact(contactID);
                            }
                        }
                    });
                }
            }
        }
    }
        }
    }
}
