/*
 * Maps each page-item forward action to a fixed integer code, with getEnumByIndex for the reverse
 * lookup. The codes fall into three groups: negative values, values in the 1000s and values in the
 * 2000s.
 */
package org.galdalin.ringtonesen.enums;

public enum PageItemForwardTypeEnum {
    PageItemForwardTypeNotFound(-1),
    PageItemForwardTypePlayRingtone(-2),
    PageItemForwardTypeSetCurrentCallRingtone(-3),
    PageItemForwardTypeSetCurrentNotificationRingtone(-4),
    PageItemForwardTypeSetCurrentAlarmRingtone(-5),
    PageItemForwardTypeToSetting(-6),
    PageItemForwardTypeToContactUs(-7),
    PageItemForwardTypeToAboutUs(-8),
    PageItemForwardTypeToReport(-9),
    PageItemForwardTypeToSetContactRingtone(-10),
    PageItemForwardTypeToSearchList(-100000),

    PageItemForwardTypeToTopics(1001),
    PageItemForwardTypeToCategories(1002),
    PageItemForwardTypeToKeyWords(1003),

    PageItemForwardTypeToTopic(2001),
    PageItemForwardTypeToCategory(2002),
    PageItemForwardTypeToList(2003),
    PageItemForwardTypeToRankList(2004);

    /**
     * The code is per-constant state. Calling setIndex on a constant changes it for every user of
     * that constant, and getEnumByIndex then matches the new value.
     */
    private int index = 0;

    private PageItemForwardTypeEnum(int pindex) {
        index = pindex;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Scans values() in order and returns the first constant whose current index equals the
     * argument, or null if none does. For example, 2003 gives PageItemForwardTypeToList and 0
     * gives null.
     */
    public static PageItemForwardTypeEnum getEnumByIndex(int index){
        for (PageItemForwardTypeEnum pageItemTypeEnum: PageItemForwardTypeEnum.values()){
            if (pageItemTypeEnum.index == index){
                return pageItemTypeEnum;
            }
        }
        return null;
    }
}
