/*
 * Builds the page list for the full player view of a ringtone. The first page always has three
 * items, for the title, tags and toolbar styles, and each item holds the ringtone. A second page
 * is added only when a SuperPageItem is stored under RKSuperPageItemForFullPlayer in the
 * application's runtimeStorage.
 */
package org.galdalin.ringtonesen.manager;

import java.util.ArrayList;

import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.RingtonesBoxApplication;
import org.galdalin.ringtonesen.data.entity.Page;
import org.galdalin.ringtonesen.data.entity.PageItem;
import org.galdalin.ringtonesen.data.entity.Ringtone;
import org.galdalin.ringtonesen.data.entity.SuperPageItem;
import org.galdalin.ringtonesen.enums.PageItemStyleTypeEnum;

public class PageItemBuildManager {

    public static ArrayList<Page> buildRingtonePages(Ringtone ringtone) {
        ArrayList<Page> pages = new ArrayList<>();
        // Array order sets the order of the three items on the first page.
        int[] pageItemArr = new int[]{
                PageItemStyleTypeEnum.PageItemTypeSectionFullPlayerTitle.getIndex(),
                PageItemStyleTypeEnum.PageItemTypeSectionFullPlayerTags.getIndex(),
                PageItemStyleTypeEnum.PageItemTypeSectionFullPlayerToolbar.getIndex()};
        RingtonesBoxApplication ringtonesBoxApplication = RingtonesBoxApplication.getInstance();
        Page page = new Page();
        page.setName("FullPlayPageInfo");
        page.setTitle((String) ringtonesBoxApplication.getResources().getText(R.string.ringtone_info));
        for (int pageItemIndex : pageItemArr) {
            SuperPageItem superPageItem = new SuperPageItem();
            superPageItem.setPageName(page.getName());
            PageItem pageItem = new PageItem();
            pageItem.setPreload(1);
            // The style is the code as a decimal string, so the title item gets "-10". It is also
            // copied into localStyleType.
            pageItem.setStyle(String.valueOf(pageItemIndex));
            superPageItem.setRingtone(ringtone);
            superPageItem.setPageItem(pageItem);
            superPageItem.setLocalStyleType(pageItem.getStyle());
            page.getSuperPageItems().add(superPageItem);
        }
        pages.add(page);

        // A stored value that is not a SuperPageItem throws ClassCastException here; a missing
        // value leaves a single page.
        SuperPageItem storedItem = (SuperPageItem) RingtonesBoxApplication.runtimeStorage.get("RKSuperPageItemForFullPlayer");
        if (storedItem != null) {
            String pagename = storedItem.getPageName();
            page = new Page();
            page.setName(pagename);
            page.setTitle((String) ringtonesBoxApplication.getResources().getText(R.string.ringtone_list));
            // The second page reuses the stored item object and takes its page name.
            page.getSuperPageItems().add(storedItem);
            pages.add(page);
        }
        return pages;
    }
}
