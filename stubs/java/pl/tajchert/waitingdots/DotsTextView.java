/*
 * Stand-in for the WaitingDots library, which no registry serves: a TextView whose three dots
 * appear one after another, over and over, while it plays.
 */
package pl.tajchert.waitingdots;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class DotsTextView extends TextView {

    private static final long STEP_MILLIS = 300;

    private boolean playing;
    private boolean hidden;
    private int dots;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            dots = (dots + 1) % 4;
            showDots();
            postDelayed(this, STEP_MILLIS);
        }
    };

    public DotsTextView(Context context) {
        super(context);
    }

    public DotsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        if (!playing) {
            playing = true;
            postDelayed(step, STEP_MILLIS);
        }
    }

    public void stop() {
        playing = false;
        removeCallbacks(step);
    }

    public void show() {
        hidden = false;
        showDots();
    }

    public void hide() {
        hidden = true;
        showDots();
    }

    public boolean isPlaying() {
        return playing;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (playing) {
            removeCallbacks(step);
            postDelayed(step, STEP_MILLIS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }

    private void showDots() {
        // Shows zero to three dots as plain text, one more per 300 ms step; the WaitingDots
        // library instead keeps three dots and animates them jumping.
        setText(hidden ? "" : "...".substring(0, dots));
    }
}
