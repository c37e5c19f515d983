/*
 * Handles taps on the rows of a fixed settings page. clickPageItem reads the tapped row's icon
 * drawable ID and runs the matching action: open a web feedback form, check for an update, open
 * contact-us or about-us pages in ForwardPagesActivity, clear the ringtone cache, rate the app in
 * the store, or confirm and clear one history table. All history rows share one dialog content
 * holder, which is created on first use and then reused. The string ID that titles that dialog
 * also picks the table cleared on confirm. Cache and history clears then refresh
 * pageItemRecyclerViewAdapter so the list shows the change.
 */
package org.galdalin.ringtonesen.view.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.RingtonesBoxApplication;
import org.galdalin.ringtonesen.activity.ForwardPagesActivity;
import org.galdalin.ringtonesen.activity.WebViewActivity;
import org.galdalin.ringtonesen.data.db.DBRingtonesManager;
import org.galdalin.ringtonesen.data.entity.Page;
import org.galdalin.ringtonesen.data.entity.Ringtone;
import org.galdalin.ringtonesen.data.entity.SuperPageItem;
import org.galdalin.ringtonesen.enums.PageItemForwardTypeEnum;
import org.galdalin.ringtonesen.manager.PageItemForwardManager;
import org.galdalin.ringtonesen.manager.RingtonePlayerManager;
import org.galdalin.ringtonesen.manager.SystemRingtoneManager;
import org.galdalin.ringtonesen.service.CheckUpdateService;
import org.galdalin.ringtonesen.utils.AWUtils;
import org.galdalin.ringtonesen.utils.FileUtil;
import org.galdalin.ringtonesen.view.adapter.BasePageStyleViewHolder;
import org.galdalin.ringtonesen.view.adapter.PageStyleLocalViewHolder;

/**
 * ForwardPagesFragment creates this fragment for pages titled setting, contact-us, about-us or
 * report.
 */
public class FixedSettingPageFragment extends FixedPageFragment {

    /**
     * Built lazily by the first history dialog and kept for the fragment's life, so later dialogs
     * only replace its title text.
     */
    private PageStyleLocalViewHolder.ClearHistoryDialogViewHolder clearHistoryDialogViewHolder;

    /**
     * Each row here must be a SettingItemViewHolder, or the cast throws ClassCastException. The
     * row's iconID is the only key used to choose an action, and rows with an unlisted icon do
     * nothing.
     */
    @Override
    public void clickPageItem(BasePageStyleViewHolder viewHolder, PageItemForwardTypeEnum type, SuperPageItem superPageItem, int position) {
        PageStyleLocalViewHolder.PageLocalAdsMiniViewHolder.PageLocalAdsViewHolder.SettingItemViewHolder settingItemViewHolder = (PageStyleLocalViewHolder.PageLocalAdsMiniViewHolder.PageLocalAdsViewHolder.SettingItemViewHolder) viewHolder;
        switch (settingItemViewHolder.iconID) {
            case R.drawable.icon_setting_feedback:
                feedback();
                break;
            case R.drawable.icon_setting_check_update:
                checkUpdate();
                break;
            case R.drawable.icon_setting_contact_us:
                contactUs();
                break;
            case R.drawable.icon_setting_about_us:
                aboutUs();
                break;
            case R.drawable.icon_setting_clear_cache:
                clearCache();
                break;
            // Every clear-history row passes its tip string ID, and clearHistory later matches
            // that same ID to choose a table. A new history row therefore needs a case in both
            // switches.
            case R.drawable.icon_setting_clear_alarm:
                clearHistoryDialog(R.string.tip_clear_alarm_history);
                break;
            case R.drawable.icon_setting_clear_call:
                clearHistoryDialog(R.string.tip_clear_call_history);
                break;
            case R.drawable.icon_setting_clear_message:
                clearHistoryDialog(R.string.tip_clear_message_history);
                break;
            case R.drawable.icon_setting_clear_listen:
                clearHistoryDialog(R.string.tip_clear_listen_history);
                break;
            case R.drawable.icon_setting_clear_share:
                clearHistoryDialog(R.string.tip_clear_share_history);
                break;
            case R.drawable.icon_setting_clear_like:
                clearHistoryDialog(R.string.tip_clear_like_history);
                break;
            case R.drawable.icon_setting_clear_download:
                clearHistoryDialog(R.string.tip_clear_download_history);
                break;
            case R.drawable.icon_setting_clear_crbt:
                clearHistoryDialog(R.string.tip_clear_crbt_history);
                break;
            case R.drawable.icon_setting_rate:
                rateToMarket();
                break;
            default:
                break;
        }
    }

