package org.galdalin.ringtonesen.enums;

/**
 * Which categories /v2/categories returns. The index is sent as its isvisible parameter.
 */
public enum CategoriesTypeEnum {
    CategoriesTypeEnumInvisible(0),
    CategoriesTypeEnumVisible(1);

    private int index = 0;

    private CategoriesTypeEnum(int pindex) {
        index = pindex;
    }

    public int getIndex() {
        return index;
    }
}
