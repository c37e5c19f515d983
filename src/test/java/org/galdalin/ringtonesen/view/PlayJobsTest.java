package org.galdalin.ringtonesen.view;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageButton;

import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.data.db.DBRingtonesManager;
import org.galdalin.ringtonesen.data.entity.Ringtone;
import org.galdalin.ringtonesen.manager.RingtonePlayerManager;
import org.galdalin.ringtonesen.view.adapter.PageStyleRingtoneViewHolder.RingtoneViewHolder;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PlayJobsTest extends PlayerTestBase {

    @Test
    public void tappingARowPlaysItWithProgressThenPausesAndResumes() throws Exception {
        startApp();
        int position = ringtonePosition(0);
        RingtoneViewHolder row = play(position);
        Ringtone ringtone = RingtonePlayerToolbar.getRingtonePlayerToolbar().getRingtone();
        ImageButton nowPlaying = (ImageButton) main.getCurrentFragment().getView().findViewById(R.id.nav_fullplayer);

        assertEquals(R.drawable.icon_pause, drawableOf(row.getStateImageView()));
        assertTrue(row.getProgressView().getProgress() > 0);
        assertTrue(nowPlaying.getDrawable() instanceof AnimationDrawable);
        assertTrue(DBRingtonesManager.getDBRingtonesManager().isExist(DBRingtonesManager.ListenHistory, ringtone));
        assertTrue(server.received().toString().contains("/apiv1/listen?ringtoneid=" + ringtone.getFullname()));

        row.getContentView().performClick();
        idleFor(10);
        assertTrue(RingtonePlayerManager.getRingtonePlayerManager().isPause());
        assertEquals(R.drawable.icon_play, drawableOf(row.getStateImageView()));
        assertEquals(R.drawable.playing_anim_1, drawableOf(nowPlaying));

        row.getContentView().performClick();
        idleFor(10);
        assertEquals(R.drawable.icon_pause, drawableOf(row.getStateImageView()));
        assertTrue(nowPlaying.getDrawable() instanceof AnimationDrawable);
    }
}
