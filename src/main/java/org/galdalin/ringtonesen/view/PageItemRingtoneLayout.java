/*
 * A RelativeLayout that adds no behaviour; its three standard constructors let it be created from
 * code or inflated from XML layouts.
 */
package org.galdalin.ringtonesen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PageItemRingtoneLayout extends RelativeLayout {
    public PageItemRingtoneLayout(Context context) {
        super(context);
    }

    public PageItemRingtoneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageItemRingtoneLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
