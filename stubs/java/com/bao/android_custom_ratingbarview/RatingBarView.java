/*
 * Stand-in for the android_custom_ratingbarview library, which no registry serves: the app only
 * finds this view in a layout, so a plain view is enough.
 */
package com.bao.android_custom_ratingbarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class RatingBarView extends View {

    public RatingBarView(Context context) {
        super(context);
    }

    public RatingBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
