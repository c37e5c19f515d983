/*
 * Shared helpers for the app's fragments: opening the full-screen player when a ringtone is
 * playing, closing the host activity, and logging analytics events through FlurryManager. The two
 * statistics methods choose an event group from the main activity's current tab index. So they
 * send events only while the fragment sits in that activity.
 */
package org.galdalin.ringtonesen.view.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.activity.RingtoneFullPlayerActivity;
import org.galdalin.ringtonesen.activity.RingtonesBoxMainActivity;
import org.galdalin.ringtonesen.manager.FlurryManager;
import org.galdalin.ringtonesen.utils.AWUtils;

public class BaseFragment extends Fragment {

    /**
     * 跳转到全屏播放界面
     */
    protected void toFullPlayActivity(){
        // With no ringtone playing, only a short toast is shown. Either way, the FullPlay event
        // after this branch is logged under SearchAction, whatever tab the fragment is on.
        if(AWUtils.hasPlayRingtone()){
            Intent intent = new Intent();
            intent.setClass(getActivity(), RingtoneFullPlayerActivity.class);
            startActivity(intent);
        }else {
            Toast.makeText(getActivity(),R.string.not_play_ringtone, Toast.LENGTH_SHORT ).show();
        }

        //统计
        FlurryManager.onEvent("SearchAction", "FullPlay");
    }

    /**
     * 关闭自己页面
     */
    protected void finishActivity(){
        // Needs the fragment to be attached, since getActivity() returns null once it is detached.
        getActivity().finish();
    }

    /**
     * 详细统计某个模块动作行为
     */
    protected void addActionFlurryStatistics(String actionName){
        // The match is on the exact class name, so the host must be RingtonesBoxMainActivity
        // itself, and the cast below depends on this check. Tabs 0 to 4 map to Search, Category,
        // Home, Essence and Mine, and any other index logs nothing. For example, tab 2 with
        // actionName "5" sends HomeAction with "5".
        if(getActivity().getClass().getName().equals(RingtonesBoxMainActivity.class.getName())) {
            switch (((RingtonesBoxMainActivity) getActivity()).currentTabPosition) {
                case 0:
                    FlurryManager.onEvent("SearchAction", actionName);
                    break;
                case 1:
                    FlurryManager.onEvent("CategoryAction", actionName);
                    break;
                case 2:
                    FlurryManager.onEvent("HomeAction", actionName);
                    break;
                case 3:
                    FlurryManager.onEvent("EssenceAction", actionName);
                    break;
                case 4:
                    FlurryManager.onEvent("MineAction", actionName);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 详细统计某个模块滑动界面动作行为
     */
    protected void addScrollPageFlurryStatistics(String actionName){
        // Uses the same tab-to-group mapping as addActionFlurryStatistics but sends ScrollPage
        // events; for example, tab 1 sends CategoryScrollPage.
        if(getActivity().getClass().getName().equals(RingtonesBoxMainActivity.class.getName())) {
            switch (((RingtonesBoxMainActivity) getActivity()).currentTabPosition) {
                case 0:
                    FlurryManager.onEvent("SearchScrollPage", actionName);
                    break;
                case 1:
                    FlurryManager.onEvent("CategoryScrollPage", actionName);
                    break;
                case 2:
                    FlurryManager.onEvent("HomeScrollPage", actionName);
                    break;
                case 3:
                    FlurryManager.onEvent("EssenceScrollPage", actionName);
                    break;
                case 4:
                    FlurryManager.onEvent("MineScrollPage", actionName);
                    break;
                default:
                    break;
            }
        }
    }
}
