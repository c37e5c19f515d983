/*
 * Base for the app's screens. It caches the application object in onCreate and opens and closes a
 * Flurry session in onStart and onStop. While the screen is resumed, it keeps the application's
 * current-activity field pointing at itself. Subclasses also get helpers to open the full-screen
 * player and to finish.
 */
package org.galdalin.ringtonesen.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.RingtonesBoxApplication;
import org.galdalin.ringtonesen.manager.FlurryManager;
import org.galdalin.ringtonesen.utils.AWUtils;

public abstract class BaseActivity extends FragmentActivity {
	protected RingtonesBoxApplication application;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.application = (RingtonesBoxApplication) getApplicationContext();
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        FlurryManager.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryManager.onEndSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        application.setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so the application never keeps pointing at a screen that
        // is no longer in front.
        clearReferences();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        clearReferences();
        super.onDestroy();
    }
 
    private void clearReferences() {
        Activity currActivity = application.getCurrentActivity();
        // Compares against this so that only the screen that registered itself unregisters. For
        // example, if screen A is destroyed after screen B has resumed, B stays recorded.
        if (currActivity != null && currActivity.equals(this))
            application.setCurrentActivity(null);
    }
    
    protected void toFullPlayActivity(){
    	// Opens the full player only when a ringtone has already been played; otherwise it shows a
    	// short toast instead.
    	if(AWUtils.hasPlayRingtone()){
    		Intent playerIntent = new Intent();
    		playerIntent.setClass(this, RingtoneFullPlayerActivity.class);
    		startActivity(playerIntent);
    	}
    	else{
    		Toast.makeText(this, R.string.not_play_ringtone, Toast.LENGTH_SHORT).show();
    	}
    }   
    
    protected void finishActivity(){
    	finish();
    }
}
