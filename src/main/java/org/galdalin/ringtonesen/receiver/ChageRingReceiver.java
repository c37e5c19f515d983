/*
 * Handles the com.android.mms.change.ring broadcast by registering the audio file named in its
 * path extra as a notification sound. It then stores the new content URI as pref_key_ringtone in
 * the com.android.mms package's shared preferences. Everything goes through a package context of
 * com.android.mms, so nothing changes when that package is absent.
 */
package org.galdalin.ringtonesen.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.MediaStore;

import com.orhanobut.logger.Logger;

import java.io.File;

import org.galdalin.ringtonesen.RingtonesBoxApplication;
import org.galdalin.ringtonesen.utils.FileUtil;

public class ChageRingReceiver extends BroadcastReceiver {
    static PowerManager.WakeLock mStartingService;
    final static Object mStartingServiceSync = new Object();
    private static ChageRingReceiver sInstance;
    private final static String mACTION = "com.android.mms.change.ring";

    /**
     * Lazily creates and caches one instance on the first call.
     */
    public static ChageRingReceiver getInstance() {
        if (sInstance == null) {
            sInstance = new ChageRingReceiver();
        }
        return sInstance;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(mACTION)) {
            Context otherAppsContext = null;
            try {
                // CONTEXT_IGNORE_SECURITY lets a context be created for another package; when
                // com.android.mms is not installed, the receiver returns without changing
                // anything.
                otherAppsContext = context.createPackageContext("com.android.mms", Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return;
            }

            File file = new File(intent.getStringExtra("path"));
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, file.getName());
            values.put(MediaStore.MediaColumns.SIZE, file.length());

            // Only IS_NOTIFICATION is true, so the row is listed only as a notification sound.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);

            Uri newUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            Logger.d("path_" + FileUtil.getPath(otherAppsContext, newUri));
            System.out.println("newUri------222------------->" + newUri);
            // The old row for this path is deleted through this app's resolver, while the insert
            // goes through the other package's context; a null insert result ends the handler
            // before the preferences change.
            RingtonesBoxApplication.getInstance().getContentResolver().delete(newUri, "_data=?", new String[]{file.getAbsolutePath()});

            // Insert it into the database
            Uri uri = otherAppsContext.getContentResolver().insert(newUri, values);


            Logger.d("path_222" + FileUtil.getPath(otherAppsContext, newUri));
            System.out.println("newUri------222------------->" + uri);
            if (uri == null) {
                return;
            }

            SharedPreferences prefs = otherAppsContext.getSharedPreferences("com.android.mms_preferences", Context.MODE_PRIVATE);
            final android.content.SharedPreferences.Editor e = prefs.edit();
            System.out.println("s-------222------------->" + prefs.getString("pref_key_ringtone", "11112"));
            // apply writes asynchronously and commit then writes synchronously; if the editor has
            // no apply and throws AbstractMethodError, commit alone is used.
            e.putString("pref_key_ringtone", uri.toString());
            try {
                e.apply();
                e.commit();
            } catch (AbstractMethodError unused) {
                e.commit();
            }


        }
    }
}
