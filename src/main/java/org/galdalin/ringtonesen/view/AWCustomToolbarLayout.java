/*
 * A LinearLayout that only carries a GestureDetector through a getter and a setter. The layout
 * itself never passes touch events to the detector, so any gesture handling depends on the code
 * that sets the detector and reads it back.
 */
package org.galdalin.ringtonesen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.widget.LinearLayout;

public class AWCustomToolbarLayout extends LinearLayout {
    /**
     * Null until setGestureDetector is called.
     */
    private GestureDetector gestureDetector;

    public GestureDetector getGestureDetector() {
        return gestureDetector;
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    public AWCustomToolbarLayout(Context context) {
        super(context);
    }

    public AWCustomToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AWCustomToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
