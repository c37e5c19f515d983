/*
 * Splash screen that plays the launch animation on the logo and, when the animation ends, starts
 * RingtonesBoxMainActivity and closes itself.
 */
package org.galdalin.ringtonesen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import org.galdalin.ringtonesen.R;

public class LaunchAnimationActivity extends BaseActivity {

    // The image view that play animation
    private ImageView launchImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_animation);
        launchImageView = (ImageView) findViewById(R.id.main_launch_image);

        // Called after setContentView and the lookup above, because the animation needs the image
        // view.
        launchAnimation();
    }

    /**
     * Run the animation of launch logo image
     */
    private void launchAnimation() {

        // Load the animation object from outer xml and set it to the image view
        Animation animation= AnimationUtils.loadAnimation(this,R.anim.launch_animation);

        // Keeps the logo at its last animated frame until the next screen appears, instead of
        // letting it snap back to its layout position.
        animation.setFillAfter(true);
        animation.setFillBefore(false);
        launchImageView.startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                launch();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

        });
    }

    /**
     * Launch the main activity.
     */
    private void launch() {

        Intent intent = new Intent();
        intent.setClass(LaunchAnimationActivity.this, RingtonesBoxMainActivity.class);
        startActivity(intent);
        // Finishing takes the splash off the back stack, so Back from the main screen does not
        // return to it.
        finish();
    }

}
