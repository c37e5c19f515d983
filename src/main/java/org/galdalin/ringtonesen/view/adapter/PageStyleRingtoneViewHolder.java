/*
 * Binds one ringtone from a page item into a list row: cover, title, description, duration, a rank
 * badge, colored tag chips and a click that is forwarded to the page's listener. updateData is the
 * entry point. It asks the shared player manager and player toolbar singletons whether this row
 * belongs to the playing list. If it does, it attaches the toolbar header and shows the progress
 * and state views; if not, it detaches the header and hides them. getTags builds an ordered
 * label-to-color map that updateData turns into chips. The isSubFullPlayerFragment flag switches
 * both the toolbar lookup and the color scheme between the full player and normal pages.
 */
package org.galdalin.ringtonesen.view.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.lzyzsd.circleprogress.DonutProgress;

import java.util.LinkedHashMap;
import java.util.Map;

import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.RingtonesBoxApplication;
import org.galdalin.ringtonesen.data.entity.Ringtone;
import org.galdalin.ringtonesen.data.entity.SuperPageItem;
import org.galdalin.ringtonesen.enums.PageItemForwardTypeEnum;
import org.galdalin.ringtonesen.enums.PageItemStyleTypeEnum;
import org.galdalin.ringtonesen.manager.RingtonePlayerManager;
import org.galdalin.ringtonesen.service.AWConfig;
import org.galdalin.ringtonesen.utils.AWUtils;
import org.galdalin.ringtonesen.utils.ScreenUtil;
import org.galdalin.ringtonesen.view.RingtonePlayerToolbar;
import org.galdalin.ringtonesen.view.fragment.RingtonesLoadMorePageFragment;

/**
 * 页面单元格——铃声单元格
 */
public class PageStyleRingtoneViewHolder {
    /**
     * 普通页面铃声单元格viewHolder
     */
    public static class RingtoneViewHolder extends BasePageStyleViewHolder {
        /**
         * 内容view
         */
        RelativeLayout contentView;
        /**
         * 封面
         */
        SimpleDraweeView iconImageView;
        /**
         * 播放状态标识
         */
        ImageView stateImageView;
        /**
         * loading
         */
        DonutProgress progressView;
        /**
         * 排行标识
         */
        TextView rankFlagTextView;
        /**
         * 标题
         */
        TextView titleTextView;
        /**
         * 描述
         */
        TextView desTextView;
        /**
         * 时间
         */
        TextView timeTextView;
        /**
         * 时间icon
         */
        ImageView timeImageView;
        /**
         * 标签容器
         */
        LinearLayout tagsContentLayout;
        /**
         * 分割线
         */
        View separatedView;
        /**
         * 播放器工具栏头
         */
        LinearLayout toolbarView;

        /**
         * Read by updateData for the toolbar lookup and for picking the white full-player colors
         * or the normal colors, so it must be set before updateData runs.
         */
        public boolean isSubFullPlayerFragment;

        public RelativeLayout getContentView() {
            return contentView;
        }

        public DonutProgress getProgressView() {
            return progressView;
        }

        public ImageView getStateImageView() {
            return stateImageView;
        }

        /**
         * 构造
         */
        RingtoneViewHolder(View itemView) {
            super(itemView);
            // The inflated root must itself be a RelativeLayout, because the toolbar header is
            // added to it and the title's RelativeLayout params depend on it.
            contentView = (RelativeLayout) itemView;
            iconImageView = (SimpleDraweeView) itemView.findViewById(R.id.pageitem_ringtone_icon);
            stateImageView = (ImageView) itemView.findViewById(R.id.pateitem_ringtone_playstate);
            progressView = (DonutProgress) itemView.findViewById(R.id.pageitem_ringtone_progresswheel);
            // Progress runs from 0 to 1000. The unfinished ring and the text are transparent, so
            // they are not drawn.
            progressView.setMax(1000);
            progressView.setUnfinishedStrokeColor(Color.TRANSPARENT);
            progressView.setTextColor(Color.TRANSPARENT);
            rankFlagTextView = (TextView) itemView.findViewById(R.id.pageitem_ringtone_rank_icon);
            titleTextView = (TextView) itemView.findViewById(R.id.pageitem_ringtone_title);
            desTextView = (TextView) itemView.findViewById(R.id.pageitem_ringtone_des);
            timeTextView = (TextView) itemView.findViewById(R.id.pageitem_ringtone_time);
            timeImageView = (ImageView) itemView.findViewById(R.id.pageitem_ringtone_icon_time);
            tagsContentLayout = (LinearLayout) itemView.findViewById(R.id.pageitem_ringtone_tags_content);
            separatedView = itemView.findViewById(R.id.pageitem_ringtone_separated);
        }

