/*
 * Turns a navigation request, made of a forward type and optionally the tapped item, into a list
 * of Page objects, each holding SuperPageItem rows that pair a PageItem with a style index. The
 * two public getPageByForwardType overloads choose a private builder by type. The item-based
 * overload also appends a screen title to the caller's StringBuffer, while the fixed menu screens
 * (setting, contact us, about us, report) need no source item. Builders read localized strings
 * through the RingtonesBoxApplication singleton and store enum values as their index turned into a
 * String. Two helpers read the media store and the contacts provider through the app's
 * ContentResolver.
 */
package org.galdalin.ringtonesen.manager;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.google.gson.internal.LinkedTreeMap;

import java.io.File;
import java.util.ArrayList;

import org.galdalin.ringtonesen.AppConfig;
import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.RingtonesBoxApplication;
import org.galdalin.ringtonesen.data.db.DBRingtonesManager;
import org.galdalin.ringtonesen.data.entity.Category;
import org.galdalin.ringtonesen.data.entity.Contact;
import org.galdalin.ringtonesen.data.entity.Keyword;
import org.galdalin.ringtonesen.data.entity.Page;
import org.galdalin.ringtonesen.data.entity.PageItem;
import org.galdalin.ringtonesen.data.entity.SuperPageItem;
import org.galdalin.ringtonesen.enums.PageItemForwardTypeEnum;
import org.galdalin.ringtonesen.enums.PageItemStyleTypeEnum;
import org.galdalin.ringtonesen.service.AWConfig;

public class PageItemForwardManager {
    /**
     * Dispatches an item-based forward type to its builder and appends the screen title to the
     * caller's buffer, so the caller gets both the pages and a title from one call. Returns null
     * when spi or its page item is null, and also for any type not listed in the switch; in those
     * cases the title is left untouched.
     */
    public static ArrayList<Page> getPageByForwardType(final PageItemForwardTypeEnum pifte, final SuperPageItem spi, int childIndex, final StringBuffer title) {
        ArrayList<Page> pages = null;

        // Checked before the switch because every branch below reads fields of the page item.
        if (spi == null || spi.getPageItem() == null) {
            return null;
        }

        PageItem pi = spi.getPageItem();
        switch (pifte) {
            case PageItemForwardTypeToList:
                pages = buildPagesForList(pi, childIndex, pifte);
                title.append(pi.getTitle());
                break;
            case PageItemForwardTypeToRankList:
                // Both branches build the same rank page; they differ only in the title, which
                // comes from the attached category when spi has one and from the page item
                // otherwise.
                if(spi.getCategory()!=null){
                    pages = buildPagesForRankList(pi, childIndex, pifte);
                    title.append(spi.getCategory().getTitle());
                }else {
                    pages = buildPagesForRankList(pi, childIndex, pifte);
                    title.append(pi.getTitle());
                }
                break;
            case PageItemForwardTypeToTopic:
                pages = buildPagesForTopic(pi,childIndex);
                title.append(pi.getTitle());
                break;
            case PageItemForwardTypeToCategory:
                // childIndex selects one of the item's categories only when it is not -1 and lies
                // below the list size. For example, with 3 categories, index 2 picks the third
                // one, while index 3 or -1 falls back to building from spi itself.
                if(pi.getCategories()!=null && pi.getCategories().size()>childIndex && childIndex != -1){
                    pages = buildPagesForCategory(pi.getCategories().get(childIndex));
                    title.append(pi.getCategories().get(childIndex).getTitle());
                }else {
                    pages = buildPagesForCategory(spi);
                    title.append(pi.getTitle());
                }
                break;
            // The three set-ringtone types share one builder, which picks the title and page name
            // from pifte itself and appends that title to the buffer.
            case PageItemForwardTypeSetCurrentCallRingtone:
            case PageItemForwardTypeSetCurrentNotificationRingtone:
            case PageItemForwardTypeSetCurrentAlarmRingtone:
                pages = buildChangeSetRingtonePages(pifte,title);
                break;
            default:
                break;
        }

        return pages;
    }

