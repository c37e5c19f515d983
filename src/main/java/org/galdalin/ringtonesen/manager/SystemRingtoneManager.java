/*
 * Writes an audio file into the platform media store and makes it the default ringtone,
 * notification or alarm sound, or a per-contact ringtone. setVoice and setRingtoneForContact both
 * work the same way. Each deletes any media row with the same file path and inserts a fresh row
 * carrying new flags. It then points the system defaults or the contact rows at the returned
 * content URI. For the notification type, setVoice also copies the URI or path into extra system
 * settings keys listed by a config string. One lazily created instance is shared through
 * getSystemRingtoneManager.
 */
package org.galdalin.ringtonesen.manager;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.ArrayList;

import org.galdalin.ringtonesen.RingtonesBoxApplication;
import org.galdalin.ringtonesen.service.AWConfig;
import org.galdalin.ringtonesen.utils.AWUtils;

/**
 * 设置系统铃声管理器
 */
public class SystemRingtoneManager {

    private static volatile SystemRingtoneManager systemRingtoneManager;

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * volatile field makes the fully built object visible to other threads.
     */
    public static SystemRingtoneManager getSystemRingtoneManager() {
        if (systemRingtoneManager == null) {
            synchronized (SystemRingtoneManager.class) {
                if (systemRingtoneManager == null) {
                    systemRingtoneManager = new SystemRingtoneManager();
                }
            }
        }
        return systemRingtoneManager;
    }

    private SystemRingtoneManager() {

    }

    /**
     * 设置全局铃声
     * 铃声类型(0:铃声, 1:通知, 2:闹铃)；与当前默认铃声同名的类型也会一并设置
     *
     * @param strPath      音频路径
     * @param ringtoneType 音频类型
     */
    public void setVoice(String strPath, int ringtoneType) {
        RingtonesBoxApplication context = RingtonesBoxApplication.getInstance();
        File file = new File(strPath);

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.Audio.Media.ARTIST, "None");

        // All four flags start false, so the re-inserted row carries only the types chosen below.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        boolean setIsRing = false;
        boolean setIsMessage = false;
        boolean setIsAlarm = false;
        if(file.getName() !=null) {
            // Since && binds tighter than ||, a type is set when it is the requested one, or when
            // the current default of that type has a title equal to this file name. Example:
            // ringtoneType 1 for song.mp3, while the default ringtone's title is also song.mp3,
            // sets both the notification and ringtone flags, so both defaults move to the new row.
            if (0 == ringtoneType || getDefaultRingtone(RingtoneManager.TYPE_RINGTONE) != null && file.getName().equals(getDefaultRingtone(RingtoneManager.TYPE_RINGTONE).getTitle(context))) {
                setIsRing = true;
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            }

            if (1 == ringtoneType || getDefaultRingtone(RingtoneManager.TYPE_NOTIFICATION) != null && file.getName().equals(getDefaultRingtone(RingtoneManager.TYPE_NOTIFICATION).getTitle(context))) {
                setIsMessage = true;
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            }

            if (2 == ringtoneType || getDefaultRingtone(RingtoneManager.TYPE_ALARM) != null && file.getName().equals(getDefaultRingtone(RingtoneManager.TYPE_ALARM).getTitle(context))) {
                setIsAlarm = true;
                values.put(MediaStore.Audio.Media.IS_ALARM, true);
            }

            // The delete by _data clears any earlier row for this exact path, so the insert yields
            // one row whose flags match values; the URI it returns is what the defaults are set
            // to.
            Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());

