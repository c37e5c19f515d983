/*
 * Runs once per app process when it starts. It stores itself as a static instance, then sets up
 * Flurry, Fresco, the app config, dual-SIM telephony settings and JPush, and registers MiPush only
 * in the main process. BaseActivity records the resumed screen through setCurrentActivity and
 * clears it on pause or destroy, so other code can read the foreground activity here.
 * runtimeStorage is a static map shared by the whole process. Two further methods walk
 * content-provider cursors and log the rows they read.
 */
package org.galdalin.ringtonesen;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.orhanobut.logger.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.galdalin.ringtonesen.activity.RingtonesBoxMainActivity;
import org.galdalin.ringtonesen.manager.FlurryManager;
import org.galdalin.ringtonesen.service.AWConfig;
import org.galdalin.ringtonesen.utils.AWUtils;

public class RingtonesBoxApplication extends Application {

    /**
     * Assigned in onCreate. getInstance returns null before the framework has created the
     * application, so callers such as the initializer of AppConstants.MarketName must run after
     * that point.
     */
    private static RingtonesBoxApplication instance;
    /**
     * A plain HashMap with no synchronization, shared by every caller in the process.
     */
    public static Map<String, Object> runtimeStorage = new HashMap<String, Object>();

    public RingtonesBoxMainActivity mainActivity;
    private Activity mCurrentActivity = null;

    public static RingtonesBoxApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before any SDK setup, so code that runs during that setup can already reach the
        // instance through getInstance().
        instance = this;
        //init Flurry
        FlurryManager.init(this);

        Fresco.initialize(this);

        AWConfig.getInstance().initialization();

        AWUtils.initDoubleTelephoneSetting(this);

        JPushInterface.setDebugMode(false); 	// 设置开启日志,发布时请关闭日志
        JPushInterface.init(this);

        // onCreate runs in every process the app starts, including separate service processes.
        // This check limits MiPush registration to the main process.
        if (shouldInit()) {
            MiPushClient.registerPush(this, AppConstants.APP_ID, AppConstants.APP_KEY);
        }
    }

    /**
     * Queries every contact, then runs two more queries per contact, filtered by CONTACT_ID: one
     * for phone numbers and one for email addresses. A book of N contacts therefore costs 2N+1
     * queries. It logs the contact id, display name, custom ringtone and each phone number.
     */
    public void testReadAllContacts(Context mContext) {
        ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = resolver.query(
                ContactsContract.Contacts.CONTENT_URI,// Contacts
                null, null, null, null);
        int contactIdIndex = 0;
        int nameIndex = 0;
        int customRingtone = 0;
        // Column indexes are looked up only when rows exist. With zero rows the loop below never
        // runs, so the default of 0 is never used.
        if (cursor.getCount() > 0) {
            contactIdIndex = cursor
                    .getColumnIndex(ContactsContract.Contacts._ID);
            nameIndex = cursor
                    .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            customRingtone = cursor
                    .getColumnIndex(ContactsContract.Contacts.CUSTOM_RINGTONE);
        }
        while (cursor.moveToNext()) {
            String contactID = cursor.getString(contactIdIndex);
            // contact name
            String name = cursor.getString(nameIndex);

            String custom = cursor.getString(customRingtone);

            Logger.i("contactID:" + contactID);
            Logger.i("contactName:" + name);
            Logger.i("customRingtone:" + custom);

            Cursor phones = mContext.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactID,
                    null, null);
            int phoneNumberIndex = 0;
            // The same guard applies here: the index is resolved only when this contact has phone
            // rows.
            if (phones.getCount() > 0) {
                phoneNumberIndex = phones
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            }

            while (phones.moveToNext()) {
                String phoneNumber = phones.getString(phoneNumberIndex);
                Logger.i("phoneNumber" + phoneNumber);
            }
            // Closed inside the loop, so each per-contact cursor is released before the next
            // contact is read.
            phones.close();

            Cursor emails = mContext.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID
                            + "=" + contactID, null, null);
            int emailIndex = 0;
            if (emails.getCount() > 0) {
                emailIndex = emails
                        .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
            }
            while (emails.moveToNext()) {
                String emailAddress = emails.getString(emailIndex);
            }
            emails.close();
        }
        cursor.close();
    }

    /**
     * Reads every row of Settings.System, sorted by the _ID column, and logs columns 0, 1 and 2 by
     * position. The output therefore depends on the provider's column order and needs at least
     * three columns.
     */
    private void scannerMediaFile() {
        Uri uri = Settings.System.CONTENT_URI;
        Logger.d("url:%s", uri.toString());

        Cursor cursor = getContentResolver().query(uri, null, null, null,
                MediaStore.Audio.Media._ID + " asc");

        while (cursor.moveToNext()) {
            String id = cursor.getString(0);
            String type = cursor.getString(1);
            String path = cursor.getString(2);

            Log.w("", "test" + id + "    " + type + "   path:" + path);
        }
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity mCurrentActivity) {
        this.mCurrentActivity = mCurrentActivity;
    }

    /**
     * Returns true only if a running process has this pid and a name equal to the package name,
     * which is the default name of the main process. A secondary process named, for example,
     * "org.galdalin.ringtonesen:push" fails the equality check, so the method returns false there.
     */
    private boolean shouldInit() {
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = mActivityManager
                .getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
}
