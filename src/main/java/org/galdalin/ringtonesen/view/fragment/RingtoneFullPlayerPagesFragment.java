/*
 * Shows a full-screen player for the ringtone kept in the application's runtimeStorage under
 * "RKRingtoneForFullPlayer". It has a blurred background made from the ringtone icon, a
 * cycle/single toggle, previous, play/pause and next buttons, a progress bar, and a tabbed pager
 * of sub-pages. onCreate reads the ringtone, registers this fragment with the player toolbar
 * through a soft reference, and builds the pages and their fragments before onCreateView wires the
 * views and the adapter to them. The "RKISCyclePlayer" flag in runtimeStorage is shared with the
 * rest of the app. While this fragment lives, the ringtone-list page is the player manager's
 * listener, and onDestroy hands that role back.
 */
package org.galdalin.ringtonesen.view.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.arasthel.asyncjob.AsyncJob;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.npi.blureffect.Blur;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.orhanobut.logger.Logger;

import java.lang.ref.SoftReference;

import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.RingtonesBoxApplication;
import org.galdalin.ringtonesen.data.entity.Page;
import org.galdalin.ringtonesen.data.entity.Ringtone;
import org.galdalin.ringtonesen.listenter.RingtonePlayerManagerListenter;
import org.galdalin.ringtonesen.manager.FlurryManager;
import org.galdalin.ringtonesen.manager.PageItemBuildManager;
import org.galdalin.ringtonesen.manager.RingtonePlayerManager;
import org.galdalin.ringtonesen.view.RingtonePlayerToolbar;
import org.galdalin.ringtonesen.view.adapter.PageFragmentPagerAdapter;

public class RingtoneFullPlayerPagesFragment extends BasePagesFragment{

    /**
     * Current ringtone for the background and for the URL comparison in changeRingtone. It is null
     * when runtimeStorage holds no entry, and setBlurImage then does nothing.
     */
    private Ringtone ringtone;

    /**
     * 循环/单曲播放切换按钮
     */
    private ImageButton cycleImageButton;
    /**
     * 模糊后图片显示ImageView
     */
    private ImageView bgImageView;
    /**
     * Drawee view that loads the icon through the blur postprocessor; the blurred bitmap is shown
     * in bgImageView, not here.
     */
    private SimpleDraweeView blurImageView;
    /**
     * 上一首按钮
     */
    private Button previousImageButton;

    /**
     * 暂停按钮
     */
    private Button playAndPauseImageButton;
    /**
     * 下一首按钮
     */
    private Button nextImageButton;
    /**
     * 播放进度条
     */
    private NumberProgressBar progressBar;


    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RingtonesBoxApplication application = RingtonesBoxApplication.getInstance();
        ringtone = (Ringtone) application.runtimeStorage.get("RKRingtoneForFullPlayer");

