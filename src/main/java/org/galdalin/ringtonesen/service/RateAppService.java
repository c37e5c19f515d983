/*
 * Shows a delayed request to rate the app once the remote config broadcast arrives and
 * AWUtils.needShowRateDialog allows it. onReceive reads the delay from AWConfig and schedules
 * showRateDialog on the main thread. The dialog attaches to the current activity and takes its
 * icon and message from config, with local fallbacks. Confirming opens the store listing, and the
 * checkbox saves a per-version opt-out flag in shared preferences. Unlike the update prompt, it
 * has no config on/off switch and survives a missing store app.
 */
package org.galdalin.ringtonesen.service;

import android.app.Activity;
import android.content.ActivityNotFoundException;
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
import com.facebook.drawee.view.SimpleDraweeView;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.RingtonesBoxApplication;
import org.galdalin.ringtonesen.data.SharedPreferencesManager;
import org.galdalin.ringtonesen.utils.AWUtils;

public class RateAppService extends BroadcastReceiver {

    private static volatile RateAppService instance = null;

    /**
     * Every construction overwrites the static instance, so getInstance hands back the latest
     * receiver built.
     */
    public RateAppService() {
        super();
        instance = this;
    }

    public static RateAppService getInstance() {
        if (instance == null) {
            synchronized (RateAppService.class) {
                if (instance == null) {
                    instance = new RateAppService();
                }
            }
        }
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(AWConfig.AWConfigUpdateAction)) {
            // The default wait is 60000 ms, six times the update prompt's default of 10000 ms;
            // numbers from config arrive as Double and are truncated to int.
            int delay = AWConfig.getIntByName("rt_rate_delay", 60 * 1000);
            // Only the local check gates this prompt; no config flag is consulted.
            if (AWUtils.needShowRateDialog()) {
                // The Handler uses the looper of the thread running onReceive, and AsyncJob then
                // moves the dialog work onto the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                            @Override
                            public void doInUIThread() {
                                showRateDialog();
                            }
                        });
                    }
                }, delay);
            }
        }
    }

    /**
     * Holds the last rate dialog built, so a later call can dismiss it first.
     */
    DialogPlus dialog;

    public void showRateDialog() {

        // Dismissing the earlier dialog first means repeated calls leave only the newest rate
        // prompt on screen.
        if (dialog != null) {
            dialog.dismiss();
        }

        // With no current activity, no dialog is built and the call simply returns.
        final Activity activity = RingtonesBoxApplication.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }

        ViewHolder dialogContent = new ViewHolder(
                R.layout.view_dialog_rate_content);

        dialog = DialogPlus.newDialog(activity)
                .setHeader(R.layout.view_dialog_rate_header)
                .setFooter(R.layout.view_dialog_three_action)
                .setContentHolder(dialogContent).setGravity(Gravity.TOP)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {

                        switch (view.getId()) {
                            // Cancel only closes the dialog; it writes no preference, so the
                            // opt-out comes solely from the checkbox.
                            case R.id.view_clear_history_dialog_cancel:

                                dialog.dismiss();
                                break;
                            case R.id.view_clear_history_dialog_ok:
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id=org.galdalin.ringtonesen"));
                                // If no app handles market URIs, the exception is printed and the
                                // dialog still closes below.
                                try {
                                    activity.startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                                dialog.dismiss();
                                break;
                            default:
                                break;
                        }

                    }
                }).create();

            ((TextView) dialog.getFooterView().findViewById(
                    R.id.view_clear_history_dialog_ok)).setText(R.string.give_rate);
        ((Button) dialog.getFooterView().findViewById(
                R.id.view_clear_history_dialog_cancel)).setBackgroundResource(R.drawable.dialog_cancel_button);

        CheckBox checkBox = (CheckBox) dialog.getFooterView().findViewById(
                R.id.view_clear_history_dialog_dont_notif);
        // Each toggle stores appVersion, a colon and the checked state under ShowRateDialogKey;
        // with version V, unticking stores "V:false".
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                SharedPreferencesManager.getInstance().updateString("ShowRateDialogKey", AWUtils.appVersion() + ":" + String.valueOf(isChecked));
            }
        });

        // The shared three-action footer has a separator line, which this prompt hides.
        dialog.getFooterView().findViewById(R.id.view_dialog_spparated_line).setVisibility(View.GONE);

        SimpleDraweeView iconView = (SimpleDraweeView) dialog.getHeaderView().findViewById(R.id.view_dialog_rate_icon);

        // The icon is set only when rt_rate_icon holds a string; otherwise the view is left as
        // inflated.
        if(AWConfig.getStringByName("rt_rate_icon", null) != null){

            // The string is parsed as a URI and handed to the drawee view, which loads the image
            // from it.
            iconView.setImageURI(Uri.parse(AWConfig.getStringByName("rt_rate_icon", "")));
        }
        ((TextView) dialogContent.getInflatedView().findViewById(R.id.view_dialog_rate_text)).setText(AWConfig.getStringByName("rt_rate_text", activity.getString(R.string.rate_text)));

        dialog.show();
    }
}