            RingtonesBoxApplication.getInstance().getContentResolver().delete(contentUri, "_data=?", new String[]{file.getAbsolutePath()});
            Uri	uri = RingtonesBoxApplication.getInstance().getContentResolver().insert(contentUri, values);
            if (setIsRing) {
                RingtoneManager.setActualDefaultRingtoneUri(RingtonesBoxApplication.getInstance(), RingtoneManager.TYPE_RINGTONE, uri);
            }
            if (setIsMessage) {
                RingtoneManager.setActualDefaultRingtoneUri(RingtonesBoxApplication.getInstance(), RingtoneManager.TYPE_NOTIFICATION, uri);
                // The notification type also goes through setMessage, which writes the same URI or
                // path into further system settings keys.
                setMessage(uri, strPath, file.getName());

            }
            if (setIsAlarm) {
                RingtoneManager.setActualDefaultRingtoneUri(RingtonesBoxApplication.getInstance(), RingtoneManager.TYPE_ALARM, uri);
            }

        }

    }

    /**
     * 获取默认的来电铃声，通知音，提醒音
     * RingtoneManager.TYPE_RINGTONE:铃声, RingtoneManager.TYPE_NOTIFICATION:通知  RingtoneManager.TYPE_ALARM:闹铃
     *
     * @param type 铃声类型
     * @return 默认铃声
     */
    public static Ringtone getDefaultRingtone(int type) {
        // Resolves the current default URI for the type and wraps it in a Ringtone; the result can
        // be null, which is why setVoice checks it before reading the title.
        Ringtone defaultRingtone = RingtoneManager.getRingtone(RingtonesBoxApplication.getInstance(), RingtoneManager.getActualDefaultRingtoneUri(RingtonesBoxApplication.getInstance(),type));

        return defaultRingtone;
    }


    // 设置信息铃声
    static void setMessage(Uri uri, String path, String name) {
        // An exception from any write, for example when the app may not change system settings,
        // ends the loop, so later entries are not written.
        try {
             RingtonesBoxApplication context =  RingtonesBoxApplication.getInstance();
            ContentResolver resolver = context.getContentResolver();
            // The config value is a ;-separated list of flag:key pairs, with the literal string as
            // the fallback. For example, uri:sms_received_sound writes the new content URI under
            // the system setting sms_received_sound, and path:mms_sound_file_path writes the file
            // path under mms_sound_file_path.
            String  keys = AWConfig.getStringByName("rt_set_shortmessage_config","uri:sms_received_sound;uri:oppo_sms_notification_sound;uri:notification_sim2;path:mms_sound_file_path;uri:message_sound");
            String[] entries = keys.split(";");
            for(String entry : entries){
                if(entry == null || "".equals(entry))
                    continue;
                String[] parts = entry.split(":");
                // Entries that do not split into exactly two parts on ':' are skipped.
                if(parts.length != 2)
                    continue;
                String flag = parts[0];
                String key = parts[1];

                if(flag == null || key == null ||"".equals(key))
                    continue;
                    if("uri".equals(flag)){
                        if (uri != null) {
                            Settings.System.putString(context.getContentResolver(), key, uri.toString());
                        }
                    }
                    if("path".equals(flag)){
                        if (path != null) {
                            Settings.System.putString(context.getContentResolver(), key, path);
                        }
                    }
                if("name".equals(flag)){
                    if (path != null) {
                        Settings.System.putString(context.getContentResolver(), key, name);
                    }
                }
            }

        } catch (Exception e) {

        }
    }


    // 设置联系人铃声
    public void setContactRingtone(String contactId, String voicePath) {
        // Wraps the single id in a one-element list so that both overloads share
        // setRingtoneForContact.
        ArrayList<String> contactIds = new ArrayList<String>(1);
        contactIds.add(contactId);
        setRingtoneForContact(contactIds,voicePath);
    }

    public void setContactRingtone(ArrayList<String> contactIds, String path) {
        setRingtoneForContact(contactIds,path);
    }


    /**
     * Replaces each double quote with a backslash. Below, its result is only logged, while the
     * delete passes the path as a bound selection argument.
     */
    public String sqliteEscape(String keyWord){
        keyWord = keyWord.replace("\"", "\\");
        return keyWord;
    }


    /**
     * A null path clears the custom ringtone of every listed contact. Otherwise the file is
     * re-inserted into the media store and its URI is written to each contact. ditems copies the
     * caller's list, so adding the contacts returned by getSameContacts does not alter the list
     * that was passed in.
     */
    public void setRingtoneForContact(ArrayList<String>  contactIds,String path){
        RingtonesBoxApplication context =  RingtonesBoxApplication.getInstance();
        try {
            ArrayList<String>  ditems= new ArrayList<>();
            ditems.addAll(contactIds);
            ContentValues values = new ContentValues();


            if(path == null)
            {
                values.putNull(ContactsContract.Contacts.CUSTOM_RINGTONE);
            }
            else
            {
                File file = new File(path);
                if (!file.isFile()) {

                }
                Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
                String mMediaPath;
                mMediaPath = file.getAbsolutePath();
                values.put(MediaStore.MediaColumns.DATA,mMediaPath );
                values.put(MediaStore.MediaColumns.TITLE, file.getName());
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                ArrayList<String> list =AWUtils.getSameContacts(path);
                if(list != null){
                    ditems.addAll(list);
                }

                RingtonesBoxApplication.getInstance().getContentResolver().delete(contentUri, "_data=?", new String[]{file.getAbsolutePath()});

                Logger.i("sql string:"+ sqliteEscape(file.getAbsolutePath()));
                Uri ringtoneUri = RingtonesBoxApplication.getInstance().getContentResolver().insert(contentUri, values);
                // If the insert returns null, toString throws here, and the catch below ends the
                // method before any contact is updated.
                values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringtoneUri.toString());
            }
            ContentResolver resolver =  context.getContentResolver();
            // There is one update per id, each matching the contact row whose _ID equals it.
            for(String id:ditems) {
                resolver.update(ContactsContract.Contacts.CONTENT_URI, values, ContactsContract.Contacts._ID + "=" + id, null);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }



}
