package org.galdalin.ringtonesen.activity;

import android.support.v4.view.ViewPager;

import org.galdalin.ringtonesen.AppTestBase;
import org.galdalin.ringtonesen.R;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void launcherOpensMainScreenWithHomePagesFromServer() throws Exception {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(launcher.isFinishing());
        RingtonesBoxMainActivity main = startNext(launcher, RingtonesBoxMainActivity.class);
        idleUntil(() -> !server.received().isEmpty());
        ViewPager pager = (ViewPager) main.findViewById(R.id.tab_home_content_viewpager);
        System.out.println("pages: " + pager.getAdapter().getCount() + " " + pager.getAdapter().getPageTitle(0));
        System.out.println(server.received());
    }
}