    /**
     * Opens this app's store listing through a market: URI. When no app handles the URI, the catch
     * leaves the tap with no effect.
     */
    private void rateToMarket() {
        Uri uri = Uri.parse("market://details?id=org.galdalin.ringtonesen");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A phone without an app store has nothing to open the link with.
        }
    }

    /**
     * Shows a confirm dialog whose body text is the given tip string. The click listener captures
     * titleID and hands it back to clearHistory on OK, so one value both labels the dialog and
     * selects the table.
     */
    private void clearHistoryDialog(int titleID) {
        // The content view is inflated only once, with the application context and no parent.
        // Later calls reuse it and only swap the text through updateData.
        if (clearHistoryDialogViewHolder == null) {
            View view = View.inflate(RingtonesBoxApplication.getInstance(), R.layout.view_dialog_clear_history, null);
            clearHistoryDialogViewHolder = new PageStyleLocalViewHolder.ClearHistoryDialogViewHolder(view);
        }
        clearHistoryDialogViewHolder.updateData(getString(titleID));
        // The dialog is anchored to the top of the screen. Its listener acts only on the OK and
        // cancel IDs and ignores clicks on any other view.
        final DialogPlus dialog = DialogPlus.newDialog(getActivity())
                .setHeader(R.layout.view_dialog_setringtone_header)
                .setFooter(R.layout.view_dialog_two_action)
                .setContentHolder(clearHistoryDialogViewHolder)
                .setGravity(Gravity.TOP)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()) {
                            case R.id.view_clear_history_dialog_ok:
                                clearHistory(titleID, dialog);
                                break;
                            case R.id.view_clear_history_dialog_cancel:
                                dialog.dismiss();
                                break;
                        }
                    }
                })
                .create();
        ((TextView) dialog.getHeaderView().findViewById(R.id.view_dialog_title)).setText(R.string.tip);
        ((TextView) dialog.getFooterView().findViewById(R.id.view_clear_history_dialog_cancel)).setText(getResources().getText(R.string.cancel));
        ((TextView) dialog.getFooterView().findViewById(R.id.view_clear_history_dialog_ok)).setText(getResources().getText(R.string.confirm_clear));
        dialog.show();
    }

    /**
     * Maps the tip string ID back to its history table, empties that table with removeAll, and
     * shows a toast made of the clear label plus the success text. For example,
     * tip_clear_like_history empties LikeHistory.
     */
    private void clearHistory(int titleID, DialogPlus dialog) {
        switch (titleID) {
            case R.string.tip_clear_message_history:
                DBRingtonesManager.getDBRingtonesManager().removeAll(DBRingtonesManager.SetNotificationHistory);
                Toast.makeText(getActivity(), getString(R.string.clear_message_history) + getString(R.string.success), Toast.LENGTH_SHORT).show();
                break;
            case R.string.tip_clear_alarm_history:
                DBRingtonesManager.getDBRingtonesManager().removeAll(DBRingtonesManager.SetAlarmHistory);
                Toast.makeText(getActivity(), getString(R.string.clear_alarm_history) + getString(R.string.success), Toast.LENGTH_SHORT).show();
                break;
            case R.string.tip_clear_call_history:
                DBRingtonesManager.getDBRingtonesManager().removeAll(DBRingtonesManager.SetCallHistory);
                Toast.makeText(getActivity(), getString(R.string.clear_call_history) + getString(R.string.success), Toast.LENGTH_SHORT).show();
                break;
            case R.string.tip_clear_listen_history:
                DBRingtonesManager.getDBRingtonesManager().removeAll(DBRingtonesManager.ListenHistory);
                Toast.makeText(getActivity(), getString(R.string.clear_listen_history) + getString(R.string.success), Toast.LENGTH_SHORT).show();
                break;
            case R.string.tip_clear_share_history:
                DBRingtonesManager.getDBRingtonesManager().removeAll(DBRingtonesManager.ShareHistory);
                Toast.makeText(getActivity(), getString(R.string.clear_share_history) + getString(R.string.success), Toast.LENGTH_SHORT).show();
                break;
            case R.string.tip_clear_like_history:
                DBRingtonesManager.getDBRingtonesManager().removeAll(DBRingtonesManager.LikeHistory);
                Toast.makeText(getActivity(), getString(R.string.clear_like_history) + getString(R.string.success), Toast.LENGTH_SHORT).show();
                break;
            case R.string.tip_clear_download_history:
                DBRingtonesManager.getDBRingtonesManager().removeAll(DBRingtonesManager.DownloadHistory);
                Toast.makeText(getActivity(), getString(R.string.clear_download_history) + getString(R.string.success), Toast.LENGTH_SHORT).show();
                break;
            case R.string.tip_clear_crbt_history:
                DBRingtonesManager.getDBRingtonesManager().removeAll(DBRingtonesManager.SetCrbtHistory);
                Toast.makeText(getActivity(), getString(R.string.clear_crbt_history) + getString(R.string.success), Toast.LENGTH_SHORT).show();
                break;
        }
        // These two steps run after the switch for any ID. An ID with no case removes nothing, but
        // the dialog still closes and the list still redraws.
        dialog.dismiss();
        pageItemRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Collects in ignoreNameArray the cache names of sounds still in use, for contacts or as
     * system defaults, then has the cache cleared with those names spared.
     */
    private void clearCache() {
        ArrayList<String> ignoreNameArray = new ArrayList<>();
        Context context = RingtonesBoxApplication.getInstance();
        // Ringtones set as contact ringtones are kept only when they have a URL. Each is keyed as
        // RingtonePlayerManager names its cache file: name "Bell" and description "Soft" give
        // "Bell-Soft", an empty description gives "Bell.mp3".
        ArrayList<Ringtone> ringtones = DBRingtonesManager.getDBRingtonesManager().queryHistories(DBRingtonesManager.SetContactHistory, 0, -1);
        // A null query result adds no names from contacts.
        if (ringtones != null) {
            for (Ringtone ringtone: ringtones) {
                if (ringtone.getUrl() != null) {
                    String description = ringtone.getDescription();
                    ignoreNameArray.add(description == null || "".equals(description) ? ringtone.getName() + ".mp3" : ringtone.getName() + "-" + description);
                }
            }
        }
        // The titles of the current default ringtone, notification and alarm sounds are kept too,
        // each passed through FileUtil.getFileNameNoEx. A sound that is not set is skipped.
        for (int type : new int[]{RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM}) {
            android.media.Ringtone current = SystemRingtoneManager.getDefaultRingtone(type);
            if (current != null) {
                ignoreNameArray.add(FileUtil.getFileNameNoEx(current.getTitle(context)));
            }
        }

        // The names must follow RingtonePlayerManager's cache file naming, or the sound they stand
        // for is not spared.
        RingtonePlayerManager.getRingtonePlayerManager().clearRingtoneCacheByIgnoreArray(ignoreNameArray);
        pageItemRecyclerViewAdapter.notifyDataSetChanged();
        // The toast text is the clear-cache label joined with the success text.
        Toast.makeText(getActivity(), getString(R.string.clear_cache) + getString(R.string.success), Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the feedback URL from AWUtils in WebViewActivity. The URL goes in the WebViewUrl extra
     * and the feed-back label in ActivityTitle. The URL is also logged at debug level.
     */
    private void feedback() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), WebViewActivity.class);
        String feedBackURLString = AWUtils.getFeedbackUrl();
        Logger.d(feedBackURLString);
        intent.putExtra("WebViewUrl", feedBackURLString);
        intent.putExtra("ActivityTitle", getString(R.string.feed_back));
        startActivity(intent);
    }

    /**
     * Shows CheckUpdateService's update dialog when AWUtils reports a newer version. Otherwise it
     * shows a toast saying this is the best version.
     */
    private void checkUpdate() {
        if (AWUtils.hasNewVersion()) {
            CheckUpdateService.getInstance().showUpdateDialog();
        } else {
            Toast.makeText(getActivity(), getString(R.string.is_best_version), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up the contact-us pages and opens them in ForwardPagesActivity. The title buffer is
     * read back after getPageByForwardType, so any text that call writes into it becomes the
     * activity title. The pages are stored under RKPagesNameForActivity in
     * RingtonesBoxApplication.runtimeStorage, the key ForwardPagesFragment.fillingData reads, and
     * are not placed in the intent. A null or empty result opens nothing.
     */
    private void contactUs() {
        StringBuffer activityTitle = new StringBuffer(getResources().getString(R.string.title_contact_us));
        ArrayList<Page> tmpPages = PageItemForwardManager.getPageByForwardType(PageItemForwardTypeEnum.PageItemForwardTypeToContactUs, activityTitle);
        if (tmpPages != null && tmpPages.size() > 0) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), ForwardPagesActivity.class);
            intent.putExtra("ActivityTitle", String.valueOf(activityTitle));
            RingtonesBoxApplication.runtimeStorage.put("RKPagesNameForActivity", tmpPages);
            startActivity(intent);
        }
    }

    /**
     * Follows the same flow as contactUs, using the about-us forward type and title.
     */
    private void aboutUs() {
        StringBuffer activityTitle = new StringBuffer(getResources().getString(R.string.title_about_us));
        ArrayList<Page> tmpPages = PageItemForwardManager.getPageByForwardType(PageItemForwardTypeEnum.PageItemForwardTypeToAboutUs, activityTitle);
        if (tmpPages != null && tmpPages.size() > 0) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), ForwardPagesActivity.class);
            intent.putExtra("ActivityTitle", String.valueOf(activityTitle));
            RingtonesBoxApplication.runtimeStorage.put("RKPagesNameForActivity", tmpPages);
            startActivity(intent);
        }
    }
}
