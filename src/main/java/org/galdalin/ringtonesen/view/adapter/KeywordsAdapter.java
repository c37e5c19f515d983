/*
 * Feeds a grid of search keywords. getView inflates grid_item_keywords only when no recycled view
 * is offered, keeps a KeywordViewHolder in the view's tag, and binds the keyword's name and icon
 * together with a click handler. The click handler reports the keyword and its position to the
 * SearchKeywordListenter given to the constructor. setKeywords only swaps the list, so the caller
 * has to call notifyDataSetChanged for the grid to redraw.
 */
package org.galdalin.ringtonesen.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.RingtonesBoxApplication;
import org.galdalin.ringtonesen.data.entity.Keyword;
import org.galdalin.ringtonesen.listenter.SearchKeywordListenter;

public class KeywordsAdapter extends BaseAdapter {
    @Override
    public int getCount() {
        return keywords.size();
    }

    private ArrayList<Keyword> keywords = new ArrayList<Keyword>();

    public ArrayList<Keyword> getKeywords() {
        return keywords;
    }

    public void setKeywords(ArrayList<Keyword> keywords) {
        this.keywords = keywords;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Keyword; a caller that wants the item has to index
        // getKeywords().
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        KeywordViewHolder holder = null;
        if (convertView == null) {
            // Inflates with the application context and no parent, so the layout params on the XML
            // root are not resolved against the grid.
            convertView = ViewGroup.inflate(RingtonesBoxApplication.getInstance(), R.layout.grid_item_keywords, null);
            holder = new KeywordViewHolder(convertView);
            // The listener is copied into the holder only when the view is first created, and
            // recycled views keep the listener they received at that time.
            holder.listenter = listenter;
            convertView.setTag(holder);
        } else {
            holder = (KeywordViewHolder) convertView.getTag();
        }

        // Binding runs on every call because a recycled view still shows the keyword from its
        // previous position.
        holder.updateData(keywords.get(position), position);
        return convertView;
    }

    /**
     * May be null, in which case keyword clicks do nothing.
     */
    private SearchKeywordListenter listenter;

    public KeywordsAdapter(SearchKeywordListenter listenter) {
        this.listenter = listenter;
    }

    public static class KeywordViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView imageView;
        TextView textView;
        View contentView;
        SearchKeywordListenter listenter;

        KeywordViewHolder(View contentView) {
            super(contentView);
            this.contentView = contentView;
            imageView = (SimpleDraweeView) contentView.findViewById(R.id.grid_item_image);
            textView = (TextView) contentView.findViewById(R.id.grid_item_title);
        }

        public void updateData(final Keyword keyword, final int position) {
            textView.setText(keyword.getName());
            imageView.setImageURI(keyword.getIcon());
            // A new click listener is set on each bind, so the keyword and position it captures
            // always match the row being shown.
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listenter != null) {
                        listenter.clickKeyword(keyword, position);
                    }
                }
            });
        }
    }
}