    /**
     * Builds the fixed menu screens that need no source item. Other forward types return null, and
     * none of these branches writes to title.
     */
    public static ArrayList<Page> getPageByForwardType(final PageItemForwardTypeEnum pifte, final StringBuffer title) {
        ArrayList<Page> pages = null;

        switch (pifte) {
            case PageItemForwardTypeToSetting:
                pages = buildSettingPages();
                break;
            case PageItemForwardTypeToContactUs:
                pages = buildContactUsPages();
                break;
            case PageItemForwardTypeToAboutUs:
                pages = buildAboutUsPages();
                break;
            case PageItemForwardTypeToReport:
                pages = buildReportPages();
                break;
            default:
                break;
        }

        return pages;
    }

    /**
     * Builds one search-result page named and titled after the keyword. The iw flag travels to the
     * list in the item's userInfo map under the key "iw", and preload 0 together with the
     * search-list forward type mark the page as one that loads its list.
     */
    public static ArrayList<Page> buildPagesForKeyword(final Keyword kw,final boolean iw) {
        ArrayList<Page> pages = new ArrayList<>();

        Page p = new Page();
        p.setName(kw.getName());
        p.setTitle(kw.getName());

        SuperPageItem item = new SuperPageItem();
        LinkedTreeMap<String, Object> userInfo = new LinkedTreeMap<String, Object>();
        userInfo.put("iw", iw);
        item.setUserInfo(userInfo);

        // The item carries the page's name so the two stay linked; the same pattern repeats in
        // every builder below.
        item.setPageName(p.getName());

        PageItem pi = new PageItem();
        pi.setPreload(0);
        pi.setName(kw.getName());
        pi.setForwardType(String.valueOf(PageItemForwardTypeEnum.PageItemForwardTypeToSearchList.getIndex()));
        pi.setStyle(String.valueOf(PageItemStyleTypeEnum.PageItemTypeFlowLayoutSingleList.getIndex()));

        item.setLocalStyleType(String.valueOf(PageItemStyleTypeEnum.PageItemTypeFlowLayoutSingleList.getIndex()));
        item.setPageItem(pi);

        p.getSuperPageItems().add(item);

        pages.add(p);

        return pages;
    }

    /**
     * Single page holding one report-style row. Preload 1 and the NotFound forward type mark it as
     * a local screen with nothing to fetch and no onward navigation, and the name is left empty.
     */
    private static ArrayList<Page> buildReportPages() {
        ArrayList<Page> pages = new ArrayList<>();

        Page p = new Page();
        p.setName("Report");
        p.setTitle(RingtonesBoxApplication.getInstance().getResources().getString(R.string.ringtone_info_report));

        SuperPageItem item = new SuperPageItem();
        item.setPageName(p.getName());

        PageItem pi = new PageItem();
        pi.setPreload(1);
        pi.setName("");
        pi.setForwardType(String.valueOf(PageItemForwardTypeEnum.PageItemForwardTypeNotFound.getIndex()));
        pi.setStyle(String.valueOf(PageItemStyleTypeEnum.PageItemTypeReport.getIndex()));

        item.setLocalStyleType(String.valueOf(PageItemStyleTypeEnum.PageItemTypeReport.getIndex()));
        item.setPageItem(pi);

        p.getSuperPageItems().add(item);

        pages.add(p);

        return pages;
    }

    public static String getRingtoneName(String path) {
        RingtonesBoxApplication app = RingtonesBoxApplication.getInstance();
        String name = "";
        File localfile = new File(path);

        if (path.startsWith("content://")) {
            ContentResolver cr = app.getContentResolver();
            Uri uri = Uri.parse(path);
            Cursor cursor = cr.query(uri, new String[]{MediaStore.MediaColumns.TITLE}, null, null, null);

            // An empty result leaves name as "", and only the first row's title is read when
            // several match.
            if (cursor != null && cursor.getCount() != 0) {
                int index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE);
                cursor.moveToFirst();
                name = cursor.getString(index);
            }

            // The cursor is closed whenever the query returned one, whether it had rows or not.
            if (cursor == null) {
                name = "";
            } else {
                cursor.close();
            }
        } else {
            name = localfile.getName();
        }

