/*
 * Waits for the config-update broadcast and, when remote config and a local check both allow it,
 * shows a delayed prompt offering the newer app version. onReceive reads the delay and an on/off
 * flag from AWConfig, then posts showUpdateDialog to run on the main thread. The dialog attaches
 * to the app's current activity and fills its texts from config keys, with local defaults.
 * Confirming opens the store page, and changing the checkbox records a per-version opt-out in
 * shared preferences.
 */
package org.galdalin.ringtonesen.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.arasthel.asyncjob.AsyncJob;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.RingtonesBoxApplication;
import org.galdalin.ringtonesen.data.SharedPreferencesManager;
import org.galdalin.ringtonesen.utils.AWUtils;

public class CheckUpdateService extends BroadcastReceiver {

    private static volatile CheckUpdateService instance = null;

    /**
     * Every construction overwrites the static instance, so getInstance returns the most recently
     * built receiver rather than the first one.
     */
    public CheckUpdateService() {
        super();
        instance = this;
    }

    public static CheckUpdateService getInstance() {
        if (instance == null) {
            synchronized (AWConfig.class) {
                if (instance == null) {
                    instance = new CheckUpdateService();
                }
            }
        }
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts with any other action are ignored.
        if (action.equals(AWConfig.AWConfigUpdateAction)) {
            // Delay is in milliseconds and defaults to 10 seconds when config lacks the key or
            // holds a non-number.
            int delay = AWConfig.getIntByName("rt_update_delay", 10 * 1000);
            // Defaults to 0, so the prompt stays off unless the remote or cached config sets this
            // flag to exactly 1.
            int show_update = AWConfig.getIntByName("rt_show_update_dialog", 0);
            if (AWUtils.needShowUpdateDialog() && show_update == 1) {
                // The Handler binds to the looper of the thread running onReceive; the AsyncJob
                // hop then makes sure the dialog work runs on the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                            @Override
                            public void doInUIThread() {
                                showUpdateDialog();
                            }
                        });
                    }
                }, delay);
            }
        }
    }

    /**
     * Holds the last dialog built, so the next call can dismiss it before showing another.
     */
    DialogPlus dialog;

    public void showUpdateDialog() {

        if (dialog != null) {
            dialog.dismiss();
        }

        // With no current activity there is nothing to attach a dialog to, so the call quietly
        // returns.
        final Activity activity = RingtonesBoxApplication.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }

        ViewHolder dialogContent = new ViewHolder(
                R.layout.view_dialog_update_content);

        // Header, footer and content come from separate layouts; the footer ids are reused here
        // for cancel, confirm and the opt-out checkbox.
        dialog = DialogPlus.newDialog(activity)
                .setHeader(R.layout.view_dialog_setringtone_header)
                .setFooter(R.layout.view_dialog_three_action)
                .setContentHolder(dialogContent).setGravity(Gravity.TOP)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {

                        // Clicks on views other than the two footer buttons fall through to
                        // default and leave the dialog open.
                        switch (view.getId()) {
                            case R.id.view_clear_history_dialog_cancel:

                                dialog.dismiss();
                                break;
                            case R.id.view_clear_history_dialog_ok:

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // Opens the app's store listing through a market URI, then closes
                                // the dialog after the activity is started.
                                intent.setData(Uri.parse("market://details?id=org.galdalin.ringtonesen"));
                                activity.startActivity(intent);
                                dialog.dismiss();
                                break;
                            default:
                                break;
                        }

                    }
                }).create();

        ((TextView) dialog.getHeaderView().findViewById(R.id.view_dialog_title)).setText(R.string.update_dialog_title);

        ((TextView) dialog.getFooterView().findViewById(
                R.id.view_clear_history_dialog_ok)).setText(R.string.update_now);
        ((Button) dialog.getFooterView().findViewById(
                R.id.view_clear_history_dialog_cancel)).setBackgroundResource(R.drawable.dialog_cancel_button);

        CheckBox checkBox = (CheckBox) dialog.getFooterView().findViewById(
                R.id.view_clear_history_dialog_dont_notif);
        // Each toggle rewrites ShowUpdateDialogKey as appVersion, a colon and the checked state;
        // with version V, ticking the box stores "V:true", which ties the opt-out to the running
        // version.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                SharedPreferencesManager.getInstance().updateString("ShowUpdateDialogKey", AWUtils.appVersion() + ":" + String.valueOf(isChecked));
            }
        });

        // The version defaults to the installed one when config lacks rt_app_version; the size and
        // change notes below likewise fall back to built-in text when their keys are missing or
        // are not strings.
        String version = AWConfig.getStringByName("rt_app_version", AWUtils.appVersion());
        ((TextView) dialogContent.getInflatedView().findViewById(R.id.view_update_version_description)).setText(String.format(activity.getResources().getString(R.string.version_description), version));
        ((TextView) dialogContent.getInflatedView().findViewById(R.id.view_update_version_size)).setText(String.format(activity.getResources().getString(R.string.version_size), AWConfig.getStringByName("rt_apk_size", "6.2M")));
        ((TextView) dialogContent.getInflatedView().findViewById(R.id.view_update_instructions)).setText(AWConfig.getStringByName("rt_update_nstructions", "1：新增排行榜\n2：新增铃声设置\n3：新增循环播放"));

        dialog.show();
    }

}
