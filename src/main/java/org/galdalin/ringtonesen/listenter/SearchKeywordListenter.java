/*
 * Callback for a click on a search keyword, with the keyword's position in the page.
 */
package org.galdalin.ringtonesen.listenter;

import org.galdalin.ringtonesen.data.entity.Keyword;

public interface SearchKeywordListenter {
    public void clickKeyword(Keyword keyword, int indexInPage);
}
