/*
 * Handles the actions of the full-player toolbar for the ringtone now playing. clickPageItem reads
 * which button was pressed from the toolbar view holder and then opens one of three DialogPlus
 * dialogs (device sound, share, info), starts a ringback purchase, or toggles the like state.
 * Results are saved as history rows through DBRingtonesManager, and likes and shares are also
 * reported through RingtoneFeedbackModel with the name of the page the toolbar plays from. Until
 * the cached audio has finished downloading, the dialogs only raise flags on the
 * RingtonePlayerToolbar singleton instead of acting, and next screens get their data through
 * RingtonesBoxApplication.runtimeStorage.
 */
package org.galdalin.ringtonesen.view.fragment;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.VolleyError;
import com.arasthel.asyncjob.AsyncJob;
import com.cmsc.cmmusic.common.CMMusicCallback;
import com.cmsc.cmmusic.common.RingbackManagerInterface;
import com.cmsc.cmmusic.common.data.Result;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.RingtonesBoxApplication;
import org.galdalin.ringtonesen.activity.ContactSearchActivity;
import org.galdalin.ringtonesen.activity.ForwardPagesActivity;
import org.galdalin.ringtonesen.data.db.DBRingtonesManager;
import org.galdalin.ringtonesen.data.entity.Keyword;
import org.galdalin.ringtonesen.data.entity.Page;
import org.galdalin.ringtonesen.data.entity.Ringtone;
import org.galdalin.ringtonesen.data.entity.RingtoneInfo;
import org.galdalin.ringtonesen.data.entity.SuperPageItem;
import org.galdalin.ringtonesen.data.listenter.RingtoneInfoDataModelListenter;
import org.galdalin.ringtonesen.data.network.RingtoneFeedbackModel;
import org.galdalin.ringtonesen.data.network.RingtoneInfoDataModel;
import org.galdalin.ringtonesen.enums.PageItemForwardTypeEnum;
import org.galdalin.ringtonesen.manager.AWShareCenter;
import org.galdalin.ringtonesen.manager.FlurryManager;
import org.galdalin.ringtonesen.manager.PageItemForwardManager;
import org.galdalin.ringtonesen.manager.RingtoneDownloadManager;
import org.galdalin.ringtonesen.manager.RingtonePlayerManager;
import org.galdalin.ringtonesen.manager.SystemRingtoneManager;
import org.galdalin.ringtonesen.view.RingtonePlayerToolbar;
import org.galdalin.ringtonesen.view.adapter.BasePageStyleViewHolder;
import org.galdalin.ringtonesen.view.adapter.PageStyleLocalViewHolder;

/**
 * Acts as the listener handed to AWShareCenter in showShare, so the three share callbacks at the
 * end answer the share started from this fragment's dialog.
 */
public class FixedFullPlayerInfoPageFragment extends FixedPageFragment implements PlatformActionListener {
    /**
     * Holds the share dialog from the latest showShare call and is replaced on every call.
     * onComplete and onCancel read it to close the dialog, so they expect showShare to have run
     * first.
     */
    DialogPlus shareDialogPlus;
    /**
     * Inflated on the first showRingtoneInfo call and kept afterwards, so each info dialog reuses
     * the same view and only gets fresh data through updateData.
     */
    PageStyleLocalViewHolder.PageLocalAdsMiniViewHolder.PageLocalAdsViewHolder.RingtoneInfoViewHolder ringtoneInfoViewHolder;
    /**
     * Uses the same lazy reuse for the share content, which showShare builds on its first call.
     */
    PageStyleLocalViewHolder.PageLocalAdsMiniViewHolder.PageLocalAdsViewHolder.RingtoneShareViewHolder shareViewHolder;

    public FixedFullPlayerInfoPageFragment() {
        super();
    }

