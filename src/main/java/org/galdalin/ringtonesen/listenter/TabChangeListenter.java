/*
 * Callback carrying the index of the newly selected tab.
 */
package org.galdalin.ringtonesen.listenter;

public interface TabChangeListenter {
    public void didTabChange(int newIndex);
}
