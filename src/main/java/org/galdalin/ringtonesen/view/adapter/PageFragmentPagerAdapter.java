/*
 * Abstract fragment pager adapter whose constructor only hands the given fragment manager to
 * FragmentPagerAdapter; subclasses supply the pages.
 */
package org.galdalin.ringtonesen.view.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public abstract class PageFragmentPagerAdapter extends FragmentPagerAdapter {
    public PageFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
