/*
 * Runs the app's main screen: five tab buttons over a content area in which one page fragment is
 * visible at a time. onCreate registers the activity with the application, logs the launch, builds
 * the views and opens position 2. onClick restyles the buttons for a tab id and calls
 * setTabSelection, which in one transaction hides every cached page and shows or creates the
 * chosen one through getItem. Pages are created on first use and kept in fragmentMap for the life
 * of the activity. A two-press back exit stops the ringtone player, and any touch hides the soft
 * keyboard.
 */
package org.galdalin.ringtonesen.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cmsc.cmmusic.init.InitCmmInterface;

import java.util.HashMap;

import org.galdalin.ringtonesen.AppConstants;
import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.RingtonesBoxApplication;
import org.galdalin.ringtonesen.enums.FragmentTypeEnum;
import org.galdalin.ringtonesen.manager.FlurryManager;
import org.galdalin.ringtonesen.manager.RingtonePlayerManager;
import org.galdalin.ringtonesen.service.AWConfig;
import org.galdalin.ringtonesen.service.OpenLog;
import org.galdalin.ringtonesen.view.fragment.BasePagesFragment;
import org.galdalin.ringtonesen.view.fragment.CategoriesPagesFragment;
import org.galdalin.ringtonesen.view.fragment.EssencePagesFragment;
import org.galdalin.ringtonesen.view.fragment.HomePagesFragment;
import org.galdalin.ringtonesen.view.fragment.MinePagesFragment;
import org.galdalin.ringtonesen.view.fragment.SearchFragment;

public class RingtonesBoxMainActivity extends BaseActivity implements View.OnClickListener {

    private Button searchButton;
    private Button categoriesButton;
    private Button homeButton;
    private Button essenceButton;
    private Button mineButton;
    private ImageView launchImageView;
    private LinearLayout contentLayout;

    private FragmentManager fragmentManager;
    /**
     * Holds one page per FragmentTypeEnum value, created on first selection and never removed, so
     * a page keeps its state while other tabs are shown.
     */
    private HashMap<FragmentTypeEnum, Fragment> fragmentMap;
    /**
     * Holds the page shown by the last setTabSelection call, and is null until onCreate has
     * selected the first tab.
     */
    private BasePagesFragment currentFragment;


    public BasePagesFragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Holds the index last passed to setTabSelection, in the same 0 to 4 order as the tab buttons.
     */
    public int currentTabPosition;

    /**
     * Holds the time in milliseconds of the last back press that showed the exit hint; starting at
     * 0 makes the first press always show it.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {


        super.onCreate(savedInstanceState);

        // Exposes this instance through the application singleton so code outside the activity can
        // reach it.
        RingtonesBoxApplication.getInstance().mainActivity = this;

        // 统计app 打开次数
        OpenLog.getInstance().sendOpenLog();

        // Flurry 打开次数统计
        FlurryManager.onEvent("OpenApp", AppConstants.MarketName);

        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The title feature is requested above, before the layout is set, because Android rejects
        // window feature requests once content has been added.
        setContentView(R.layout.activity_ringtonesbox_main);

        contentLayout = (LinearLayout)findViewById(R.id.activity_ringtonesbox_mainlayout);

        // 获取Fragment管理器
        fragmentManager = this.getSupportFragmentManager();
        //fragments能复用分页信息，比如有“加载更多”的功能
        fragmentMap     = new HashMap<>();

        // 初始化 tabbar 按钮
        searchButton     = (Button)findViewById(R.id.tab_search);
        categoriesButton = (Button)findViewById(R.id.tab_categories);
        homeButton       = (Button)findViewById(R.id.tab_home);
        essenceButton    = (Button)findViewById(R.id.tab_essence);
        mineButton       = (Button)findViewById(R.id.tab_mine);
        launchImageView  = (ImageView)findViewById(R.id.main_launch_image);

        launchImageView.setVisibility(View.GONE);

        showInterstitialAD();

        // 初始化tab状态
        setTabSelection(2);

        //判断是否是开启全网通Crbt音频功能 1为开启  默认为开启
        AWConfig.getIntByName("rt_open_crbt2", 1);
    }

    //开启加载动画
    public void startLoadingView(){
        // Shows the indicator in this layout, and stopLoadingView hides it again; calls are not
        // counted, so one stop ends any number of starts.
        findViewById(R.id.loading_indicator).setVisibility(View.VISIBLE);
    }

    //关闭加载动画
    public void stopLoadingView(){
        findViewById(R.id.loading_indicator).setVisibility(View.GONE);
    }

    public void showInterstitialAD(){
    }

    @Override
    protected void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {

        if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            // The first press always lands here, since exitTime starts at 0. For example, a press
            // at t shows the hint and sets exitTime to t; a second press at t+1500 ms falls to the
            // else branch and exits, while one at t+2500 ms shows the hint again and restarts the
            // window.
            if( System.currentTimeMillis() - exitTime > 2000 ) {
                Toast.makeText(getApplicationContext(), getString(R.string.tip_exit), Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
                return true;

            }else {

                //判断是否用全网通订购API接口引流
                if (AWConfig.getIntByName("rt_open_crbt",0) == 1){
                    // InitCmmInterface is told of the exit only when the remote flag rt_open_crbt
                    // is 1, which defaults to 0.
                    InitCmmInterface.exitApp();
                }

                // The shared player has its current URL cleared and is stopped before the activity
                // finishes.
                RingtonePlayerManager.getRingtonePlayerManager().setCurrentUrl(null);
                RingtonePlayerManager.getRingtonePlayerManager().stop();

                this.finish();

                return true;
            }
        }
        // Other keys, and back events that are not key-down, go to the default handling.
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Hides every cached page in the given transaction; the caller then shows or adds one, so only
     * that page is visible after commit.
     */
    private void hideFragments( FragmentTransaction fragmentTransaction ) {
        for( Fragment fragment : fragmentMap.values() ) {
            fragmentTransaction.hide(fragment);
        }

    }

