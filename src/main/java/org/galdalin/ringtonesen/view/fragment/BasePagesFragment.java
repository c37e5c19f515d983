/*
 * Base for screens that show several Page tabs in a ViewPager. It holds the pages, one
 * BasePageFragment per page, their titles and the current page index, which subclasses keep up to
 * date. It also keeps the navigation bar's full-player icon in step with the player: the icon is
 * refreshed on every resume and right after the button opens the full player.
 */
package org.galdalin.ringtonesen.view.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.data.entity.Page;
import org.galdalin.ringtonesen.data.network.PagesDataModel;
import org.galdalin.ringtonesen.listenter.TabChangeListenter;
import org.galdalin.ringtonesen.manager.RingtonePlayerManager;
import org.galdalin.ringtonesen.view.adapter.PageFragmentPagerAdapter;

public class BasePagesFragment extends BaseFragment implements View.OnClickListener, TabChangeListenter{

    /**fullPlayerButton**/
    protected ImageButton fullPlayerButton;
    /**titleTextView**/
    protected TextView titleTextView;
    /**所有的Page**/
    public List<Page> pages = new ArrayList<Page>();
    /**PageFragments**/
    protected List<BasePageFragment> pageFragments = new ArrayList<BasePageFragment>();
    /**TabPageTitles**/
    protected List<String> pageTitles = new ArrayList<String>();
    /**Page数据加载服务**/
    protected PagesDataModel dataService = new PagesDataModel();
    /**ViewPager**/
    protected ViewPager viewPager;
    /**ViewPager智能指示器**/
    protected SmartTabLayout smartTabLayoutHdicator;
    /**tab当前位置**/
    public int tabPosition;
    /**FragmentPagerAdapter**/
    protected PageFragmentPagerAdapter pageFragmentPagerAdapter;

    /**
     * Returns the fragment for currentPagePositon, or null when the list is null or the index is
     * past its end. Before any tab is selected the index is 0, which is the first page.
     */
    public BasePageFragment getCurrentPageFragment(){
        if(pageFragments != null && currentPagePositon < pageFragments.size()){
            BasePageFragment pageFragment = pageFragments.get(currentPagePositon);
            return pageFragment;
        }
        return null;
    }
    /**
     * Set by subclasses when a tab is selected; it starts at 0.
     */
    public int currentPagePositon;

    @Override
    public void onResume() {
        super.onResume();
        resetFullPlayerState();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.nav_back:{
                finishActivity();
                break;
            }case R.id.nav_fullplayer:{
                /**全屏播放**/
                toFullPlayActivity();
                // Refreshed right after the player call, so the icon matches the player's state
                // when this screen comes back.
                resetFullPlayerState();
                break;
            }
        }
    }

    /**
     * TabHost有改变的时候
     * @param tabIndex 改变到的位置
     */
    @Override
    public void didTabChange(int tabIndex) {

    }

    /**
     * Staying on page 0 reports no page change, so the first page is made current here.
     */
    protected void makeFirstPageCurrent() {
        // Only a RingtonesLoadMorePageFragment at index 0 is marked; other fragment kinds and an
        // empty list are left alone.
        if (pageFragments.size() > 0 && pageFragments.get(0) instanceof RingtonesLoadMorePageFragment) {
            ((RingtonesLoadMorePageFragment) pageFragments.get(0)).isCurrentPage = true;
        }
    }

    /**
     * 重新设置播放状态
     */
    public void resetFullPlayerState(){
        // Does nothing before the button is set. Any running animation is stopped first. Stopped
        // or paused playback shows the still frame playing_anim_1; otherwise ringtone_playing is
        // set and started if it is an AnimationDrawable.
        if(fullPlayerButton != null){
            Drawable currentDrawalbe = fullPlayerButton.getDrawable();
            if(currentDrawalbe!= null&&currentDrawalbe instanceof AnimationDrawable){
                ((AnimationDrawable)currentDrawalbe).stop();
            }

            if(RingtonePlayerManager.getRingtonePlayerManager().isStop() || RingtonePlayerManager.getRingtonePlayerManager().isPause()){
                fullPlayerButton.setImageResource(R.drawable.playing_anim_1);
            }else{
                Drawable _currentDrawalbe =  fullPlayerButton.getDrawable();
                if(_currentDrawalbe!= null&&_currentDrawalbe instanceof AnimationDrawable){
                    ((AnimationDrawable)_currentDrawalbe).stop();
                }

                fullPlayerButton.setImageResource(R.drawable.ringtone_playing);
                Drawable drawable = fullPlayerButton.getDrawable();
                if(drawable instanceof AnimationDrawable){
                    ((AnimationDrawable)drawable).start();
                }
            }
        }
    }
}
