/*
 * Callback for a click on a page item, carrying the holder, the forward action, the item and the
 * item's position in its page.
 */
package org.galdalin.ringtonesen.listenter;

import org.galdalin.ringtonesen.data.entity.SuperPageItem;
import org.galdalin.ringtonesen.enums.PageItemForwardTypeEnum;
import org.galdalin.ringtonesen.view.adapter.BasePageStyleViewHolder;

public interface PageItemForwardListenter {

    public void clickPageItem(final BasePageStyleViewHolder holder, PageItemForwardTypeEnum pageItemForwardTypeEnum, SuperPageItem superPageItem, int indexInPage);
}
