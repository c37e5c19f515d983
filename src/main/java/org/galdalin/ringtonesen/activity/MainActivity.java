/*
 * Entry screen that forwards at once to another activity and finishes. It goes to the main screen
 * when the config value "rt_open_gdt_launch" is 1, which is also its default, and to the animated
 * launch screen for any other value. While it shows, it consumes the Back and Home keys.
 */
package org.galdalin.ringtonesen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.service.AWConfig;

public class MainActivity extends BaseActivity{
    Intent intentMain;
    private ViewGroup container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        container = (ViewGroup) this.findViewById(R.id.splash_container);
        intentMain = new Intent();
        intentMain.setClass(MainActivity.this, RingtonesBoxMainActivity.class);

        int gdt_launch_flag = AWConfig.getIntByName("rt_open_gdt_launch", 1);
        if (gdt_launch_flag == 1) {
            startActivity(intentMain);
            finish();
        }else{
            launch();
        }
    }

    private void launch() {
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, LaunchAnimationActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks the key as handled, so Back cannot close this screen before it
        // forwards.
        if (keyCode ==KeyEvent.KEYCODE_BACK ||keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
