/*
 * A ViewPager that adds no behaviour, only the two constructors needed for code and for XML
 * inflation.
 */
package org.galdalin.ringtonesen.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class AWCustomViewPager extends ViewPager {
    public AWCustomViewPager(Context context) {
        super(context);
    }

    public AWCustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
