/*
 * Compares the current network type with the last one seen and shows a toast when it changes. It
 * then reloads the visible ringtone list page of whichever main or pages activity is in front.
 */
package org.galdalin.ringtonesen.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.RingtonesBoxApplication;
import org.galdalin.ringtonesen.activity.BasePagesActivity;
import org.galdalin.ringtonesen.activity.RingtonesBoxMainActivity;
import org.galdalin.ringtonesen.utils.NetworkUtil;
import org.galdalin.ringtonesen.view.fragment.BasePageFragment;
import org.galdalin.ringtonesen.view.fragment.BasePagesFragment;
import org.galdalin.ringtonesen.view.fragment.RingtonesLoadMorePageFragment;

public class NetChangeReceiver extends BroadcastReceiver {
    // -1: 无网络, 1: WiFi, 其他: 移动网络
    public static int NetworkType = 1;
    @Override
    public void onReceive(Context context, Intent intent) {
        RingtonesBoxApplication application =  RingtonesBoxApplication.getInstance();
        int networkState = NetworkUtil.getNetype(application);
        // NetworkType starts at 1, so a first broadcast on WiFi shows no toast. A switch from 1 to
        // -1 shows bad_network, and any value other than -1 or 1 shows the mobile network text.
        if(networkState !=  NetworkType) {
            NetworkType = networkState;
            Toast.makeText(context, networkState == -1 ? R.string.bad_network : (networkState == 1 ? R.string.wifi_network:R.string.moblie_network), Toast.LENGTH_SHORT).show();
        }
        // The reload below runs on every broadcast, whether or not the type changed, and only when
        // the current page is a RingtonesLoadMorePageFragment.
        Activity mainActvity = application.getCurrentActivity();
        BasePagesFragment fragment =null;
        if(mainActvity instanceof RingtonesBoxMainActivity){
            fragment = ((RingtonesBoxMainActivity) mainActvity).getCurrentFragment();

        }else  if(mainActvity instanceof BasePagesActivity){
            fragment = ((BasePagesActivity) mainActvity).pagesFragment;
        }
        if(fragment !=null){
            BasePageFragment pageFragment = fragment.getCurrentPageFragment();
            if(pageFragment instanceof RingtonesLoadMorePageFragment){
                ((RingtonesLoadMorePageFragment) pageFragment).loadPageItemsData();
            }
        }
    }
}
