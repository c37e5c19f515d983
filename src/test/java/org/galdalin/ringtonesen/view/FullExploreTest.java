package org.galdalin.ringtonesen.view;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.activity.RingtoneFullPlayerActivity;
import org.galdalin.ringtonesen.view.fragment.BasePageFragment;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FullExploreTest extends PlayerTestBase {

    @Test
    public void explore() throws Exception {
        startApp();
        main.getCurrentFragment().getView().findViewById(R.id.nav_fullplayer).performClick();
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        int position = ringtonePosition(0);
        play(position);
        System.out.println("playing " + RingtonePlayerToolbar.getRingtonePlayerToolbar().getRingtone().getName() + " at " + position);
        main.getCurrentFragment().getView().findViewById(R.id.nav_fullplayer).performClick();
        RingtoneFullPlayerActivity full = startNext(main, RingtoneFullPlayerActivity.class);
        idleFor(100);
        ViewPager pager = (ViewPager) full.findViewById(R.id.fragment_fullplayer_viewpager);
        System.out.println("pages " + pager.getAdapter().getCount() + " " + pager.getAdapter().getPageTitle(0) + " " + pager.getAdapter().getPageTitle(1));
        for (int i = 0; i < 40; i++) { idleFor(100); Thread.sleep(20); }
        dump(full.getWindow().getDecorView());
        org.robolectric.shadows.ShadowLog.stream = System.out;
        com.facebook.common.logging.FLog.setMinimumLoggingLevel(2);
        String icon = RingtonePlayerToolbar.getRingtonePlayerToolbar().getRingtone().getIcon();
        System.out.println("icon " + icon);
        com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> ds =
            com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().fetchDecodedImage(com.facebook.imagepipeline.request.ImageRequest.fromUri(icon), null);
        for (int i = 0; i < 100 && !ds.isFinished(); i++) { idleFor(10); Thread.sleep(50); }
        System.out.println("ds finished " + ds.isFinished() + " failed " + ds.hasFailed() + " result " + ds.getResult());
        if (ds.getFailureCause() != null) ds.getFailureCause().printStackTrace(System.out);
        try { idleUntil(() -> ((android.widget.ImageView) full.findViewById(R.id.fragment_fullplayer_blur_bg2)).getDrawable() != null); } catch (Throwable t) { System.out.println("blur timeout"); }
        System.out.println("blur " + ((android.widget.ImageView) full.findViewById(R.id.fragment_fullplayer_blur_bg2)).getDrawable());
        click(full, R.id.fragment_fullplayer_playandpause);
        System.out.println("pause? " + org.galdalin.ringtonesen.manager.RingtonePlayerManager.getRingtonePlayerManager().isPause());
        click(full, R.id.fragment_fullplayer_playandpause);
        System.out.println("pause? " + org.galdalin.ringtonesen.manager.RingtonePlayerManager.getRingtonePlayerManager().isPause());
        click(full, R.id.fragment_fullplayer_next);
        for (int i = 0; i < 40; i++) { idleFor(100); Thread.sleep(20); }
        System.out.println("after next " + RingtonePlayerToolbar.getRingtonePlayerToolbar().getRingtone().getName() + " pos " + RingtonePlayerToolbar.getRingtonePlayerToolbar().currentPosition);
        click(full, R.id.fragment_fullplayer_previous);
        for (int i = 0; i < 40; i++) { idleFor(100); Thread.sleep(20); }
        System.out.println("after prev " + RingtonePlayerToolbar.getRingtonePlayerToolbar().getRingtone().getName() + " pos " + RingtonePlayerToolbar.getRingtonePlayerToolbar().currentPosition);
        click(full, R.id.fragment_fullplayer_cycle);
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        System.out.println(server.received());
    }

    void dump(android.view.View v) {
        if (v instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) v;
            System.out.println("rv items " + rv.getAdapter().getItemCount() + " children " + rv.getChildCount());
        }
        if (v instanceof android.widget.TextView) System.out.println("text " + ((android.widget.TextView) v).getText());
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i));
    }
}
