/*
 * Binds a SuperPageItem to one of several topic-section row layouts, one nested holder class per
 * layout, each extending BasePageStyleViewHolder and filling its views in updateData. Every holder
 * routes taps to getForwardListenter().clickPageItem, passing itself, a PageItemForwardTypeEnum
 * looked up from a numeric string forward type, the bound item and either a category position or
 * -1. TopicViewHolder1002 shows the item's categories as an auto-scrolling pager and can first
 * splice one extra category from remote config into the item's own list. TopicViewHolder1004 lays
 * categories out as image cells in a table row. The remaining holders render a footer and three
 * header variants, doing nothing when the item or its page item is null.
 */
package org.galdalin.ringtonesen.view.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.RingtonesBoxApplication;
import org.galdalin.ringtonesen.data.entity.Category;
import org.galdalin.ringtonesen.data.entity.SuperPageItem;
import org.galdalin.ringtonesen.enums.PageItemForwardTypeEnum;
import org.galdalin.ringtonesen.service.AWConfig;
import org.galdalin.ringtonesen.utils.ScreenUtil;

public class PageStyleTopicViewHolder {
    /**
     * Carousel holder: each category becomes one page of the AutoScrollViewPager, with the
     * SmartTabLayout as the page indicator. Views and the adapter are kept across binds so a
     * recycled holder reuses them instead of rebuilding.
     */
    public static class TopicViewHolder1002 extends BasePageStyleViewHolder{

        /**
         * Cache of inflated page views, where index i holds the page for category i. It only
         * grows, so after binding a shorter list the extra views stay cached but are never shown,
         * because the adapter count comes from the category list.
         */
        List<View> listViews=new ArrayList<View>();
        AutoScrollViewPager autoScrollViewPager;
        SmartTabLayout smartTabLayout;
        /**
         * Item from the latest bind with a usable category list; the adapter's getCount reads it,
         * so the adapter created on the first bind follows later items.
         */
        SuperPageItem pageItem;
        /**
         * Created lazily on the first bind and reused afterwards.
         */
        PagerAdapter pagerAdapter;
        TopicViewHolder1002(View itemView) {
            super(itemView);
            autoScrollViewPager=(AutoScrollViewPager) itemView.findViewById(R.id.pageitem_topic_1002_viewpager);

            smartTabLayout=(SmartTabLayout)itemView.findViewById(R.id.pageitem_topic_1002_viewpager_smarttablayout);
        }

