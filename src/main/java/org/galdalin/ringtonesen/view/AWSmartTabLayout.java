/*
 * A SmartTabLayout whose default tab views use the platform's default typeface rather than the
 * typeface the library would apply.
 */
package org.galdalin.ringtonesen.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class AWSmartTabLayout extends SmartTabLayout {
    public AWSmartTabLayout(Context context) {
        super(context);
    }

    public AWSmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AWSmartTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * Keeps the library-built TextView and resets only its typeface, so every other style the
     * library set on the tab stays in place.
     */
    @Override
    protected TextView createDefaultTabView(CharSequence title) {
        TextView textView = super.createDefaultTabView(title);
        textView.setTypeface(Typeface.DEFAULT);
        return textView;
    }
}
