/*
 * Base class for the page-item RecyclerView holders. It keeps the inflated root in contentView and
 * holds a forward listener that is set after construction, and each subclass fills its row in
 * updateData from a SuperPageItem and its position.
 */
package org.galdalin.ringtonesen.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.galdalin.ringtonesen.data.entity.SuperPageItem;
import org.galdalin.ringtonesen.listenter.PageItemForwardListenter;

public  abstract  class  BasePageStyleViewHolder extends RecyclerView.ViewHolder {
    public View contentView;

    /**
     * PageItemRecyclerViewAdapter sets this right after it creates the holder, so it is null only
     * while the constructor runs.
     */
    private PageItemForwardListenter forwardListenter;

    public PageItemForwardListenter getForwardListenter() {
        return forwardListenter;
    }

    public void setForwardListenter(PageItemForwardListenter forwardListenter) {
        this.forwardListenter = forwardListenter;
    }

    public BasePageStyleViewHolder(View view) {
        super(view);
        this.contentView = view;
    }

    public abstract  void updateData(SuperPageItem pageItem, int position);
}