        @Override
        public void  updateData(final SuperPageItem pageItemItema,int position){
            int i=0;
            // With a null item, page item or category list the method returns without touching the
            // views, so the pager keeps showing whatever was bound before.
            if(pageItemItema!=null&&pageItemItema.getPageItem()!=null&&pageItemItema.getPageItem().getCategories()!=null){
                pageItem=pageItemItema;
                List<Category> categories= pageItemItema.getPageItem().getCategories();
                // Config format: "insertIndex;iconUrl;linkUrl"
                String str=AWConfig.getStringByName("rt_migu_ad_info","10;http://covers.example/df/09/df09a74c874b6bb81b35381877fbde01.jpg;http://ads.example/newcms/quku/17/05/139/MobileMusic503_014002C.apk");
                if(str!=null&&str!=""){
                    // The duplicate check below uses the last field, whatever the field count;
                    // only a three-field value can add an entry.
                    String[] strings=str.split(";");
                    // The entry is added once: a later bind of the same item finds it in the list.
                    boolean isAdded=false;
                    for(Category c:categories){
                        isAdded=isAdded||strings[strings.length-1].equals(c.getLinkUrl());
                    }
                    // A value with any other number of fields adds nothing.
                    if(strings.length==3&&!isAdded){
                        Category category=new Category();
                        category.setIcon(strings[1]);
                        category.setLinkUrl(strings[2]);
                        // A first field that is not an integer makes Integer.valueOf throw
                        // NumberFormatException out of updateData.
                        int index=Integer.valueOf(strings[0]);

                        // Example: with 4 categories and index 10 the entry is appended at
                        // position 4; with 12 categories it is inserted at 10 and the old entries
                        // 10 and 11 move to 11 and 12. The item's own list is changed, so getCount
                        // and the click lookups below see the extra entry.
                        if(index<categories.size()){
                            categories.add(index,category);
                        }else{
                            categories.add(category);
                        }
                    }
                }
                // Runs after the insertion so the extra entry gets a page too; view i is reused
                // from the cache when present, otherwise a new one is inflated and appended, which
                // keeps cache index equal to category index.
                for(Category cateoryItem:categories){
                    View view=null;
                    if(i<listViews.size()){
                        view=listViews.get(i);
                    }
                    if(view==null){
                        view=View.inflate(RingtonesBoxApplication.getInstance(),R.layout.pageitem_topicitem, null);
                        listViews.add(view);
                    }
                    SimpleDraweeView imgView=(SimpleDraweeView) view.findViewById(R.id.pageitem_topicitem_image);
                    if(cateoryItem.getIcon()!=null)
                        imgView.setImageURI(Uri.parse(cateoryItem.getIcon()));
                    // The tag carries the category position; the click handler reads it back to
                    // find the category in the item's list.
                    imgView.setTag(i);
                    imgView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(getForwardListenter()!=null){
                                // Reads the list captured from this bind, which already holds any
                                // inserted entry, so the tag and list index line up.
                                Category clickedCategory=pageItemItema.getPageItem().getCategories().get((Integer) view.getTag());
                                // Categories without a link go to the forward listener with their
                                // parsed forward type; ones with a link open it through
                                // ACTION_VIEW instead. Nothing happens on a tap when no listener
                                // is set, even for linked entries.
                                if(clickedCategory.getLinkUrl()==null)
                                    getForwardListenter().clickPageItem(TopicViewHolder1002.this, PageItemForwardTypeEnum.getEnumByIndex(Integer.valueOf(clickedCategory.getForwardType())) , pageItemItema,(Integer)view.getTag());
                                else{
                                    Intent intent =new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    // The activity is started from the application context rather
                                    // than an Activity, which Android only allows with
                                    // FLAG_ACTIVITY_NEW_TASK.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    Uri content_url =Uri.parse(clickedCategory.getLinkUrl());
                                    intent.setData(content_url);
                                    RingtonesBoxApplication.getInstance().startActivity(intent);
                                }
                            }
                        }
                    });
                    i++;
                }
                if(pagerAdapter==null) {
                    pagerAdapter = new PagerAdapter() {
                        @Override
                        public int getCount() {
                            // Reads the pageItem field rather than a captured item, so after a
                            // rebind the count reflects the new item's list.
                            return pageItem.getPageItem().getCategories().size();
                        }

                        @Override
                        public Object instantiateItem(ViewGroup container, int position) {
                            // The cached view for the position is both added to the container and
                            // returned as the page key, which is why isViewFromObject compares by
                            // identity.
                            container.addView(listViews.get(position), 0);
                            return listViews.get(position);
                        }

                        @Override
                        public void destroyItem(ViewGroup container, int position,
                                                Object object) {
                            container.removeView(listViews.get(position));
                        }

                        @Override
                        public boolean isViewFromObject(View arg0, Object arg1) {
                            return arg0 == arg1;
                        }

                    };
                    autoScrollViewPager.setAdapter(pagerAdapter);
                    smartTabLayout.setViewPager(autoScrollViewPager);
                }else{
                    // On a rebind the existing adapter is notified, then set on the pager again
                    // and the indicator re-attached to it.
                    pagerAdapter.notifyDataSetChanged();
                    autoScrollViewPager.setAdapter(pagerAdapter);
                    smartTabLayout.setViewPager(autoScrollViewPager);
                }
                // Pager height is a fixed fraction of screen width, about 603 px tall on a 1080 px
                // wide screen.
                autoScrollViewPager.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,(int)(ScreenUtil.getScreenWidth(RingtonesBoxApplication.getInstance())*0.55833333f)));
                autoScrollViewPager.startAutoScroll();
                autoScrollViewPager.setInterval(3000);
                // With zero or one page there is nothing to switch between, so the indicator is
                // hidden; a rebind to more pages shows it again.
                if(pagerAdapter.getCount()<=1){
                    smartTabLayout.setVisibility(View.GONE);
                }else{
                    smartTabLayout.setVisibility(View.VISIBLE);;
                }
            }
        }
    }
    /**
     * Grid holder that builds its cells in code from the categories instead of inflating a layout
     * per cell.
     */
    public static class TopicViewHolder1004 extends BasePageStyleViewHolder{



        TableLayout tableLayout;
        TopicViewHolder1004(View itemViews) {
            super(itemViews);
            // The item view itself must be a TableLayout, or this cast throws ClassCastException.
            // Stretching and shrinking all columns makes the cells share the row width.
            tableLayout=(TableLayout) itemViews;
            tableLayout.setStretchAllColumns(true);
            tableLayout.setShrinkAllColumns(true);
        }

        @Override
        public void  updateData(final SuperPageItem pageItemItema,int position){
            RingtonesBoxApplication application=RingtonesBoxApplication.getInstance();
            if(pageItemItema!=null&&pageItemItema.getPageItem()!=null&&pageItemItema.getPageItem().getCategories()!=null){
                // Cast to ArrayList, so getCategories must return an ArrayList here or this throws
                // ClassCastException.
                ArrayList<Category> categories=(ArrayList<Category>) pageItemItema.getPageItem().getCategories();
                // Cleared first so a rebind replaces the old row instead of adding another below
                // it.
                tableLayout.removeAllViews();
                // At most two cells per row. With a single category rowNom drops to 1. An empty
                // list keeps rowNom 2, so the divisions below never divide by 0, and gets no cells.
                int rowNom=2;
                if(rowNom>categories.size()&&!categories.isEmpty()){
                    rowNom=categories.size();
                }
                // Example: a 1080 px screen at density 3 loses 90 px to the 30 dp, leaving 990;
                // with two cells each is 495 px wide. The 30 dp matches the three 10 dp horizontal
                // margins set on the cells below.
                int allWidth=ScreenUtil.getScreenWidth(application)-ScreenUtil.dip2px(application,30);
                float rowW=allWidth/rowNom;
                // Cell image height keeps a fixed ratio to its width, about 279 px for the 495 px
                // example.
                float rowH=rowW*0.56363636f;
                int colNom=categories.size()/rowNom;
                int remainNom=categories.size()%rowNom;
                int index=0;
                // The outer loop runs once, so a single row is built and only the first rowNom
                // categories, at most two, are shown.
                for(int i=0;i<1;i++) {
                    TableRow tableRow=new TableRow(RingtonesBoxApplication.getInstance());
                    for (int j=0;j<rowNom;j++){
                        Category category=null;
                        if(index<categories.size()){
                            category=categories.get(index);
                        }

                        if(category!=null){
                            RelativeLayout relativeLayout=new RelativeLayout(RingtonesBoxApplication.getInstance());
                            relativeLayout.setGravity(Gravity.CENTER);
                            relativeLayout.setBackgroundColor(Color.WHITE);
                            SimpleDraweeView imageView=new SimpleDraweeView(RingtonesBoxApplication.getInstance());
                            imageView.setId(R.id.pageitem_category_1005_image);

                            imageView.setAdjustViewBounds(true);
                            RelativeLayout.LayoutParams paramsOffer = new RelativeLayout.LayoutParams((int)rowW,(int)rowH);

                            // Even indexes get only a left margin, odd ones left and right, so a
                            // two-cell row spends 10 + 10 + 10 dp on margins.
                            if(index % 2==0) {
                                paramsOffer.leftMargin = ScreenUtil.dip2px(application, 10);
                            }
                            else{
                                paramsOffer.leftMargin = ScreenUtil.dip2px(application, 10);
                                paramsOffer.rightMargin = ScreenUtil.dip2px(application, 10);
                            }
                            // The 10 dp bottom margin is matched by the extra 10 dp added to the
                            // cell height below, so the image is not clipped.
                            paramsOffer.bottomMargin = ScreenUtil.dip2px(application, 10);
                            imageView.setLayoutParams(paramsOffer);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            if(category.getIcon()!=null)
                                imageView.setImageURI(Uri.parse(category.getIcon()));
                            // The default drawable sits behind the image and shows while it loads
                            // or when the category has no icon.
                            imageView.setBackgroundResource(R.drawable.icon_topic_default);
                            imageView.setTag(index);
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Uses the tagged index to look up the category in the item's
                                    // list and parses its forward type; no listener means the tap
                                    // is ignored.
                                    if(getForwardListenter()!=null){
                                        getForwardListenter().clickPageItem(TopicViewHolder1004.this, PageItemForwardTypeEnum.getEnumByIndex(Integer.valueOf(pageItemItema.getPageItem().getCategories().get((Integer)view.getTag()).getForwardType())), pageItemItema,(Integer)view.getTag());
                                    }
                                }
                            });
                            relativeLayout.addView(imageView);
                            // Cell height is the image height plus the 10 dp bottom margin, with
                            // width filling its stretched column.
                            TableRow.LayoutParams params=new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,(int)rowH+ScreenUtil.dip2px(application,10));
                            relativeLayout.setLayoutParams(params);
                            tableRow.addView(relativeLayout);
                            index++;
                        }
                    }
                    tableLayout.addView(tableRow);
                }

            }
        }
    }

    /**
     * Footer holder: the whole row is one tap target with a fixed text from resources.
     */
    public static class PageTopicFooterViewHolder extends BasePageStyleViewHolder{
        View contentView;
        TextView textView;
        PageTopicFooterViewHolder(View itemView) {
            super(itemView);
            contentView=itemView;
            textView=(TextView) itemView.findViewById(R.id.pageitem_topic_footer_text);
        }

        @Override
        public void  updateData(final SuperPageItem pageItemItema,int position){
            if(pageItemItema!=null&&pageItemItema.getPageItem()!=null){
                textView.setText(RingtonesBoxApplication.getInstance().getResources().getText(R.string.pageitem_viewmore));
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(getForwardListenter()!=null){
                            // Passes -1 where other holders pass a category position, and uses the
                            // page item's own forward type.
                            getForwardListenter().clickPageItem(PageTopicFooterViewHolder.this, PageItemForwardTypeEnum.getEnumByIndex(Integer.valueOf(pageItemItema.getPageItem().getForwardType())), pageItemItema, -1);
                        }
                    }
                });
            }
        }
    }

    /**
     * Header with a single full-width image sized like the carousel.
     */
    public static class PageTopicHeaderImageViewHolder extends BasePageStyleViewHolder{

        SimpleDraweeView imageView;
        PageTopicHeaderImageViewHolder(View itemView) {
            super(itemView);
            imageView=(SimpleDraweeView) itemView.findViewById(R.id.pageitem_topicheader_image);
        }

        @Override
        public void  updateData(final SuperPageItem pageItemItem,int position){
            if(pageItemItem!=null&&pageItemItem.getPageItem()!=null){
                imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,(int)(ScreenUtil.getScreenWidth(RingtonesBoxApplication.getInstance())*0.55833333f)));
                // The item's category icon takes precedence; the page item icon is used only when
                // no category is set. Taps still use the page item's forward type either way.
                if(pageItemItem.getCategory()!=null){
                    imageView.setImageURI(pageItemItem.getCategory().getIcon());
                }else {
                    imageView.setImageURI(pageItemItem.getPageItem().getIcon());
                }
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(getForwardListenter()!=null){
                            getForwardListenter().clickPageItem(PageTopicHeaderImageViewHolder.this, PageItemForwardTypeEnum.getEnumByIndex(Integer.valueOf(pageItemItem.getPageItem().getForwardType())), pageItemItem, -1);
                        }
                    }
                });
            }
        }
    }

    /**
     * Header with a full-width image, title and description; taps on the image forward the page
     * item.
     */
    public static class PageTopicHeaderTextAndImageViewHolder extends BasePageStyleViewHolder{

        SimpleDraweeView imageView;
        TextView titleTextView;
        TextView desTextView;
        PageTopicHeaderTextAndImageViewHolder(View itemView) {
            super(itemView);
            imageView=(SimpleDraweeView) itemView.findViewById(R.id.pageitem_topicheader_image);
            titleTextView=(TextView) itemView.findViewById(R.id.pageitem_topicheader_title);
            desTextView=(TextView) itemView.findViewById(R.id.pageitem_topicheader_des);
        }

        @Override
        public void  updateData(final SuperPageItem pageItemItem,int position){
            if(pageItemItem!=null&&pageItemItem.getPageItem()!=null){
                imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,(int)(ScreenUtil.getScreenWidth(RingtonesBoxApplication.getInstance())*0.55833333f)));
                imageView.setImageURI(pageItemItem.getPageItem().getIcon());
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(getForwardListenter()!=null){
                            getForwardListenter().clickPageItem(PageTopicHeaderTextAndImageViewHolder.this, PageItemForwardTypeEnum.getEnumByIndex(Integer.valueOf(pageItemItem.getPageItem().getForwardType())), pageItemItem, -1);
                        }
                    }
                });
                // Both texts are cleared first so a recycled holder does not keep the previous
                // item's title or description when the new one has null.
                titleTextView.setText("");
                desTextView.setText("");
                if(pageItemItem.getPageItem().getTitle()!=null)
                    titleTextView.setText(pageItemItem.getPageItem().getTitle());
                if(pageItemItem.getPageItem().getDescription()!=null)
                    desTextView.setText(pageItemItem.getPageItem().getDescription());
            }
        }
    }
    /**
     * Header made of the page item's description only, with the text view itself as the tap
     * target.
     */
    public static class PageTopicHeaderTextViewHolder extends BasePageStyleViewHolder{

        TextView textView;
        PageTopicHeaderTextViewHolder(View itemView) {
            super(itemView);
            textView=(TextView) itemView.findViewById(R.id.pageitem_topicheader_text);
        }

        @Override
        public void  updateData(final SuperPageItem pageItemItem,int position){
            if(pageItemItem!=null&&pageItemItem.getPageItem()!=null){
                int wWidth=ScreenUtil.getScreenWidth(RingtonesBoxApplication.getInstance());
                // A null description hides the view with GONE, so the header takes no space; a
                // later bind with text shows it again.
                if(pageItemItem.getPageItem().getDescription()!=null){
                    textView.setText(pageItemItem.getPageItem().getDescription());
                    textView.setVisibility(View.VISIBLE);
                }else{
                    textView.setText("");
                    textView.setVisibility(View.GONE);
                }
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(getForwardListenter()!=null){
                            getForwardListenter().clickPageItem(PageTopicHeaderTextViewHolder.this, PageItemForwardTypeEnum.getEnumByIndex(Integer.valueOf(pageItemItem.getPageItem().getForwardType())), pageItemItem, -1);
                        }
                    }
                });

            }
        }
    }
}