        @Override
        public void updateData(final SuperPageItem superPageItem, final int recyclerviewPosition) {
            // An item without a ringtone returns before anything is set, so the row keeps whatever
            // an earlier binding left in its views.
            if (superPageItem == null)
                return;
            if (superPageItem.getRingtone() == null)
                return;
            Ringtone ringtone = superPageItem.getRingtone();
            // Progress and state visibility change only when the ringtone has a URL and the player
            // manager has a current URL; in every other case they keep their earlier state.
            if (ringtone.getUrl() != null) {
                if (RingtonePlayerManager.getRingtonePlayerManager().getCurrentUrl() != null) {
                    if (RingtonePlayerToolbar.getRingtonePlayerToolbar().isCurrentPlayList(superPageItem, isSubFullPlayerFragment)) {
                        RingtonePlayerToolbar.getRingtonePlayerToolbar().showInViewHolder(superPageItem, this, recyclerviewPosition, false, isSubFullPlayerFragment);
                        progressView.setVisibility(View.VISIBLE);
                        stateImageView.setVisibility(View.VISIBLE);
                        // A paused or stopped player puts the toolbar into its play state; any
                        // other state puts it into its pause state.
                        if (RingtonePlayerManager.getRingtonePlayerManager().isPause() || RingtonePlayerManager.getRingtonePlayerManager().isStop()) {
                            RingtonePlayerToolbar.getRingtonePlayerToolbar().setPlayState();
                        } else {
                            RingtonePlayerToolbar.getRingtonePlayerToolbar().setPauseState();
                        }
                    } else {
                        // INVISIBLE rather than GONE keeps the space of the progress and state
                        // views, so the row layout does not shift between playing and idle rows.
                        removeToolbarView();
                        progressView.setVisibility(View.INVISIBLE);
                        stateImageView.setVisibility(View.INVISIBLE);
                    }
                }
            }
            RingtonesBoxApplication ringtonesBoxApplication = RingtonesBoxApplication.getInstance();
            // 排行
            if (superPageItem.getChildIndex() < 5 && (Integer.valueOf(superPageItem.getPageItem().getStyle()).intValue() == PageItemStyleTypeEnum.PageItemTypeFlowLayoutRankCategorys.getIndex() ||
                    Integer.valueOf(superPageItem.getPageItem().getStyle()).intValue() == PageItemStyleTypeEnum.PageItemTypeFlowLayoutRankList.getIndex())) {
                // Reached only for the first five children (childIndex 0 to 4) of a page whose
                // numeric style equals the rank-categories or rank-list index; every other row
                // hides the badge.
                rankFlagTextView.setVisibility(View.VISIBLE);
                // The title sits to the right of the badge with a 5dp left margin; the else branch
                // uses 10dp because the badge is gone there.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.RIGHT_OF, R.id.pageitem_ringtone_rank_icon);
                params.leftMargin = ScreenUtil.dip2px(ringtonesBoxApplication, 5);
                params.topMargin = ScreenUtil.dip2px(ringtonesBoxApplication, 10);
                titleTextView.setLayoutParams(params);
                // The badge is 1-based, so childIndex 0 shows "1" and childIndex 4 shows "5".
                rankFlagTextView.setText(String.valueOf(superPageItem.getChildIndex() + 1));
                // Ranks 1, 2 and 3 each get their own background color, and ranks 4 and 5 share
                // the "other" color.
                if (superPageItem.getChildIndex() == 0) {
                    rankFlagTextView.setBackgroundColor(ringtonesBoxApplication.getResources().getColor(R.color.pageitem_rank_bg_1));
                } else if (superPageItem.getChildIndex() == 1) {
                    rankFlagTextView.setBackgroundColor(ringtonesBoxApplication.getResources().getColor(R.color.pageitem_rank_bg_2));
                } else if (superPageItem.getChildIndex() == 2) {
                    rankFlagTextView.setBackgroundColor(ringtonesBoxApplication.getResources().getColor(R.color.pageitem_rank_bg_3));
                } else {
                    rankFlagTextView.setBackgroundColor(ringtonesBoxApplication.getResources().getColor(R.color.pageitem_rank_bg_other));
                }
            } else {
                rankFlagTextView.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.RIGHT_OF, R.id.pageitem_ringtone_rank_icon);
                params.leftMargin = ScreenUtil.dip2px(ringtonesBoxApplication, 10);
                params.topMargin = ScreenUtil.dip2px(ringtonesBoxApplication, 10);
                titleTextView.setLayoutParams(params);
            }
            // 封面
            if (ringtone.getIcon() != null) {
                // When the icon is null the cover is not reset, so a recycled row can keep the
                // previous ringtone's image.
                iconImageView.setImageURI(Uri.parse(ringtone.getIcon()));
            }
            // 标题
            titleTextView.setText(ringtone.getName());
            // 描述
            if (ringtone.getDescription() != null && !"".equals(ringtone.getDescription())) {
                // The description is shown as a suffix, so "Piano" becomes " · Piano". A null or
                // empty description clears the text.
                desTextView.setText(String.format(" · %s", ringtone.getDescription()));
            } else {
                desTextView.setText("");
            }
            // 时间
            if (ringtone.getDuration() != null) {
                // A duration of 30 shows as "30’". A null duration leaves the earlier text in
                // place.
                timeTextView.setText(String.format("%d’", ringtone.getDuration()));
            }
            // 标签
            tagsContentLayout.removeAllViews();
            // Old chips are removed first so that a recycled row does not pile up chips from
            // earlier bindings.
            Map<String, Integer> tagsMap = getTags(superPageItem);
            if (tagsMap.size() > 0) {
                // Chips follow the LinkedHashMap insertion order: CRBT, new, hot, HQ, then hints.
                for (String tag : tagsMap.keySet()) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = ScreenUtil.dip2px(ringtonesBoxApplication, 5);
                    TextView textView = (TextView) View.inflate(ringtonesBoxApplication, R.layout.view_pageitem_ringtone_tag, null);
                    textView.setLayoutParams(params);
                    textView.setText(tag);
                    textView.setTextColor(tagsMap.get(tag));
                    // mutate() gives this chip its own drawable state, so setting its stroke color
                    // does not recolor other chips inflated from the same background.
                    GradientDrawable backgroundDrawable = (GradientDrawable) textView.getBackground().mutate();
                    // The border is 0.5dp, converted to pixels, in the same color as the chip
                    // text.
                    backgroundDrawable.setStroke(ScreenUtil.dip2px(ringtonesBoxApplication, 0.5f), tagsMap.get(tag));
                    tagsContentLayout.addView(textView);
                }
            }
            // 事件
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a forward listener the click does nothing.
                    if (getForwardListenter() != null) {
                        getForwardListenter().clickPageItem(RingtoneViewHolder.this, PageItemForwardTypeEnum.PageItemForwardTypePlayRingtone, superPageItem, recyclerviewPosition);
                    }
                }
            });
            // 适配界面颜色
            if (isSubFullPlayerFragment) {
                // The full-player variant uses white title and time text and a full-player time
                // icon; the else branch restores the normal resource colors. Both branches set
                // every color so that recycled rows never mix schemes.
                separatedView.setBackgroundResource(R.color.pageitem_separated_line_fullplay);
                titleTextView.setTextColor(Color.WHITE);
                desTextView.setTextColor(ringtonesBoxApplication.getResources().getColor(R.color.pageitem_cell_des_color_fullplayer));
                timeTextView.setTextColor(Color.WHITE);
                timeImageView.setImageResource(R.drawable.icon_time_fullplay);
            } else {
                separatedView.setBackgroundResource(R.color.pageitem_separated_line_bg);
                titleTextView.setTextColor(ringtonesBoxApplication.getResources().getColor(R.color.pageitem_cell_text_color));
                desTextView.setTextColor(ringtonesBoxApplication.getResources().getColor(R.color.pageitem_cell_des_color));
                timeTextView.setTextColor(ringtonesBoxApplication.getResources().getColor(R.color.pageitem_cell_time_color));
                timeImageView.setImageResource(R.drawable.icon_time);
            }
        }

        /**
         * 获取标签
         */
        private Map<String, Integer> getTags(SuperPageItem superPageItem) {
            // The LinkedHashMap keeps label order for the chips. Putting a label again replaces
            // its color but keeps its first position.
            Map<String, Integer> map = new LinkedHashMap<String, Integer>();
            RingtonesBoxApplication ringtonesBoxApplication = RingtonesBoxApplication.getInstance();
            Ringtone ringtone = superPageItem.getRingtone();
            // createdUtc is in seconds
            long nowTime = System.currentTimeMillis() / 1000;
            // The CRBT chip is added when isCrbt equals 1.
            if (ringtone.getIsCrbt().intValue() == 1) {
                map.put(ringtonesBoxApplication.getResources().getString(R.string.tag_crbt), ringtonesBoxApplication.getResources().getColor(R.color.ringtone_tag_color3));
            }
            // 最新
            if (ringtone.getCreatedUtc() != null && ringtone.getCreatedUtc().intValue() > nowTime - AWConfig.getIntByName("rt_new_style_limit", 48 * 60 * 60)) { // 48小时
                // A ringtone is "new" when createdUtc is later than now minus rt_new_style_limit
                // seconds (default 172800, i.e. 48h). For example, with now 1000000 the cutoff is
                // 827200. The chip is skipped when the page item or category sort is already
                // "new".
                if ((superPageItem.getPageItem().getSort() == null || !"new".equals(superPageItem.getPageItem().getSort())) &&
                        (superPageItem.getCategory() == null || !"new".equals(superPageItem.getCategory().getSort())))
                    map.put(ringtonesBoxApplication.getResources().getString(R.string.tag_new), ringtonesBoxApplication.getResources().getColor(R.color.ringtone_tag_color1));
            }
            // 热门
            if (ringtone.getHot() != null && ringtone.getHot().intValue() > AWConfig.getIntByName("rt_hot_style_limit", 160000)) {
                // A ringtone is "hot" only when the count is strictly above rt_hot_style_limit
                // (default 160000): 200000 qualifies, 160000 does not. The chip is skipped when
                // the page item or category sort is "hot".
                if ((superPageItem.getPageItem().getSort() == null || !"hot".equals(superPageItem.getPageItem().getSort())) &&
                        (superPageItem.getCategory() == null || !"hot".equals(superPageItem.getCategory().getSort())))
                    map.put(ringtonesBoxApplication.getResources().getString(R.string.tag_hot), ringtonesBoxApplication.getResources().getColor(R.color.ringtone_tag_color2));
            }
            // 高品质
            String hqKeyword = AWConfig.getStringByName("rt_hq_keyword", "hq");
            // The HQ chip appears when the ringtone's tags contain the configured keyword, which
            // defaults to "hq".
            if (ringtone.getTags() != null && ringtone.getTags().contains(hqKeyword)) {
                map.put(ringtonesBoxApplication.getResources().getString(R.string.tag_hq), ringtonesBoxApplication.getResources().getColor(R.color.ringtone_tag_color4));
            }
            // Hint
            if (ringtone.getHints() != null) {
                // Hints are split on commas, and each hint takes the color at its own position in
                // AWUtils.hintsColors. Empty hints add no chip but still use up a position, and
                // the loop stops once the position reaches the color count. With two colors,
                // "a,,b" shows only "a".
                String[] hints = ringtone.getHints().split(",");
                if (hints != null && hints.length > 0) {
                    int[] hintColors = AWUtils.hintsColors;
                    int position = 0;
                    for (String hint : hints) {
                        if (position < hintColors.length) {
                            if (hint != null && !"".equals(hint)) {
                                // A hint whose text equals an earlier label replaces that chip's
                                // color instead of adding a new chip.
                                map.put(hint, ringtonesBoxApplication.getResources().getColor(hintColors[position]));
                            }
                        } else {
                            break;
                        }
                        position++;
                    }
                }
            }
            return map;
        }

        /**
         * 获取当前正在播放列表顶级页面
         */
        public RingtonesLoadMorePageFragment getCurrentPlayerLoadMorePage() {
            // Assumes the forward listener is a RingtonesLoadMorePageFragment; any other listener
            // type makes this cast throw ClassCastException. Returns null when no listener is set.
            if (getForwardListenter() != null) {
                return ((RingtonesLoadMorePageFragment) getForwardListenter());
            }
            return null;
        }

        /**
         * 播放器头X坐标
         */
        public float getToolbarX() {
            RingtonesBoxApplication ringtonesBoxApplication = RingtonesBoxApplication.getInstance();
            // A fixed 60dp, converted to pixels for this device's density.
            return ScreenUtil.dip2px(ringtonesBoxApplication, 60);
        }

        /**
         * 添加播放器头
         */
        public void addToolbarView(LinearLayout toolbarView) {
            // The reference is kept so that removeToolbarView can detach it later. The header must
            // have no parent here, since ViewGroup.addView throws IllegalStateException for a view
            // that is already attached.
            this.toolbarView = toolbarView;
            this.contentView.addView(toolbarView);
        }

        /**
         * 移除播放器头
         */
        public void removeToolbarView() {
            // The field is not cleared after removal. Calling removeView again with a header that
            // is no longer a child changes nothing.
            if (toolbarView != null) {
                this.contentView.removeView(toolbarView);
            }
        }
    }
}
