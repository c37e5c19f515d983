package org.galdalin.ringtonesen.view;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.galdalin.ringtonesen.AppTestBase;
import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.activity.MainActivity;
import org.galdalin.ringtonesen.activity.RingtonesBoxMainActivity;
import org.galdalin.ringtonesen.manager.RingtonePlayerManager;
import org.galdalin.ringtonesen.view.adapter.PageStyleRingtoneViewHolder;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PlayExploreTest extends AppTestBase {

    @Test
    public void explore() throws Exception {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        RingtonesBoxMainActivity main = startNext(launcher, RingtonesBoxMainActivity.class);
        ViewPager pager = (ViewPager) main.findViewById(R.id.tab_home_content_viewpager);
        idleUntil(() -> findRow(pager) != null);
        PageStyleRingtoneViewHolder.RingtoneViewHolder row = findRow(pager);
        System.out.println("row " + row.getAdapterPosition());
        row.getContentView().performClick();
        idleUntil(() -> !RingtonePlayerManager.getRingtonePlayerManager().isStop() || true);
        for (int i = 0; i < 100; i++) { idleFor(100); Thread.sleep(20); }
        System.out.println("stop " + RingtonePlayerManager.getRingtonePlayerManager().isStop() + " pause " + RingtonePlayerManager.getRingtonePlayerManager().isPause()
            + " dl " + RingtonePlayerManager.getRingtonePlayerManager().isDownloadFinished() + " " + RingtonePlayerManager.getRingtonePlayerManager().getCachePath());
        System.out.println(server.received());
    }

    static PageStyleRingtoneViewHolder.RingtoneViewHolder findRow(View root) {
        if (root instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) root;
            for (int i = 0; i < rv.getChildCount(); i++) {
                RecyclerView.ViewHolder vh = rv.getChildViewHolder(rv.getChildAt(i));
                if (vh instanceof PageStyleRingtoneViewHolder.RingtoneViewHolder) return (PageStyleRingtoneViewHolder.RingtoneViewHolder) vh;
            }
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                PageStyleRingtoneViewHolder.RingtoneViewHolder r = findRow(g.getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }
}
