package org.galdalin.ringtonesen.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.galdalin.ringtonesen.AppTestBase;
import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.activity.RingtonesBoxMainActivity;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J29 network change, J30 the SMS ringtone broadcast. */
public class BroadcastsTest extends AppTestBase {

    @After
    public void hostsBack() {
        server.failingHosts.clear();
    }

    /** The device's network as the system reports it, then the system's broadcast. */
    private static void network(Integer type) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleFor(100);
    }

    @Test
    public void networkChangeToastsTypeAndReloadsFailedList() throws Exception {
        RingtonesBoxMainActivity main = Robolectric.buildActivity(RingtonesBoxMainActivity.class).setup().get();
        network(null);
        assertEquals(main.getString(R.string.bad_network), ShadowToast.getTextOfLatestToast());

        server.failingHosts.add("api.ringtones.example");
        ViewPager pager = (ViewPager) main.findViewById(R.id.tab_home_content_viewpager);
        idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1);
        pager.setCurrentItem(1);
        View page = main.getCurrentFragment().getCurrentPageFragment().getView();
        System.out.println("DBG page=" + main.getCurrentFragment().getCurrentPageFragment() + " " + pager.getCurrentItem());
        idleUntil(() -> page.findViewById(R.id.fragment_loadmore_fail).getVisibility() == View.VISIBLE);

        network(ConnectivityManager.TYPE_MOBILE);
        assertEquals(main.getString(R.string.moblie_network), ShadowToast.getTextOfLatestToast());

        server.failingHosts.clear();
        network(ConnectivityManager.TYPE_WIFI);
        assertEquals(main.getString(R.string.wifi_network), ShadowToast.getTextOfLatestToast());
        idleUntil(() -> page.findViewById(R.id.fragment_loadmore_fail).getVisibility() == View.GONE);
    }
}
