/*
 * Turns a list of SuperPageItem objects into RecyclerView rows whose layout depends on each item's
 * style type. getItemViewType converts the item's local style type to an int, onCreateViewHolder
 * maps that int through PageItemStyleTypeEnum to one holder class and layout, and onBindViewHolder
 * passes the item and its position to the holder's updateData. Every holder that is created
 * receives the adapter's forward listener, and the ringtone and load-more holders also copy
 * isSubFullPlayerFragment. setPageItems does not refresh the list by itself, so the caller must
 * notify the adapter.
 */
package org.galdalin.ringtonesen.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.data.entity.SuperPageItem;
import org.galdalin.ringtonesen.enums.PageItemStyleTypeEnum;
import org.galdalin.ringtonesen.listenter.PageItemForwardListenter;

public class PageItemRecyclerViewAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    /**
     * Read only inside onCreateViewHolder, so changing it affects only holders created afterwards,
     * not holders already in the recycler pool.
     */
    public boolean isSubFullPlayerFragment;
    /**
     * May be null, in which case getItemCount reports zero and no other method reads the list.
     */
    private List<SuperPageItem> pageItems;

    public List<SuperPageItem> getPageItems() {
        return pageItems;
    }

    public void setPageItems(ArrayList<SuperPageItem> pageItems) {
        this.pageItems = pageItems;
    }

    private final Context mContext;

    /**
     * Built once from the constructor's context and reused for every holder the adapter inflates.
     */
    private final LayoutInflater mLayoutInflater;

    private PageItemForwardListenter forwardListenter;

    public PageItemRecyclerViewAdapter(Context context,
                                       List<SuperPageItem> pageItems,
                                       PageItemForwardListenter forwardListenter) {
        this.pageItems = pageItems;
        this.forwardListenter = forwardListenter;
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        // A null item or a missing style type falls through to the NotFound index below instead of
        // throwing.
        SuperPageItem superPageItem = pageItems.get(position);
        if (superPageItem != null && superPageItem.getLocalStyleType() != null) {
            // The style type value is the view type itself, so items with equal style types share
            // recycled holders.
            return Integer.valueOf(superPageItem.getLocalStyleType());
        }
        Logger.e("superpageitem is empty");
        // onCreateViewHolder has no case for this index, so such rows fall back to the default
        // header holder.
        return PageItemStyleTypeEnum.PageItemTypeNotFound.getIndex();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Starts with a header holder so that a holder is returned even when the view type maps to
        // no enum value or to no case. The SectionHeader case inflates the header layout a second
        // time.
        BasePageStyleViewHolder viewHolder = new PageStyleCategoryViewHolder.PageHeaderViewHolder(mLayoutInflater.inflate(R.layout.pageitem_style_header, parent, false));
        // Can return null for an unknown index, which the check below handles.
        PageItemStyleTypeEnum typeEnum = PageItemStyleTypeEnum.getEnumByIndex(viewType);
        if (typeEnum != null) {
            switch (typeEnum) {
                case PageItemTypeSectionHeader:
                    viewHolder = new PageStyleCategoryViewHolder.PageHeaderViewHolder(mLayoutInflater.inflate(R.layout.pageitem_style_header, parent, false));
                    break;
                case PageItemTypeFlowLayoutCycleScroll:
                    viewHolder = new PageStyleTopicViewHolder.TopicViewHolder1002(mLayoutInflater.inflate(R.layout.pageitem_style_topic_1002, parent, false));
                    break;
                case PageItemTypeSectionSeparated:
                    viewHolder = new PageStyleCategoryViewHolder.PageSeparapedViewHolder(mLayoutInflater.inflate(R.layout.pageitem_style_separaped, parent, false));
                    break;
                case PageItemTypeFlowLayoutTopics:
                    // The Topics, RankList and SingleList cases build the same holder from the
                    // same layout but keep separate view types, so each one has its own recycler
                    // pool. Each such holder copies the current fragment flag.
                    viewHolder = new PageStyleRingtoneViewHolder.RingtoneViewHolder(mLayoutInflater.inflate(R.layout.pageitem_style_ringtone, parent, false));
                    ((PageStyleRingtoneViewHolder.RingtoneViewHolder)viewHolder).isSubFullPlayerFragment=isSubFullPlayerFragment;
                    break;
                case PageItemTypeFlowLayoutRankList:
                    viewHolder = new PageStyleRingtoneViewHolder.RingtoneViewHolder(mLayoutInflater.inflate(R.layout.pageitem_style_ringtone, parent, false));
                    ((PageStyleRingtoneViewHolder.RingtoneViewHolder)viewHolder).isSubFullPlayerFragment=isSubFullPlayerFragment;
                    break;
                case PageItemTypeFlowLayoutDoubleRectangle:
                    viewHolder = new PageStyleTopicViewHolder.TopicViewHolder1004(mLayoutInflater.inflate(R.layout.pageitem_style_topic_1004, parent, false));
                    break;
                case PageItemTypeFlowLayoutDoubleRound:
                    viewHolder = new PageStyleCategoryViewHolder.CategoryViewHolder1006(mLayoutInflater.inflate(R.layout.pageitem_style_category_1006, parent, false));
                    break;
                case PageItemTypeFlowLayoutSingleList:
                    viewHolder = new PageStyleRingtoneViewHolder.RingtoneViewHolder(mLayoutInflater.inflate(R.layout.pageitem_style_ringtone, parent, false));
                    ((PageStyleRingtoneViewHolder.RingtoneViewHolder)viewHolder).isSubFullPlayerFragment=isSubFullPlayerFragment;
                    break;
                case PageItemTypeFlowLayoutFourRound:
                    viewHolder = new PageStyleCategoryViewHolder.CategoryViewHolder1003(mLayoutInflater.inflate(R.layout.pageitem_style_category_1003, parent, false));
                    break;
                case PageItemTypeComplexLayoutCoverList:
                    viewHolder = new PageStyleCategoryViewHolder.CategoryViewHolder2002(mLayoutInflater.inflate(R.layout.pageitem_style_category_2002, parent, false));
                    break;
                case PageItemTypeFlowLayoutFourRectangle:
                    viewHolder = new PageStyleCategoryViewHolder.CategoryViewHolder1005(mLayoutInflater.inflate(R.layout.pageitem_style_category_1005, parent, false));
                    break;
                case PageItemTypeFlowLayoutRankCategorys:
                    viewHolder = new PageStyleCategoryViewHolder.CategoryViewHolder1008(mLayoutInflater.inflate(R.layout.pageitem_style_category_1008, parent, false));
                    break;
                case PageItemTypeSectionTopicHeaderTextAndImage:
                    viewHolder = new PageStyleTopicViewHolder.PageTopicHeaderTextAndImageViewHolder(mLayoutInflater.inflate(R.layout.pageitem_style_topic_header_text_image, parent, false));
                    break;
                case PageItemTypeSectionTopicHeaderImage:
                    viewHolder = new PageStyleTopicViewHolder.PageTopicHeaderImageViewHolder(mLayoutInflater.inflate(R.layout.pageitem_style_topic_header_image, parent, false));
                    break;
                case PageItemTypeSectionTopicHeaderDes:
                    viewHolder = new PageStyleTopicViewHolder.PageTopicHeaderTextViewHolder(mLayoutInflater.inflate(R.layout.pageitem_style_topic_header_text, parent, false));
                    break;

                case PageItemTypeSectionTopicFooter:
                    viewHolder = new PageStyleTopicViewHolder.PageTopicFooterViewHolder(mLayoutInflater.inflate(R.layout.pageitem_style_topic_footer, parent, false));
                    break;
                case PageItemTypeSectionCurrentRingtone:
                    // These holders are static classes nested several levels deep, and the full
                    // nesting path is needed to construct them.
                    viewHolder = new PageStyleLocalViewHolder.PageLocalAdsMiniViewHolder.PageLocalAdsViewHolder.PageLocalCurrentRingtoneViewHolder(mLayoutInflater.inflate(R.layout.pageitem_local_style_current_ringtone, parent, false));
                    break;
                case PageItemTypeSectionCurrentRingtoneSeparated:
                    viewHolder = new PageStyleLocalViewHolder.PageLocalAdsMiniViewHolder.PageLocalAdsViewHolder.PageLocalCurrentRingtoneSeparatedViewHolder(mLayoutInflater.inflate(R.layout.pageitem_local_style_current_ringtone_separated, parent, false));
                    break;
                case PageItemTypeSectionFullPlayerTitle:
                    viewHolder = new PageStyleLocalViewHolder.FullPlayerTitleViewHolder(mLayoutInflater.inflate(R.layout.view_fullplayer_title, parent, false));
                    break;
                case PageItemTypeSectionFullPlayerTags:
                    viewHolder = new PageStyleLocalViewHolder.FullPlayerTagsViewHolder(mLayoutInflater.inflate(R.layout.view_fullplayer_tags, parent, false));
                    break;
                case PageItemTypeSectionFullPlayerToolbar:
                    viewHolder = new PageStyleLocalViewHolder.FullPlayerToolbarViewHolder(mLayoutInflater.inflate(R.layout.view_fullplayer_toolbar, parent, false));
                    break;
                case PageItemTypeSectionSettingCell:
                    viewHolder = new PageStyleLocalViewHolder.PageLocalAdsMiniViewHolder.PageLocalAdsViewHolder.SettingItemViewHolder(mLayoutInflater.inflate(R.layout.pageitem_local_style_setting_cell, parent, false));
                    break;
                case PageItemTypeSectionSettingSeparatedCell:
                    viewHolder = new PageStyleLocalViewHolder.PageLocalAdsMiniViewHolder.PageLocalAdsViewHolder.SettingSeparatedViewHolder(mLayoutInflater.inflate(R.layout.pageitem_local_style_setting_separated, parent, false));
                    break;
                case PageItemTypeSectionLoadMoreFooter:
                    // The load-more footer is the only non-ringtone holder that copies the
                    // fragment flag.
                    viewHolder = new PageStyleLocalViewHolder.PageLocalAdsMiniViewHolder.PageLocalAdsViewHolder.PageLocalLoadMoreFooterViewHolder(mLayoutInflater.inflate(R.layout.pageitem_local_style_loadmore_footer, parent, false));
                    ((PageStyleLocalViewHolder.PageLocalAdsMiniViewHolder.PageLocalAdsViewHolder.PageLocalLoadMoreFooterViewHolder)viewHolder).isSubFullPlayerFragment=isSubFullPlayerFragment;
                    break;
                case PageItemTypeAboutUs:
                    viewHolder = new PageStyleLocalViewHolder.AboutUsViewHolder(mLayoutInflater.inflate(R.layout.pageitem_local_style_aboutus, parent, false));
                    break;
                case PageItemTypeReport:
                    viewHolder = new PageStyleLocalViewHolder.PageLocalAdsMiniViewHolder.PageLocalAdsViewHolder.ReportViewHolder(mLayoutInflater.inflate(R.layout.pageitem_local_style_report, parent, false));
                    break;
                case PageItemTypeContact:
                    viewHolder = new PageStyleLocalViewHolder.PageLocalAdsMiniViewHolder.PageLocalAdsViewHolder.PageLocalContactViewHolder(mLayoutInflater.inflate(R.layout.pageitem_local_style_contact, parent, false));
                    break;
                // Leaves the header holder chosen before the switch in place.
                default:
                    break;
            }
        }
        // Runs for every branch, including the fallback, so updateData in any holder can reach the
        // listener through getForwardListenter.
        viewHolder.setForwardListenter(forwardListenter);
        return viewHolder;
    }

    /**
     * The cast always holds because onCreateViewHolder only ever returns BasePageStyleViewHolder
     * subclasses.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BasePageStyleViewHolder) holder).updateData(pageItems.get(position), position);
    }


    @Override
    public int getItemCount() {
        // Treats a null list as empty, so RecyclerView asks for no view types or bindings.
        return pageItems == null ? 0 : pageItems.size();
    }
}