        return name;
    }

    /**
     * Reads every contact with its id, display name and custom ringtone, then runs one phone query
     * and one email query per contact, filtered by CONTACT_ID. The number of provider queries
     * therefore grows as 1 + 2 × contacts.
     */
    private static ArrayList<Contact> getAllContacts() {
        ArrayList<Contact> cs = new ArrayList<Contact>();
        RingtonesBoxApplication app = RingtonesBoxApplication.getInstance();

        Cursor cur = app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,null, null, null, null);

        int idIndex = 0;
        int nameIndex = 0;
        int ringtoneIndex = 0;

        // Column indexes are looked up only when rows exist; with zero rows the loop below never
        // runs, so the 0 defaults are never used.
        if (cur.getCount() > 0) {
            idIndex = cur.getColumnIndex(ContactsContract.Contacts._ID);
            nameIndex = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            ringtoneIndex = cur.getColumnIndex(ContactsContract.Contacts.CUSTOM_RINGTONE);
        }

        while (cur.moveToNext()) {
            Contact c = new Contact();

            String id = cur.getString(idIndex);
            String name = cur.getString(nameIndex);
            String ringtone = cur.getString(ringtoneIndex);

            // The _ID column is parsed as a long, so each row's id string must be numeric.
            c.setContactID(Long.valueOf(id));
            c.setName(name);
            c.setCustomRingtone(ringtone);

            // A readable ringtone name is resolved only for a non-empty ringtone value; otherwise
            // the name stays unset.
            if(ringtone!=null && !"".equalsIgnoreCase(ringtone)){
                c.setCustomRingtoneName(getRingtoneName(ringtone));
            }

            Cursor pCur = app.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id, null, null);
            if (pCur != null) {
                int phoneIndex = 0;
                if (pCur.getCount() > 0) {
                    phoneIndex = pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                }
                // Each phone row is passed to setPhone in turn, so what the contact keeps depends
                // on that setter; the email loop below works the same way.
                while (pCur.moveToNext()) {
                    String phone = pCur.getString(phoneIndex);
                    c.setPhone(phone);
                }
                pCur.close();
            }

            Cursor emailCur = app.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=" + id, null, null);
            if(emailCur!=null){
                int emailIndex = 0;
                if (emailCur.getCount() > 0) {
                    emailIndex = emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                }
                while (emailCur.moveToNext()) {
                    String email = emailCur.getString(emailIndex);
                    c.setEmail(email);
                }
                emailCur.close();
            }

            cs.add(c);
        }
        cur.close();

        return cs;
    }

    /**
     * Builds one page per history tab for the chosen set-ringtone screen. The title for that
     * screen is appended to the buffer, and every page shares one page name ("SetCall",
     * "SetMessage" or "SetAlarm"). Any other enum value leaves both the title and the page name
     * empty.
     */
    private static ArrayList<Page> buildChangeSetRingtonePages(final PageItemForwardTypeEnum pitem,final StringBuffer title){
        ArrayList<Page> pages = new ArrayList<>();

        String pageName = "";
        RingtonesBoxApplication app = RingtonesBoxApplication.getInstance();

        switch (pitem) {
            case PageItemForwardTypeSetCurrentCallRingtone:
                title.append((String)app.getResources().getText(R.string.set_call_list_title));
                pageName = "SetCall";
                break;
            case PageItemForwardTypeSetCurrentNotificationRingtone:
                title.append((String)app.getResources().getText(R.string.set_message_list_title));
                pageName = "SetMessage";
                break;
            case PageItemForwardTypeSetCurrentAlarmRingtone:
                title.append((String)app.getResources().getText(R.string.set_alarm_list_title));
                pageName = "SetAlarm";
                break;
            default:
                break;
        }

        // Tab labels, paired by array position with pageModels below.
        String[] pageTitles = {
                app.getResources().getString(R.string.title_recommand),
                app.getResources().getString(R.string.mine_like),
                app.getResources().getString(R.string.mine_share),
                app.getResources().getString(R.string.mine_download),
                app.getResources().getString(R.string.mine_listen),
                app.getResources().getString(R.string.mine_before_set_call),
                app.getResources().getString(R.string.mine_before_set_message),
                app.getResources().getString(R.string.mine_before_set_alarm)
        };

        // Names of the data source each tab lists; entry i becomes the page item name of the tab
        // titled pageTitles[i].
        String[] pageModels = {
                "auto_weekly_sync",
                DBRingtonesManager.LikeHistory,
                DBRingtonesManager.ShareHistory,
                DBRingtonesManager.DownloadHistory,
                DBRingtonesManager.ListenHistory,
                DBRingtonesManager.SetCallHistory,
                DBRingtonesManager.SetNotificationHistory,
                DBRingtonesManager.SetAlarmHistory,
                DBRingtonesManager.SetCrbtHistory
        };

        // The loop is bounded by pageTitles.length, so each tab is built from the title and model
        // at the same index.
        for(int i=0; i<pageTitles.length; i++){
            Page p = new Page();
            p.setName(pageName);
            p.setTitle(pageTitles[i]);

            SuperPageItem item = new SuperPageItem();
            item.setPageName(p.getName());

            PageItem pi = new PageItem();
            pi.setName(pageModels[i]);
            // The recommend tab sorts by "hot" and every history tab sorts by "new".
            if(pi.getName().equals("auto_weekly_sync")){
                pi.setSort("hot");
            }else {
                pi.setSort("new");
            }
            pi.setPreload(0);
            pi.setForwardType(String.valueOf(PageItemForwardTypeEnum.PageItemForwardTypeToList.getIndex()));
            pi.setStyle(String.valueOf(PageItemStyleTypeEnum.PageItemTypeFlowLayoutSingleList.getIndex()));

            item.setPageItem(pi);

            // The local style type mirrors the item's style, keeping both on the single-list
            // layout.
            item.setLocalStyleType(pi.getStyle());

            p.getSuperPageItems().add(item);

            pages.add(p);
        }

        return pages;
    }

    /**
     * Builds one Setting page whose rows follow AppConfig.settingItems in order. A placeholder
     * entry becomes a separator row, and every other entry becomes a cell with an icon and title
     * in its userInfo.
     */
    private static ArrayList<Page> buildSettingPages() {
        ArrayList<Page> pages = new ArrayList<>();

        Page p = new Page();
        p.setName("Setting");

        // Position of a cell within its section; a placeholder resets it. For example, entries
        // [placeholder, A, B, placeholder, C] give A 0, B 1, C 0.
        int i = 0;

        for (int[] entry : AppConfig.settingItems) {
            RingtonesBoxApplication app = RingtonesBoxApplication.getInstance();
            // Setting the title inside the loop writes the same string on each pass; with no
            // entries the page keeps no title.
            p.setTitle(app.getResources().getString(R.string.title_setting));

            SuperPageItem item = new SuperPageItem();
            item.setPageName(p.getName());

            PageItem pi = new PageItem();

            pi.setPreload(1);
            pi.setName("");
            pi.setForwardType(String.valueOf(PageItemForwardTypeEnum.PageItemForwardTypeNotFound.getIndex()));

            if(entry[0] == R.id.setting_placeholder){
                pi.setStyle(String.valueOf(PageItemStyleTypeEnum.PageItemTypeSectionSettingSeparatedCell.getIndex()));//setting placeholder
                item.setLocalStyleType(String.valueOf(PageItemStyleTypeEnum.PageItemTypeSectionSettingSeparatedCell.getIndex()));
                i = 0;
            }else {
                pi.setStyle(String.valueOf(PageItemStyleTypeEnum.PageItemTypeSectionSettingCell.getIndex()));
                item.setLocalStyleType(String.valueOf(PageItemStyleTypeEnum.PageItemTypeSectionSettingCell.getIndex()));
                item.setChildIndex(i);
                LinkedTreeMap<String, Object> userInfo = new LinkedTreeMap<String, Object>();
                userInfo.put("icon", String.valueOf(entry[0]));//0: icon, 1: title
                userInfo.put("title", app.getResources().getString(entry[1]));
                // The row's details are stored under "ItemInfo" in the item's existing userInfo
                // map, holding the icon resource id as a string and the resolved title.
                item.getUserInfo().put("ItemInfo", userInfo);
                i++;
            }

            item.setPageItem(pi);

            p.getSuperPageItems().add(item);
        }
        pages.add(p);

        return pages;
    }

    /**
     * Builds one ContactUs page from AppConfig.contactUsItems, in the same shape as the setting
     * page. Placeholders here become section headers titled by entry[1] and reset the child index.
     */
    private static ArrayList<Page> buildContactUsPages() {
        ArrayList<Page> pages = new ArrayList<>();

        Page p = new Page();
        p.setName("ContactUs");

        int i = 0;

        for (int[] entry : AppConfig.contactUsItems) {
            RingtonesBoxApplication app = RingtonesBoxApplication.getInstance();
            p.setTitle(app.getResources().getString(R.string.title_contact_us));

            SuperPageItem item = new SuperPageItem();
            item.setPageName(p.getName());

            PageItem pi = new PageItem();

            pi.setPreload(1);
            pi.setName("");
            pi.setForwardType(String.valueOf(PageItemForwardTypeEnum.PageItemForwardTypeNotFound.getIndex()));

            if(entry[0] == R.id.contactUs_placeholder){
                pi.setStyle(String.valueOf(PageItemStyleTypeEnum.PageItemTypeSectionCurrentRingtoneSeparated.getIndex()));
                item.setLocalStyleType(String.valueOf(PageItemStyleTypeEnum.PageItemTypeSectionCurrentRingtoneSeparated.getIndex()));
                i = 0;
                pi.setTitle(app.getString(entry[1]));
            }else {
                pi.setStyle(String.valueOf(PageItemStyleTypeEnum.PageItemTypeSectionSettingCell.getIndex()));
                item.setLocalStyleType(String.valueOf(PageItemStyleTypeEnum.PageItemTypeSectionSettingCell.getIndex()));
                item.setChildIndex(i);
                LinkedTreeMap<String, Object> userInfo = new LinkedTreeMap<String, Object>();
                // Only three-element entries get an ItemInfo map; a shorter entry still becomes a
                // cell and still advances the child index, but carries no icon or title.
                if(entry.length==3){
                    userInfo.put("icon", String.valueOf(entry[0]));//0: icon, 1: default title, 2: config key
                    // The title is looked up through AWConfig by the name held in the entry[2]
                    // string, with the entry[1] string passed alongside as the default.
                    userInfo.put("title", AWConfig.getStringByName(app.getResources().getString(entry[2]), app.getResources().getString(entry[1])));
                    item.getUserInfo().put("ItemInfo", userInfo);
                }
                i++;
            }

            item.setPageItem(pi);

            p.getSuperPageItems().add(item);
        }

        pages.add(p);

        return pages;
    }

    /**
     * Single page holding one about-us row; like the report page it is marked preload 1 with no
     * forward target.
     */
    private static ArrayList<Page> buildAboutUsPages() {
        ArrayList<Page> pages = new ArrayList<>();

        Page p = new Page();
        p.setName("AboutUs");
        RingtonesBoxApplication app = RingtonesBoxApplication.getInstance();
        p.setTitle(app.getResources().getString(R.string.title_about_us));

        SuperPageItem item = new SuperPageItem();
        item.setPageName(p.getName());

        PageItem pi = new PageItem();

        pi.setPreload(1);
        pi.setName("");
        pi.setForwardType(String.valueOf(PageItemForwardTypeEnum.PageItemForwardTypeNotFound.getIndex()));
        pi.setStyle(String.valueOf(PageItemStyleTypeEnum.PageItemTypeAboutUs.getIndex()));

        item.setLocalStyleType(String.valueOf(PageItemStyleTypeEnum.PageItemTypeAboutUs.getIndex()));
        item.setPageItem(pi);

        p.getSuperPageItems().add(item);

        pages.add(p);

        return pages;
    }

    /**
     * Builds three tabs for one category, sorted "new", "hot" and "random" in that order. Each tab
     * has its own page item copied from the category, and the same Category object is attached to
     * all three rows.
     */
    public static ArrayList<Page> buildPagesForCategory(final Category c){
        ArrayList<Page> pages = new ArrayList<>();

        for(int i=0; i<3; i++){
            Page p = new Page();

            p.setName(c.getName());
            RingtonesBoxApplication app = RingtonesBoxApplication.getInstance();
            // This title is replaced below by the tab's localized sort label; the category title
            // stays on the page item.
            p.setTitle(c.getTitle());

            SuperPageItem item = new SuperPageItem();
            item.setPageName(p.getName());

            PageItem pi = new PageItem();
            pi.setName(c.getName());
            pi.setIcon(c.getIcon());
            pi.setPreload(0);
            pi.setTitle(c.getTitle());
            pi.setForwardType(String.valueOf(PageItemForwardTypeEnum.PageItemForwardTypeToCategory.getIndex()));
            pi.setStyle(String.valueOf(PageItemStyleTypeEnum.PageItemTypeFlowLayoutSingleList.getIndex()));

            item.setLocalStyleType(String.valueOf(PageItemStyleTypeEnum.PageItemTypeFlowLayoutSingleList.getIndex()));

            if(i == 0){
                pi.setSort("new");
                p.setTitle((String)app.getResources().getText(R.string.category_new));
            }else if(i == 1){
                pi.setSort("hot");
                p.setTitle((String)app.getResources().getText(R.string.category_hot));
            }else if(i == 2){
                pi.setSort("random");
                p.setTitle((String)app.getResources().getText(R.string.category_random));
            }

            item.setPageItem(pi);
            item.setCategory(c);

            p.getSuperPageItems().add(item);
            pages.add(p);
        }

        return pages;
    }

    /**
     * Variant used when no category was picked by index. A new Category is filled from the item's
     * name, title, icon and sort, and then the same three sort tabs are built as in the public
     * overload.
     */
    private static ArrayList<Page> buildPagesForCategory(final SuperPageItem spi) {
        ArrayList<Page> pages = new ArrayList<>();

        PageItem pi = spi.getPageItem();

        Category c = new Category();
        c.setName(pi.getName());
        c.setTitle(pi.getTitle());
        c.setIcon(pi.getIcon());
        c.setSort(pi.getSort());

        for(int i=0; i<3; i++){
            Page p = new Page();
            p.setName(c.getName());
            RingtonesBoxApplication app = RingtonesBoxApplication.getInstance();
            p.setTitle(c.getTitle());

            SuperPageItem item = new SuperPageItem();
            item.setPageName(p.getName());

            PageItem p_i = new PageItem();
            p_i.setName(c.getName());
            p_i.setIcon(c.getIcon());
            p_i.setPreload(0);
            p_i.setTitle(c.getTitle());
            p_i.setForwardType(String.valueOf(PageItemForwardTypeEnum.PageItemForwardTypeToCategory.getIndex()));
            p_i.setStyle(String.valueOf(PageItemStyleTypeEnum.PageItemTypeFlowLayoutSingleList.getIndex()));

            item.setLocalStyleType(String.valueOf(PageItemStyleTypeEnum.PageItemTypeFlowLayoutSingleList.getIndex()));

            if(i == 0){
                p_i.setSort("new");
                p.setTitle((String)app.getResources().getText(R.string.category_new));
            }else if(i == 1){
                p_i.setSort("hot");
                p.setTitle((String)app.getResources().getText(R.string.category_hot));
            }else if(i == 2){
                p_i.setSort("random");
                p.setTitle((String)app.getResources().getText(R.string.category_random));
            }

            item.setPageItem(p_i);
            item.setCategory(c);

            p.getSuperPageItems().add(item);
            pages.add(p);
        }

        return pages;
    }

    /**
     * Builds one single-list page that copies the source item's name, sort, title, icon and
     * forwarding fields, and forces the single-list style whatever style the source had.
     */
    private static ArrayList<Page> buildPagesForList(final PageItem pitem, int itemIndex, final PageItemForwardTypeEnum pifte) {
        ArrayList<Page> pages = new ArrayList<>();

        Page p = new Page();
        p.setName(pitem.getName());
        p.setTitle(pitem.getTitle());

        SuperPageItem item = new SuperPageItem();
        item.setPageName(p.getName());

        PageItem pi = new PageItem();

        pi.setPreload(0);
        pi.setName(pitem.getName());
        pi.setSort(pitem.getSort());
        pi.setTitle(pitem.getTitle());
        pi.setIcon(pitem.getIcon());

        pi.setIsforward(pitem.getIsforward());
        pi.setForwardType(pitem.getForwardType());
        pi.setStyle(String.valueOf(PageItemStyleTypeEnum.PageItemTypeFlowLayoutSingleList.getIndex()));

        item.setLocalStyleType(String.valueOf(PageItemStyleTypeEnum.PageItemTypeFlowLayoutSingleList.getIndex()));

        item.setPageItem(pi);

        p.getSuperPageItems().add(item);

        pages.add(p);

        return pages;
    }

    /**
     * Builds one rank-list page. The list's name, sort, title and icon come from the indexed
     * category when the index is valid, and from the source item otherwise, while the forwarding
     * fields always come from the source item.
     */
    private static ArrayList<Page> buildPagesForRankList(final PageItem pitem, int itemIndex, final PageItemForwardTypeEnum pifte) {
        ArrayList<Page> pages = new ArrayList<>();

        Page p = new Page();
        p.setName(pitem.getName());
        p.setTitle(pitem.getTitle());

        SuperPageItem item = new SuperPageItem();
        item.setPageName(p.getName());

        PageItem pi = new PageItem();

        pi.setPreload(0);
        // For example, with 2 categories, itemIndex 1 uses the second category, and itemIndex -1
        // or 2 uses the source item's own fields.
        if(itemIndex==-1||pitem.getCategories()==null||pitem.getCategories().size()<=itemIndex){
            pi.setName(pitem.getName());
            pi.setSort(pitem.getSort());
            pi.setTitle(pitem.getTitle());
            pi.setIcon(pitem.getIcon());
        }else {
            Category category = pitem.getCategories().get(itemIndex);
            pi.setName(category.getName());
            pi.setSort(category.getSort());
            pi.setTitle(category.getTitle());
            pi.setIcon(category.getIcon());
        }

        pi.setIsforward(pitem.getIsforward());
        pi.setForwardType(pitem.getForwardType());
        pi.setStyle(String.valueOf(PageItemStyleTypeEnum.PageItemTypeFlowLayoutRankList.getIndex()));

        item.setLocalStyleType(String.valueOf(PageItemStyleTypeEnum.PageItemTypeFlowLayoutRankList.getIndex()));

        item.setPageItem(pi);

        p.getSuperPageItems().add(item);

        pages.add(p);

        return pages;
    }

    /**
     * Builds one topic page with three stacked rows in order: a header image, a description block
     * and the ringtone list. The category selected by itemIndex, or null when the index is -1 or
     * out of range, is attached to all three rows.
     */
    public static ArrayList<Page> buildPagesForTopic(final PageItem pi,final int itemIndex){
        ArrayList<Page> pages = new ArrayList<>();

        Page p = new Page();
        p.setName(pi.getName());
        p.setTitle(pi.getTitle());

        Category category = null;
        if(itemIndex!=-1 && pi.getCategories()!=null && pi.getCategories().size()>itemIndex){
            category = pi.getCategories().get(itemIndex);
        }

        SuperPageItem imageSpi = new SuperPageItem();
        imageSpi.setPageName(p.getName());

        imageSpi.setCategory(category);

        PageItem imagePi = new PageItem();
        imagePi.setCategories(pi.getCategories());
        // The two header rows are marked preload 1 with the NotFound forward type, so they show
        // local data only; the list row below uses preload 0.
        imagePi.setPreload(1);
        imagePi.setIcon(pi.getIcon());
        imagePi.setForwardType(String.valueOf(PageItemForwardTypeEnum.PageItemForwardTypeNotFound.getIndex()));
        imagePi.setStyle(String.valueOf(PageItemStyleTypeEnum.PageItemTypeSectionTopicHeaderImage.getIndex()));
        imageSpi.setLocalStyleType(String.valueOf(PageItemStyleTypeEnum.PageItemTypeSectionTopicHeaderImage.getIndex()));

        imageSpi.setPageItem(imagePi);
        p.getSuperPageItems().add(imageSpi);

        SuperPageItem textSpi = new SuperPageItem();
        textSpi.setPageName(p.getName());

        textSpi.setCategory(category);

        PageItem textPi = new PageItem();
        textPi.setCategories(pi.getCategories());
        textPi.setPreload(1);
        textPi.setForwardType(String.valueOf(PageItemForwardTypeEnum.PageItemForwardTypeNotFound.getIndex()));
        textPi.setStyle(String.valueOf(PageItemStyleTypeEnum.PageItemTypeSectionTopicHeaderDes.getIndex()));
        textSpi.setLocalStyleType(String.valueOf(PageItemStyleTypeEnum.PageItemTypeSectionTopicHeaderDes.getIndex()));
        // The description prefers the selected category's own text and falls back to the topic's
        // when no category is selected or its description is null.
        if(category!=null && category.getDescription()!=null){
            textPi.setDescription(category.getDescription());
        }else {
            textPi.setDescription(pi.getDescription());
        }
        textSpi.setPageItem(textPi);
        p.getSuperPageItems().add(textSpi);

        SuperPageItem listSpi = new SuperPageItem();
        listSpi.setPageName(p.getName());

        listSpi.setCategory(category);

        PageItem listPi = new PageItem();
        listPi.setCategories(pi.getCategories());
        listPi.setPreload(0);
        listPi.setName(pi.getName());
        listPi.setSort(pi.getSort());
        listPi.setTitle(pi.getTitle());
        listPi.setIcon(pi.getIcon());

        listPi.setIsforward(pi.getIsforward());
        listPi.setForwardType(pi.getForwardType());
        listPi.setStyle(String.valueOf(PageItemStyleTypeEnum.PageItemTypeFlowLayoutSingleList.getIndex()));

        listSpi.setLocalStyleType(String.valueOf(PageItemStyleTypeEnum.PageItemTypeFlowLayoutSingleList.getIndex()));

        // These assignments replace the name, sort, title and icon copied above, so the list shows
        // the selected category's ringtones when one exists.
        if(category!=null){
            listPi.setName(category.getName());
            listPi.setSort(category.getSort());
            listPi.setTitle(category.getTitle());
            listPi.setIcon(category.getIcon());
        }else {
            listPi.setName(pi.getName());
            listPi.setSort(pi.getSort());
            listPi.setTitle(pi.getTitle());
            listPi.setIcon(pi.getIcon());
        }

        listSpi.setPageItem(listPi);
        p.getSuperPageItems().add(listSpi);

        pages.add(p);

        return pages;
    }

    /**
     * Reports whether the numeric string maps to a known forward-type enum. Integer.valueOf throws
     * NumberFormatException for a null or non-numeric string instead of returning false.
     */
    public static Boolean isSupportForwardType(String type){
        if(PageItemForwardTypeEnum.getEnumByIndex(Integer.valueOf(type))!=null){
            return true;
        }
        return false;
    }
}
