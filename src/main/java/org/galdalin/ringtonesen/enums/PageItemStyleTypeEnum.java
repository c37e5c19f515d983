/*
 * Maps each page-item style to an integer code, with getEnumByIndex for the reverse lookup.
 * PageItemBuildManager stores these codes in items as decimal strings, so a stored style string
 * corresponds to one of these values.
 */
package org.galdalin.ringtonesen.enums;

public enum PageItemStyleTypeEnum {

    PageItemTypeNotFound(-1),
    PageItemTypeSectionHeader(-2),
    PageItemTypeSectionSeparated(-3),
    PageItemTypeSectionLoadMoreFooter(-4),

    PageItemTypeSectionTopicHeaderTextAndImage(-5),
    PageItemTypeSectionTopicHeaderImage(-6),
    PageItemTypeSectionTopicHeaderDes(-7),
    PageItemTypeSectionTopicFooter(-8),

    PageItemTypeSectionCurrentRingtone(-9),
    PageItemTypeSectionFullPlayerTitle(-10),
    PageItemTypeSectionFullPlayerTags(-11),
    PageItemTypeSectionFullPlayerToolbar(-12),

    PageItemTypeSectionSettingCell(-13),
    PageItemTypeSectionSettingSeparatedCell(-14),

    PageItemTypeClearHistoryDialog(-15),
    PageItemTypeSectionCurrentRingtoneSeparated(-16),

    PageItemTypeAboutUs(-17),
    /**
     * No constant uses -18, so getEnumByIndex(-18) returns null.
     */
    PageItemTypeReport(-19),
    PageItemTypeContact(-20),

    /**
     * The positive codes form two blocks, 1002 to 1008 and 2001 to 2005; 1001 is not used here.
     */
    PageItemTypeFlowLayoutCycleScroll(1002),
    PageItemTypeFlowLayoutFourRound(1003),
    PageItemTypeFlowLayoutDoubleRectangle(1004),
    PageItemTypeFlowLayoutFourRectangle(1005),
    PageItemTypeFlowLayoutDoubleRound(1006),
    PageItemTypeFlowLayoutThreeOneLine(1007),
    PageItemTypeFlowLayoutRankCategorys(1008),

    PageItemTypeFlowLayoutSingleList(2001),
    PageItemTypeComplexLayoutCoverList(2002),
    PageItemTypeFlowLayoutRankList(2003),
    PageItemTypeFlowLayoutTopics(2004),
    PageItemTypeFlowLayoutWebView(2005);


    /**
     * Mutable through setIndex, and the new value is shared by every user of the constant.
     */
    private int index = 0;

    private PageItemStyleTypeEnum(int pindex) {
        index = pindex;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Scans values() in order and returns the first constant with a matching current index, or
     * null. For example, -10 gives PageItemTypeSectionFullPlayerTitle.
     */
    public static PageItemStyleTypeEnum getEnumByIndex(int index){
        for (PageItemStyleTypeEnum pageItemTypeEnum: PageItemStyleTypeEnum.values()){
            if (pageItemTypeEnum.index == index){
                return pageItemTypeEnum;
            }
        }
        return null;
    }
}
