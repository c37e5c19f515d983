package org.galdalin.ringtonesen.enums;

/**
 * The main screen's tabs. The ordinal is the tab index, so the order must match the tab bar.
 */
public enum FragmentTypeEnum {
    FragmentTypeEnumSearch,
    FragmentTypeEnumCategories,
    FragmentTypeEnumHome,
    FragmentTypeEnumEssence,
    FragmentTypeEnumMine,
}