    /**
     * Toggles the like for the ringtone. One already in LikeHistory is removed and reported as
     * "delete", and any other is added and reported as "add". The caller refreshes the like button
     * afterwards.
     */
    public void likeAndUnLike(final Ringtone ringtone) {
        SuperPageItem superPageItem = RingtonePlayerToolbar.getRingtonePlayerToolbar().superPageItem;
        // Stays empty when the toolbar has no current item, or that item has no page item, so the
        // feedback is then sent with an empty page name.
        String pageName = "";
        if (superPageItem != null) {
            if (superPageItem.getPageItem() != null) {
                pageName = superPageItem.getPageItem().getName();
            }
        }
        // The presence check alone picks the direction, so two quick clicks add the ringtone and
        // then remove it again.
        if (DBRingtonesManager.getDBRingtonesManager().isExist(DBRingtonesManager.LikeHistory, ringtone)) {
            DBRingtonesManager.getDBRingtonesManager().remove(DBRingtonesManager.LikeHistory, ringtone);
            RingtoneFeedbackModel ringtoneFeedbackModel = new RingtoneFeedbackModel();
            ringtoneFeedbackModel.feedbackFavorite(ringtone.getFullname(),"delete",pageName);
        }
        else {
            DBRingtonesManager.getDBRingtonesManager().addHistory(DBRingtonesManager.LikeHistory,ringtone);
            RingtoneFeedbackModel ringtoneFeedbackModel = new RingtoneFeedbackModel();
            ringtoneFeedbackModel.feedbackFavorite(ringtone.getFullname(),"add",pageName);
        }
    }