    /**
     * 根据传入的index参数来设置选中的tab页。
     *
     * @param index
     * 每个tab页对应的下标。0表示搜索，1表示分类，2表示主页，3表示精华，4表示个人。
     */
    private void setTabSelection( int index ) {

        currentTabPosition = index;

        // All hiding, showing and adding happen in this one transaction, so the whole switch
        // applies together at commit.
        FragmentTransaction ft = fragmentManager.beginTransaction();

        hideFragments(ft);
        // The index must be a valid FragmentTypeEnum position, since getItem returns null past the
        // end, and the cast requires every page to extend BasePagesFragment.
        currentFragment = (BasePagesFragment)getItem(index, ft);
        // The chosen page resets its full player state and learns its tab position on every
        // selection, even when it was already the visible one.
        currentFragment.resetFullPlayerState();

        currentFragment.tabPosition = index;
        currentFragment.didTabChange(index);

        ft.commit();

        //Flurry 事件统计
        switch (index){
            case 0:
                FlurryManager.onEvent("Search");
                break;
            case 1:
                FlurryManager.onEvent("Category");
                break;
            case 2:
                FlurryManager.onEvent("Home");
                break;
            case 3:
                FlurryManager.onEvent("Essence");
                break;
            case 4:
                FlurryManager.onEvent("Mine");
                break;
            default:
                break;
        }
    }

    /**
     * 根据position返回对应fragment
     */
    public Fragment getItem( int pos, FragmentTransaction fragmentTransaction ) {
        // Positions index FragmentTypeEnum.values() in declaration order, so tab order follows the
        // enum; a position at or past its length gives null.
        if( FragmentTypeEnum.values().length <= pos ) return null;

        FragmentTypeEnum fragmentType = FragmentTypeEnum.values()[pos];
        Fragment fragment = fragmentMap.get(fragmentType);

        // On a first visit the page is created for its type, cached and added to the content
        // container; later visits only show the cached page that hideFragments has just hidden.
        if( null == fragment ) {
            switch( fragmentType ) {
                case FragmentTypeEnumSearch:
                    fragment = new SearchFragment();
                    break;
                case FragmentTypeEnumCategories:
                    fragment = new CategoriesPagesFragment();
                    break;
                case FragmentTypeEnumHome:
                    fragment = new HomePagesFragment();
                    break;
                case FragmentTypeEnumEssence:
                    fragment = new EssencePagesFragment();
                    break;
                case FragmentTypeEnumMine:
                    fragment = new MinePagesFragment();
                    break;
            }

            fragmentMap.put(fragmentType, fragment);
            fragmentTransaction.add(R.id.content, fragment);
        } else {
            fragmentTransaction.show(fragment);
        }

        return fragment;
    }

    /**
     * 清除掉所有的tab按钮的选中
     */
    private void resetTabState() {
        // Gives each button its unselected top icon and the common tab title color; onClick then
        // highlights only the clicked one.
        searchButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_tab_search, 0, 0);
        searchButton.setTextColor( getResources().getColor(R.color.tab_title_color) );

        categoriesButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_tab_categories, 0, 0);
        categoriesButton.setTextColor( getResources().getColor(R.color.tab_title_color) );

        homeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_tab_home, 0, 0);
        homeButton.setTextColor( getResources().getColor(R.color.tab_title_color) );

        essenceButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_tab_essence, 0, 0);
        essenceButton.setTextColor( getResources().getColor(R.color.tab_title_color) );

        mineButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_tab_mine, 0, 0);
        mineButton.setTextColor( getResources().getColor(R.color.tab_title_color) );
    }

    @Override
    public void onClick( View view ) {
        // Every click first clears all highlights; the matching case then restyles one button and
        // selects its tab, and an id not listed leaves every button unselected and the page
        // unchanged.
        resetTabState();

        switch( view.getId() ) {

            case R.id.tab_search:
                searchButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_tab_search_selected, 0, 0);
                searchButton.setTextColor( getResources().getColor(R.color.app_main_color) );

                setTabSelection(0);
                break;

            case R.id.tab_categories:
                categoriesButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_tab_categories_selected, 0, 0);
                categoriesButton.setTextColor( getResources().getColor(R.color.app_main_color) );

                setTabSelection(1);
                break;

            case R.id.tab_home:
                homeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_tab_home_selected, 0, 0);
                homeButton.setTextColor( getResources().getColor(R.color.app_main_color) );

                setTabSelection(2);
                break;

            case R.id.tab_essence:
                essenceButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_tab_essence_selected, 0, 0);
                essenceButton.setTextColor( getResources().getColor(R.color.app_main_color) );

                setTabSelection(3);
                break;

            case R.id.tab_mine:
                mineButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_tab_mine_selected, 0, 0);
                mineButton.setTextColor( getResources().getColor(R.color.app_main_color) );

                setTabSelection(4);
                break;
        }


    }

    // 点击空白区域键盘消失
    @Override
    public boolean dispatchTouchEvent( MotionEvent ev ){
        // Every touch, anywhere on the screen, moves focus to the content layout and hides the
        // keyboard; the event is then dispatched normally, so the touch still reaches its view.
        contentLayout.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contentLayout.getWindowToken(), 0);
        return super.dispatchTouchEvent(ev);
    }
}