        // A soft reference, so the toolbar's hold does not keep this fragment alive; onDestroy
        // clears it.
        RingtonePlayerToolbar.getRingtonePlayerToolbar().fullPlayerPagesFragmentSoftReference =  new SoftReference<>(this);
        // Runs in onCreate, before onCreateView, so pages and pageFragments are filled when the
        // adapter and the tab-strip sizing read them; it also needs getResources(), which requires
        // the fragment to be attached.
        fillingData();
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ringtone_fullplayer, container, false);
        rootView.findViewById(R.id.fragment_fullplayer_back).setOnClickListener(this);

        cycleImageButton = (ImageButton)rootView.findViewById(R.id.fragment_fullplayer_cycle);
        cycleImageButton.setOnClickListener(this);
        // Called only after cycleImageButton is assigned, because it sets that button's image.
        resetCycleButton();

        blurImageView = (SimpleDraweeView) rootView.findViewById(R.id.fragment_fullplayer_blur_bg);
        bgImageView = (ImageView) rootView.findViewById(R.id.fragment_fullplayer_blur_bg2);
        // Both image views must be assigned first: the drawee loads the icon and bgImageView
        // receives the blur.
        setBlurImage();

        previousImageButton = (Button)rootView.findViewById(R.id.fragment_fullplayer_previous);
        previousImageButton.setOnClickListener(this);

        playAndPauseImageButton =(Button) rootView.findViewById(R.id.fragment_fullplayer_playandpause);
        playAndPauseImageButton.setOnClickListener(this);
        // Shows play or pause to match the manager's current state, even if playback started
        // elsewhere.
        resetPlayAndPauseButton();

        nextImageButton = (Button) rootView.findViewById(R.id.fragment_fullplayer_next);
        nextImageButton.setOnClickListener(this);

        progressBar = (NumberProgressBar) rootView.findViewById(R.id.fragment_fullplayer_progress);
        // A maximum of 1000 matches the scale in setProgressState; the 200 shows 20% until the
        // first update arrives.
        progressBar.setMax(1000);
        progressBar.setProgress(200);



        viewPager = (ViewPager) rootView.findViewById(R.id.fragment_fullplayer_viewpager);
        // The adapter reads pageFragments and pages directly, so it reflects whatever fillingData
        // last put there; titles come from the Page entities, not from pageTitles.
        pageFragmentPagerAdapter = new PageFragmentPagerAdapter(getFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pageFragments.get(position);
            }

            @Override
            public int getCount() {
                return pageFragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return pages.get(position).getTitle();
            }

        };
        viewPager.setAdapter(pageFragmentPagerAdapter);
        viewPager.setCurrentItem(0);

        smartTabLayoutHdicator = (SmartTabLayout) rootView.findViewById(R.id.fragment_fullplayer_indicator);

        // With one page or none the indicator gets a 0×0 layout and disappears; two or three tabs
        // share the width evenly; more keep the library's default layout.
        if(pages.size() <= 3){
            if(pages.size()<=1){
                smartTabLayoutHdicator.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
            }else{
                smartTabLayoutHdicator.setDistributeEvenly(true);
            }

        }
        smartTabLayoutHdicator.setViewPager(viewPager);
        smartTabLayoutHdicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Stores the selection in the base class field so other code knows which tab is
                // showing.
                currentPagePositon = i;
                // 刷新选中的子页面
                for(BasePageFragment fragment:pageFragments){
                    if(fragment instanceof RingtonesLoadMorePageFragment){
                        ((RingtonesLoadMorePageFragment) fragment).isCurrentPage = false;
                    }
                }
                BasePageFragment fragment = pageFragments.get(i);
                // Only a load-more page is refreshed on selection; buildRefreshAndLoad(false) is
                // called on it after it is marked current.
                if(fragment instanceof RingtonesLoadMorePageFragment){
                    ((RingtonesLoadMorePageFragment) fragment).isCurrentPage = true;
                    ((RingtonesLoadMorePageFragment) fragment).buildRefreshAndLoad(false);
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
    }




    /**
     * 修改背景的铃声，重新模糊
     * @param ringtone 新的铃声
     */
    public void changeRingtone(Ringtone ringtone) {
        // A null ringtone is ignored and the current one is kept.
        if(ringtone != null)
        {
            boolean isRefreshSubFragment = false;
            // Sub-pages refresh only when fragments exist and the URL differs; the same URL just
            // swaps the object, with no redraw and no new blur.
            if(pageFragments.size() > 0 && !ringtone.getUrl().equals(this.ringtone.getUrl())){
                // 播放的音乐变化，设置Fragment刷新
                isRefreshSubFragment = true;

            }
            this.ringtone = ringtone;

            // 铃声变化刷新子页面
            if(isRefreshSubFragment){
                // Treats the first page as the list page and redraws its rows; the background is
                // blurred again only in this case.
                BasePageFragment loadMoreSubFragment = pageFragments.get(0);
                loadMoreSubFragment.pageItemRecyclerViewAdapter.notifyDataSetChanged();
                setBlurImage();
            }

        }


    }

    /**
     * Both state setters just rebuild the button from the manager's own state, so the result does
     * not depend on which one was called.
     */
    public void setPlayState() {
        resetPlayAndPauseButton();

    }

    public void setPauseState() {
        resetPlayAndPauseButton();
    }

    /**
     * 更新进度
     * @param progress 播放进度（0到1）
     */
    public void setProgressState(float progress) {
        // Progress is a fraction scaled to the 1000-step bar and truncated, e.g. 0.3759 → 375.
        progressBar.setProgress((int) (progress * 1000.f));
    }

    /**
     * 背景模糊
     */
    private void setBlurImage(){
        // Without a ringtone, the previous background stays.
        if(ringtone != null){
            Uri uri = Uri.parse(ringtone.getIcon());

            // setOldController lets the drawee reuse its existing controller instead of building a
            // new one on every ringtone change.
            blurImageView.setController((PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                    .setImageRequest(ImageRequestBuilder
                    .newBuilderWithSource(uri)
                    .setPostprocessor(new BasePostprocessor() {
                        @Override
                        public String getName() {
                            // Name of the postprocessor as reported to the image pipeline.
                            return "blurPostprocessor";
                        }

                        @Override
                        public void process(final Bitmap bitmap) {
                            // The loader may release its bitmap once process returns, so the blur
                            // works on a copy taken here.
                            final Bitmap source = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                            AsyncJob.doInBackground(new AsyncJob.OnBackgroundJob() {
                                @Override
                                public void doOnBackground() {
                                    // Blurs with radius 25 on a background thread. The result goes
                                    // to bgImageView on the main thread, not to the drawee view
                                    // that loaded the image. The fragment may be detached by then,
                                    // so the application context is used.
                                    final Bitmap resultBitmap = Blur.fastblur(RingtonesBoxApplication.getInstance(), source, 25);
                                    AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                                        @Override
                                        public void doInUIThread() {
                                            // If the blur returns null, the old background is
                                            // kept.
                                            if (resultBitmap != null) {
                                                bgImageView.setImageBitmap(resultBitmap);
                                            }
                                        }
                                    });

                                }
                            });

                        }
                    })
                    .build()).setOldController(blurImageView.getController()).build());
        }
    }

    @Override
    public void onClick( View v) {
        switch (v.getId()){
            case R.id.fragment_fullplayer_back:
                // Back finishes the whole hosting activity, not just this fragment.
                getActivity().finish();

                break;

            case R.id.fragment_fullplayer_cycle:
            {

                RingtonesBoxApplication rongCloudBoxApplication = RingtonesBoxApplication.getInstance();
                // A missing flag counts as single play, so the first tap switches cycle play on; a
                // stored value must be a Boolean or the cast fails.
                Object isCyclePlayer = rongCloudBoxApplication.runtimeStorage.get("RKISCyclePlayer");
                // true为循环播放，否则为单曲播放
                if(isCyclePlayer != null && ((Boolean)isCyclePlayer)){

                    rongCloudBoxApplication.runtimeStorage.put("RKISCyclePlayer", false);// 设置为单曲播放
                    Toast.makeText(getActivity(), R.string.tip_single, Toast.LENGTH_SHORT).show();

                }else{
                    rongCloudBoxApplication.runtimeStorage.put("RKISCyclePlayer", true);// 设置为循环播放
                    Toast.makeText(getActivity(), R.string.tip_cycle, Toast.LENGTH_SHORT).show();
                }
                // Redraws the icon from the flag just written, so the icon and the stored mode
                // stay in step.
                resetCycleButton();

                FlurryManager.onEvent("RingtoneAction", "Cycle");

                break;
            }

            case R.id.fragment_fullplayer_previous:
                // Changing tracks is done by the toolbar; this fragment only forwards the tap and
                // logs the event.
                RingtonePlayerToolbar.getRingtonePlayerToolbar().playPreviousRingtone();

                FlurryManager.onEvent("RingtoneAction", "Previous");

                break;

            case R.id.fragment_fullplayer_playandpause:

                RingtonePlayerManager ringtonePlayerManager = RingtonePlayerManager.getRingtonePlayerManager();
                // Paused or stopped starts playback; any other state pauses it. The button is then
                // redrawn from the manager's new state.
                if(ringtonePlayerManager.isPause() || ringtonePlayerManager.isStop()){
                    ringtonePlayerManager.start();
                }else{
                    ringtonePlayerManager.pause();
                }
                resetPlayAndPauseButton();
                break;

            case R.id.fragment_fullplayer_next:
                RingtonePlayerToolbar.getRingtonePlayerToolbar().playNextRingtone();

                FlurryManager.onEvent("RingtoneAction", "Next");

                break;

            default:
                break;
        }
    }

    /**
     * 设置循环播放的按钮样式
     */
    private void resetCycleButton(){
        RingtonesBoxApplication rongCloudBoxApplication = RingtonesBoxApplication.getInstance();
        Object isCyclePlayer = rongCloudBoxApplication.runtimeStorage.get("RKISCyclePlayer");
        // Same rule as the click handler: only a stored true shows the cycle icon; a false or
        // missing flag shows the single icon.
        if(isCyclePlayer != null && ((Boolean)isCyclePlayer)){
            cycleImageButton.setImageResource(R.drawable.icon_fullplayer_cycle);

        }else{
            cycleImageButton.setImageResource(R.drawable.icon_fullplayer_single);
        }
    }

    /**
     * 按钮样式（是播放样式还是暂停样式）
     */
    public void resetPlayAndPauseButton(){
        RingtonePlayerManager ringtonePlayerManager = RingtonePlayerManager.getRingtonePlayerManager();
        // Paused or stopped shows the play icon (the action the tap will take); playing shows
        // pause. The icon is set as the top compound drawable.
        if(ringtonePlayerManager.isPause() || ringtonePlayerManager.isStop()){
            playAndPauseImageButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_fullplayer_play, 0, 0);
        }else{
            playAndPauseImageButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_fullplayer_pause, 0, 0);
        }
    }



    public void playNextRingtone(){

    }

    public void playPreviousRingtone(){

    }

    private void fillingData() {
        // Rebuilds everything from the current ringtone; the lists are cleared first so a repeat
        // call does not append duplicate fragments or titles.
        pages = PageItemBuildManager.buildRingtonePages(ringtone);
        if(pages != null){
            pageFragments.clear();
            pageTitles.clear();

            for(int index = 0; index < pages.size(); index ++) {
                Page page = pages.get(index);

                // Each Page travels to its fragment as JSON under "PageEntityString" in the
                // arguments bundle.
                String pageContent = new Gson().toJson(page);
                // 判断页面类型
                BasePageFragment pageFragment;
                // Pages are told apart by comparing the title with the localized ringtone_list
                // string; a match becomes the cycle-player list and gets the page's first super
                // item as its load-more source, while every other page becomes an info page.
                if(getResources().getText(R.string.ringtone_list).equals(page.getTitle())){
                    pageFragment = new RingtoneFullCyclePlayerPageFragment();
                    ((RingtonesLoadMorePageFragment) pageFragment).loadMorePageItem = page.getSuperPageItems().get(0);
                    ((RingtoneFullCyclePlayerPageFragment)pageFragment).isSubFullPlayerFragment = true; // 标记是 完全体的播放列表Fragment
                    // 设置循环播放
                    RingtonePlayerManager ringtonePlayerManager = RingtonePlayerManager.getRingtonePlayerManager();
                    // Makes the list page the player's listener, replacing any earlier one;
                    // onDestroy gives the role back.
                    ringtonePlayerManager.setListenter(((RingtonePlayerManagerListenter)pageFragment));

                } else {
                    pageFragment = new FixedFullPlayerInfoPageFragment();
                }

                Bundle args = new Bundle();
                args.putString("PageEntityString", pageContent);
                pageFragment.setArguments(args);
                pageFragments.add(pageFragment);

                // Formatting with "%s" turns a null title into the text "null" instead of storing
                // null.
                String title = String.format("%s", page.getTitle());
                pageTitles.add(title);
            }
        }
    }


    @Override
    public void onDestroy() {
        Logger.d("fullplayer destroy");
        // Clears the toolbar's reference before teardown, so code using it stops reaching this
        // fragment.
        RingtonePlayerToolbar.getRingtonePlayerToolbar().fullPlayerPagesFragmentSoftReference = null;

        // 设置完全体的Fragment接口显示
        RingtonesBoxApplication application = RingtonesBoxApplication.getInstance();
        // An unchecked cast: the value stored under this key must be a SoftReference, or a
        // ClassCastException is thrown here.
        SoftReference<RingtonesLoadMorePageFragment> fragmentSoftReference = (SoftReference<RingtonesLoadMorePageFragment>) application.runtimeStorage.get("RKCurrentFragmentForFullPlayer");
        // If the earlier screen's fragment is still in memory, it becomes the player listener
        // again and redraws its cycle view.
        if(fragmentSoftReference != null && fragmentSoftReference.get() != null){
            // 刷新播放界面
            RingtonesLoadMorePageFragment fragment = fragmentSoftReference.get();
            RingtonePlayerManager ringtonePlayerManager = RingtonePlayerManager.getRingtonePlayerManager();
            ringtonePlayerManager.setListenter(fragment);

            fragment.refreshCycleView();
        } else if (pageFragments.contains(RingtonePlayerManager.getRingtonePlayerManager().getListenter())) {
            // With no fragment to hand back to, the list page destroyed with this one stops
            // listening.
            RingtonePlayerManager.getRingtonePlayerManager().setListenter(null);
        }
        // The base teardown runs only after listeners and references have been moved off this
        // fragment and its pages.
        super.onDestroy();
    }
}
