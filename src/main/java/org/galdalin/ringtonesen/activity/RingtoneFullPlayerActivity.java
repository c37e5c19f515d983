/*
 * Full-screen ringtone player that only loads its layout and keeps a reference to the player
 * fragment declared in it.
 */
package org.galdalin.ringtonesen.activity;

import android.content.Intent;
import android.os.Bundle;

import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.view.fragment.RingtoneFullPlayerPagesFragment;

public class RingtoneFullPlayerActivity extends BasePagesActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ringtone_fullplayer);
        pagesFragment = (RingtoneFullPlayerPagesFragment) getSupportFragmentManager().findFragmentById(R.id.ringtone_fullplayer_pages_fragment);
    }

    /**
     * Only calls super, which does not replace getIntent(), so the activity keeps reporting the
     * intent it was first started with.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

}