    /**
     * Builds a new share dialog on each call over the reused content holder. A click closes the
     * dialog, saves the ringtone to the download folder, or shares it to a platform and records
     * the share.
     */
    public void showShare(final Ringtone ringtone) {
        if (shareViewHolder == null) {
            View shareView = View.inflate(RingtonesBoxApplication.getInstance(), R.layout.view_ringtone_share, null);
            shareViewHolder = new PageStyleLocalViewHolder.PageLocalAdsMiniViewHolder.PageLocalAdsViewHolder.RingtoneShareViewHolder(shareView);
        }
        shareViewHolder.updateData(ringtone);

        shareDialogPlus = DialogPlus.newDialog(getActivity())
                .setHeader(R.layout.view_dialog_setringtone_header)
                .setFooter(R.layout.view_dialog_setringtone_footer)
                .setContentHolder(shareViewHolder)
                .setGravity(Gravity.CENTER)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        RingtonesBoxApplication app = RingtonesBoxApplication.getInstance();
                        // The text sent with a share is the name alone, or "name · description"
                        // when a description exists. For example, the name "Rain" with the
                        // description "Soft" gives "Rain · Soft".
                        String detailDescription = ringtone.getName();
                        if (ringtone.getDescription() != null && !"".equals(ringtone.getDescription())) {
                            detailDescription = String.format("%s · %s",ringtone.getName(),ringtone.getDescription());
                        }
                        String icon = ringtone.getIcon();
                        String musicUrl = ringtone.getUrl();
                        // Stays null for the cancel button and for any view without a case, so the
                        // handler returns below without sharing or recording anything.
                        String platformName = null;
                        switch (view.getId()) {
                            case R.id.view_setringtone_footer_cancel:
                                dialog.dismiss();
                                break;
                            case R.id.ringtone_share_image_donwload_ringtone:
                                // The download button is marked with its localized label rather
                                // than a platform name, and it is recognized again below by
                                // comparing that label's content.
                                platformName = app.getString(R.string.aw_download_ringtone);
                                break;
                            case R.id.ringtone_share_image_message:
                                platformName = "ShortMessage";
                                break;
                            case R.id.ringtone_share_image_qq:
                                platformName = QQ.NAME;
                                break;
                            case R.id.ringtone_share_image_sina:
                                platformName = SinaWeibo.NAME;
                                break;
                            case R.id.ringtone_share_image_qzone:
                                platformName = QZone.NAME;
                                break;
                            case R.id.ringtone_share_image_weixin:
                                platformName = Wechat.NAME;
                                break;
                            case R.id.ringtone_share_image_weixinfriends:
                                platformName = WechatMoments.NAME;
                                break;
                        }
                        if (platformName == null) {
                            return;
                        }

                        // Saving works only from the finished player cache. The file is copied
                        // into the download folder, a toast names that folder, and DownloadHistory
                        // gets the ringtone on success. Before the download ends, the toolbar's
                        // needDownload flag is raised and the user is told it is still
                        // downloading. Either way the dialog closes, and the return skips sharing
                        // and feedback.
                        if (platformName.contentEquals(app.getString(R.string.aw_download_ringtone))) {
                            RingtonePlayerManager ringtonePlayerManager = RingtonePlayerManager.getRingtonePlayerManager();
                            DBRingtonesManager dbRingtonesManager = DBRingtonesManager.getDBRingtonesManager();
                            if (ringtonePlayerManager.isDownloadFinished()) {
                                Boolean success = RingtoneDownloadManager.getRingtoneDownloadManager().copyRigntoneToDownload(RingtonePlayerManager.getRingtonePlayerManager().getCachePath(),RingtonePlayerManager.getRingtonePlayerManager().getCacheName());
                                if (success.booleanValue()) {
                                    Toast.makeText(app, String.format(app.getResources().getText(R.string.download_ringtone_success).toString(), RingtoneDownloadManager.getRingtoneDownloadManager().getDownloadPath()),Toast.LENGTH_SHORT).show();
                                    dbRingtonesManager.addHistory(DBRingtonesManager.DownloadHistory,ringtone);
                                }
                                else {
                                    Toast.makeText(app, app.getResources().getText(R.string.download_ringtone_fail),Toast.LENGTH_SHORT).show();
                                }
                                dialog.dismiss();
                            }
                            else {
                                RingtonePlayerToolbar.getRingtonePlayerToolbar().needDownload = true;
                                Toast.makeText(RingtonesBoxApplication.getInstance(),R.string.downloading_ringtone,Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                            return;
                        }

                        // The same description fills two text parameters. This fragment then gets
                        // the platform's result through onComplete, onError or onCancel.
                        AWShareCenter.getInstance().shareToPlatform(platformName,getActivity(),ringtone,musicUrl,icon,detailDescription,detailDescription,FixedFullPlayerInfoPageFragment.this);

                        // History and feedback are written as soon as the share is handed off,
                        // before the platform reports back, so a cancelled or failed share is
                        // still recorded.
                        DBRingtonesManager.getDBRingtonesManager().addHistory(DBRingtonesManager.ShareHistory,ringtone);

                        SuperPageItem superPageItem = RingtonePlayerToolbar.getRingtonePlayerToolbar().superPageItem;
                        String pageName = "";
                        if (superPageItem != null) {
                            if (superPageItem.getPageItem() != null) {
                                pageName = superPageItem.getPageItem().getName();
                            }
                        }
                        RingtoneFeedbackModel ringtoneFeedbackModel = new RingtoneFeedbackModel();
                        ringtoneFeedbackModel.feedbackShare(ringtone.getFullname(),pageName);
                    }
                })
                .create();
        // The header layout is shared with the other dialogs, so each dialog's title is set on the
        // created dialog before it is shown.
        TextView titleView = (TextView)shareDialogPlus.getHeaderView().findViewById(R.id.view_dialog_title);
        titleView.setText(R.string.ringtone_share);
        shareDialogPlus.show();
    }

    /**
     * Shows the ringtone's details in a dialog. Its tag and report views can open further page
     * lists in ForwardPagesActivity.
     */
    public void showRingtoneInfo(final Ringtone ringtone) {
        if (ringtoneInfoViewHolder == null) {
            View view = View.inflate(RingtonesBoxApplication.getInstance(),R.layout.view_ringtone_info,null);
            ringtoneInfoViewHolder = new PageStyleLocalViewHolder.PageLocalAdsMiniViewHolder.PageLocalAdsViewHolder.RingtoneInfoViewHolder(view);
        }
        ringtoneInfoViewHolder.updateData(ringtone);

        DialogPlus dialog = DialogPlus.newDialog(getActivity())
                .setHeader(R.layout.view_dialog_setringtone_header)
                .setFooter(R.layout.view_dialog_setringtone_footer)
                .setContentHolder(ringtoneInfoViewHolder)
                .setGravity(Gravity.CENTER)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialogPlus, View view) {
                        switch (view.getId()) {
                            case R.id.view_setringtone_footer_cancel:
                                dialogPlus.dismiss();
                                break;
                            case R.id.ringtone_tag:
                                // The clicked tag view carries its keyword text as its view tag. A
                                // missing or empty tag opens nothing, but the analytics event
                                // below is still logged.
                                String tag = (String)view.getTag();
                                if (tag != null && !"".equals(tag)) {
                                    Keyword keyword = new Keyword();
                                    keyword.setName(tag);
                                    ArrayList<Page> keywordPages = PageItemForwardManager.buildPagesForKeyword(keyword, true);
                                    // The activity starts and the dialog closes only when the
                                    // keyword yields at least one page. Otherwise the dialog stays
                                    // open.
                                    if (keywordPages != null && keywordPages.size() > 0) {
                                        Intent intent = new Intent();
                                        intent.setClass(getActivity(),ForwardPagesActivity.class);
                                        intent.putExtra("ActivityTitle", String.valueOf(keyword.getName()));
                                        // The pages travel through the application's static
                                        // runtimeStorage rather than the intent, so they must be
                                        // stored before startActivity. The report branch below
                                        // uses the same key.
                                        RingtonesBoxApplication.runtimeStorage.put("RKPagesNameForActivity",keywordPages);
                                        getActivity().startActivity(intent);
                                        dialogPlus.dismiss();
                                    }
                                }
                                FlurryManager.onEvent("RingtoneAction","Tag");
                                break;
                            case R.id.view_ringtone_info_report:
                                // The title is a StringBuffer handed to getPageByForwardType and
                                // read back afterwards with String.valueOf, so anything that call
                                // appends to it becomes the activity title.
                                StringBuffer title = new StringBuffer(getActivity().getResources().getString(R.string.ringtone_info_report));
                                ArrayList<Page> pages = PageItemForwardManager.getPageByForwardType(PageItemForwardTypeEnum.PageItemForwardTypeToReport,title);
                                if (pages != null && pages.size() > 0) {
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(),ForwardPagesActivity.class);
                                    intent.putExtra("ActivityTitle",String.valueOf(title));
                                    RingtonesBoxApplication.runtimeStorage.put("RKPagesNameForActivity",pages);
                                    getActivity().startActivity(intent);
                                    dialogPlus.dismiss();
                                }
                                break;
                        }
                    }
                })
                .create();
        TextView titleView = (TextView)dialog.getHeaderView().findViewById(R.id.view_dialog_title);
        titleView.setText(R.string.ringtone_info_dialog);
        dialog.show();
    }

    /**
     * Offers the ringtone as the call, message or alarm sound, or for one contact. The numbers 0,
     * 1 and 2 pass the kind both to setVoice and to the toolbar's autoSetType, and each kind has
     * its own history table.
     */
    public void setRingtoneForDevice(final Ringtone ringtone) {
        DialogPlus dialog = DialogPlus.newDialog(getActivity())
                .setHeader(R.layout.view_dialog_setringtone_header)
                .setFooter(R.layout.view_dialog_setringtone_footer)
                .setContentHolder(new ViewHolder(R.layout.view_dialog_setringtone_content))
                .setGravity(Gravity.CENTER)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        RingtonePlayerManager ringtonePlayerManager = RingtonePlayerManager.getRingtonePlayerManager();
                        RingtonesBoxApplication app = RingtonesBoxApplication.getInstance();
                        DBRingtonesManager dbRingtonesManager = DBRingtonesManager.getDBRingtonesManager();
                        // Joins the cache path and cache name with "/" to get the cached audio
                        // file, so the path "/c" and the name "r.mp3" give "/c/r.mp3". It is built
                        // on every click, cancel included.
                        String path = String.format("%s/%s",RingtonePlayerManager.getRingtonePlayerManager().getCachePath(),RingtonePlayerManager.getRingtonePlayerManager().getCacheName());
                        switch (view.getId()) {
                            case R.id.setringtone_call:
                                // With the download finished, the sound is set at once and the
                                // dialog closes. Otherwise the toolbar keeps needAutoSet with
                                // autoSetType 0, and the dialog stays open.
                                if (ringtonePlayerManager.isDownloadFinished()) {
                                    SystemRingtoneManager.getSystemRingtoneManager().setVoice(path, 0);
                                    Toast.makeText(app,app.getResources().getText(R.string.set_call_success), Toast.LENGTH_SHORT).show();
                                    dbRingtonesManager.addHistory(DBRingtonesManager.SetCallHistory,ringtone);
                                    dialog.dismiss();
                                }
                                else {
                                    RingtonePlayerToolbar.getRingtonePlayerToolbar().needAutoSet = true;
                                    RingtonePlayerToolbar.getRingtonePlayerToolbar().autoSetType = 0;
                                    Toast.makeText(RingtonesBoxApplication.getInstance(),R.string.downloading_auto_set,Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case R.id.setringtone_message:
                                // Follows the call case with type 1 and SetNotificationHistory.
                                if (ringtonePlayerManager.isDownloadFinished()) {
                                    SystemRingtoneManager.getSystemRingtoneManager().setVoice(path,1);
                                    Toast.makeText(app,app.getResources().getText(R.string.set_message_success),Toast.LENGTH_SHORT).show();
                                    dbRingtonesManager.addHistory(DBRingtonesManager.SetNotificationHistory,ringtone);
                                    dialog.dismiss();
                                }
                                else {
                                    RingtonePlayerToolbar.getRingtonePlayerToolbar().needAutoSet = true;
                                    RingtonePlayerToolbar.getRingtonePlayerToolbar().autoSetType = 1;
                                    Toast.makeText(RingtonesBoxApplication.getInstance(),R.string.downloading_auto_set,Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case R.id.setringtone_alarm:
                                // Follows the call case with type 2 and SetAlarmHistory.
                                if (ringtonePlayerManager.isDownloadFinished()) {
                                    SystemRingtoneManager.getSystemRingtoneManager().setVoice(path,2);
                                    Toast.makeText(app,app.getResources().getText(R.string.set_alarm_success),Toast.LENGTH_SHORT).show();
                                    dbRingtonesManager.addHistory(DBRingtonesManager.SetAlarmHistory,ringtone);
                                    dialog.dismiss();
                                }
                                else {
                                    RingtonePlayerToolbar.getRingtonePlayerToolbar().needAutoSet = true;
                                    RingtonePlayerToolbar.getRingtonePlayerToolbar().autoSetType = 2;
                                    Toast.makeText(RingtonesBoxApplication.getInstance(),R.string.downloading_auto_set,Toast.LENGTH_SHORT).show();
                                }
                                break;
                            // The contact is chosen in ContactSearchActivity. The ringtone and the
                            // file path go through runtimeStorage and are stored before the
                            // activity starts, and this branch does not check whether the download
                            // has finished.
                            case R.id.setringtone_contact:
                                Intent intent = new Intent();
                                intent.setClass(getActivity(),ContactSearchActivity.class);
                                intent.putExtra("ActivityTitle", app.getResources().getText(R.string.title_contact));
                                StringBuffer title = new StringBuffer(app.getResources().getText(R.string.title_contact));
                                RingtonesBoxApplication.runtimeStorage.put("RKCurrentSetRingtone",ringtone);
                                RingtonesBoxApplication.runtimeStorage.put("RKSetRingtonePath",path);
                                getActivity().startActivity(intent);
                                dialog.dismiss();
                                break;
                            case R.id.view_setringtone_footer_cancel:
                                dialog.dismiss();
                                break;
                        }
                    }
                })
                .create();
        TextView titleView = (TextView)dialog.getHeaderView().findViewById(R.id.view_dialog_title);
        titleView.setText(R.string.set_ringtone);
        dialog.show();
    }

    /**
     * Asks the server for the ringtone's info by full name and uses the returned music id to buy
     * it as a ringback tone. Nothing happens while the fragment is detached. A successful load
     * without an entity or a music id ends the flow silently.
     */
    private void setCrbt(final Ringtone ringtone) {
        if (getActivity() != null) {
            RingtoneInfoDataModel ringtoneInfoDataModel = new RingtoneInfoDataModel(new RingtoneInfoDataModelListenter() {
                @Override
                public void didLoadRingtoneInfoStart(RingtoneInfoDataModel model) {

                }

                @Override
                public void didLoadRingtoneInfoSuccess(RingtoneInfoDataModel model, RingtoneInfo entity) {
                    if (entity != null && entity.getMusicId() != null) {
                        final String musicID = entity.getMusicId();
                        // The data model's callback thread is not assumed, so the toast and
                        // purchase start on the main thread, unless the user has left meanwhile.
                        AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                            @Override
                            public void doInUIThread() {
                                if (getActivity() == null) {
                                    return;
                                }
                                Toast.makeText(getActivity(),getActivity().getString(R.string.set_crbt_tips),Toast.LENGTH_SHORT).show();
                                RingbackManagerInterface.buyRingBack(getActivity(), musicID, new CMMusicCallback<Result>() {
                                    @Override
                                    public void operationResult(Result obj) {
                                        // A null purchase result ends the flow silently, and an
                                        // unpaid one shows the failure toast. For a paid one
                                        // ("000000"), setDefaultCrbt runs in the background and the
                                        // toast and history go back to the main thread. The answer
                                        // may come after the user left, so the application
                                        // context is used.
                                        if (obj != null && "000000".equals(obj.getResCode())) {
                                            AsyncJob.doInBackground(new AsyncJob.OnBackgroundJob() {
                                                @Override
                                                public void doOnBackground() {
                                                    //设定Ringback
                                                    RingbackManagerInterface.setDefaultCrbt(RingtonesBoxApplication.getInstance(),musicID);
                                                    AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                                                        @Override
                                                        public void doInUIThread() {
                                                            Toast.makeText(RingtonesBoxApplication.getInstance(),R.string.set_crbt_success,Toast.LENGTH_SHORT).show();
                                                            DBRingtonesManager.getDBRingtonesManager().addHistory(DBRingtonesManager.SetCrbtHistory,ringtone);
                                                        }
                                                    });
                                                }
                                            });
                                        } else if (obj != null) {
                                            Toast.makeText(RingtonesBoxApplication.getInstance(),R.string.set_crbt_failed,Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        });
                    }
                }

                // A failed info request shows the failure toast through the main thread. It uses
                // the application context because the fragment may have been detached by then.
                @Override
                public void didLoadRingtoneInfoFail(RingtoneInfoDataModel model, VolleyError error) {
                    AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                        @Override
                        public void doInUIThread() {
                            Toast.makeText(RingtonesBoxApplication.getInstance(),R.string.set_crbt_failed,Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void didLoadRingtoneInfoFinished(RingtoneInfoDataModel model) {

                }
            });
            // String.valueOf turns a null full name into the text "null" instead of throwing.
            ringtoneInfoDataModel.getRingtoneInfo(String.valueOf(ringtone.getFullname()));
        }

    }

    /**
     * Dispatches toolbar clicks by the button id stored on the holder. The cast expects a
     * FullPlayerToolbarViewHolder, and any other holder throws ClassCastException. Ids without a
     * case are ignored.
     */
    @Override
    public void clickPageItem(BasePageStyleViewHolder basePageStyleViewHolder, PageItemForwardTypeEnum pageItemForwardTypeEnum, SuperPageItem superPageItem, int position) {
        PageStyleLocalViewHolder.FullPlayerToolbarViewHolder toolbarViewHolder = (PageStyleLocalViewHolder.FullPlayerToolbarViewHolder)basePageStyleViewHolder;
        switch (toolbarViewHolder.actionViewID) {
            case R.id.view_fullplayer_toolbar_set:
                setRingtoneForDevice(toolbarViewHolder.ringtone);
                FlurryManager.onEvent("RingtoneAction","Set");
                break;
            case R.id.view_fullplayer_toolbar_share:
                showShare(toolbarViewHolder.ringtone);
                FlurryManager.onEvent("RingtoneAction","Share");
                break;
            case R.id.view_fullplayer_toolbar_info:
                showRingtoneInfo(toolbarViewHolder.ringtone);
                FlurryManager.onEvent("RingtoneAction","Info");
                break;
            case R.id.view_fullplayer_toolbar_crbt:
                setCrbt(toolbarViewHolder.ringtone);
                // The ringback action is logged under the same "Set" event name as the device
                // sound action.
                FlurryManager.onEvent("RingtoneAction","Set");
                break;
            case R.id.view_fullplayer_toolbar_like:
                likeAndUnLike(toolbarViewHolder.ringtone);
                // Runs after the toggle, so the button is refreshed once the like history has
                // changed.
                toolbarViewHolder.resetLikeButton();
                FlurryManager.onEvent("RingtoneAction","Like");
                break;
        }
    }

    /**
     * The callback thread is not assumed, so closing the dialog is posted to the main thread.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        Logger.d("share complete");
        AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
            @Override
            public void doInUIThread() {
                shareDialogPlus.dismiss();
            }
        });
    }

    /**
     * A failed share shows only a toast and leaves the share dialog open.
     */
    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        Logger.d("share fail");
        AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
            @Override
            public void doInUIThread() {
               Toast.makeText(RingtonesBoxApplication.getInstance(),R.string.share_failed,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A cancelled share shows a toast and also closes the share dialog.
     */
    @Override
    public void onCancel(Platform platform, int i) {
        Logger.d("share cancel");
        AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
            @Override
            public void doInUIThread() {
                Toast.makeText(RingtonesBoxApplication.getInstance(),R.string.share_canceled,Toast.LENGTH_SHORT).show();
                shareDialogPlus.dismiss();
            }
        });
    }
}
