package org.galdalin.ringtonesen.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.imagepipeline.core.ImagePipelineFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.galdalin.ringtonesen.AppConstants;
import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.RingtonesBoxApplication;
import org.galdalin.ringtonesen.data.SharedPreferencesManager;
import org.galdalin.ringtonesen.data.entity.Contact;
import org.galdalin.ringtonesen.data.entity.Page;
import org.galdalin.ringtonesen.data.entity.PageItem;
import org.galdalin.ringtonesen.data.entity.Ringtone;
import org.galdalin.ringtonesen.enums.PageItemStyleTypeEnum;
import org.galdalin.ringtonesen.manager.PageItemForwardManager;
import org.galdalin.ringtonesen.service.AWConfig;

/**
 * App-wide helpers: request parameters, the URL encryption shared with the server, version and
 * prompt rules, contacts, bundled default data and page item style rules.
 */
public class AWUtils {

    /**
     * RC4 key shared with the server. The ringtone endpoints get the app parameters encrypted with
     * it, and the server sends each ringtone url encrypted with it; both as RC4.encry_RC4_string
     * makes them (RC4 over the UTF-8 bytes, then Base64).
     */
    public static final String RC4Key = "RingtonesBoxKey";

    /**
     * Colours of a ringtone's hint tags, by the hint's position.
     */
    public static int[] hintsColors = {R.color.ringtone_tag_color1, R.color.ringtone_tag_color2,
            R.color.ringtone_tag_color3, R.color.ringtone_tag_color4};

    /**
     * Whether the phone has more than one SIM slot, set by initDoubleTelephoneSetting.
     */
    public static boolean isDoubleTelephone;

    /**
     * The query string that identifies the app and the device, as "k=v&k=v".
     */
    public static String getAppParams() {
        return String.format("appname=%s&appid=%s&version=%s&deviceid=%s&model=%s&sysversion=%s&market=%s",
                encode(AppConstants.AppName), encode(AppConstants.AppId), encode(appVersion()),
                encode(getDeviceID()), encode(getDeviceModel()), encode(getDeviceSystemVersion()),
                encode(AppConstants.MarketName));
    }

    /**
     * The app parameters encrypted with RC4Key, as one "params=" parameter.
     */
    public static String getAppCryptogramParams() {
        return "params=" + encode(RC4.encry_RC4_string(getAppParams(), RC4Key));
    }

    /**
     * Decrypts a ringtone url that the server sent. Null stays null.
     */
    public static String decryptionUrl(String url) {
        return RC4.decry_RC4(url, RC4Key);
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public static String getDeviceID() {
        String id = Settings.Secure.getString(RingtonesBoxApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The versionName of the app, "" when it has none.
     */
    public static String appVersion() {
        Context context = RingtonesBoxApplication.getInstance();
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (version != null) {
                return version;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * True when the config's rt_app_version is newer than appVersion(), comparing the dotted
     * numbers one by one ("1.10" is newer than "1.9").
     */
    public static boolean hasNewVersion() {
        String[] remote = AWConfig.getStringByName("rt_app_version", appVersion()).split("\\.");
        String[] local = appVersion().split("\\.");
        for (int i = 0; i < Math.max(remote.length, local.length); i++) {
            int r = i < remote.length ? versionNumber(remote[i]) : 0;
            int l = i < local.length ? versionNumber(local[i]) : 0;
            if (r != l) {
                return r > l;
            }
        }
        return false;
    }

    private static int versionNumber(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A newer version exists and "don't notify" was not ticked for this version.
     */
    public static boolean needShowUpdateDialog() {
        return hasNewVersion() && !isDontNotify(AppConstants.ShowUpdateDialogKey);
    }

    public static boolean needShowRateDialog() {
        return !isDontNotify(AppConstants.ShowRateDialogKey);
    }

    /**
     * The prompt services store appVersion() + ":" + checked under their key.
     */
    private static boolean isDontNotify(String key) {
        return (appVersion() + ":true").equals(SharedPreferencesManager.getInstance().getString(key, null));
    }

    /**
     * True once a ringtone has been played, so the full player has one to show.
     */
    public static boolean hasPlayRingtone() {
        return RingtonesBoxApplication.runtimeStorage.get(AppConstants.RKRingtoneForFullPlayer) != null;
    }

    public static boolean checkPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static Cursor queryContacts() {
        return RingtonesBoxApplication.getInstance().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.CUSTOM_RINGTONE},
                null, null, null);
    }

    /**
     * The contacts that have a custom ringtone; an empty list when there are none.
     */
    public static ArrayList<Contact> getCustomContacts() {
        ArrayList<Contact> contacts = new ArrayList<Contact>();
        Cursor cursor = queryContacts();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String ringtone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.CUSTOM_RINGTONE));
                if (ringtone != null && !"".equals(ringtone)) {
                    Contact contact = new Contact();
                    contact.setContactID(cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID)));
                    contact.setName(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
                    contact.setCustomRingtone(ringtone);
                    contacts.add(contact);
                }
            }
            cursor.close();
        }
        return contacts;
    }

    /**
     * The ids of the contacts whose custom ringtone is the file at path.
     */
    public static ArrayList<String> getSameContacts(String path) {
        ArrayList<String> ids = new ArrayList<String>();
        Context context = RingtonesBoxApplication.getInstance();
        Cursor cursor = queryContacts();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String ringtone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.CUSTOM_RINGTONE));
                if (ringtone != null && !"".equals(ringtone) && path.equals(FileUtil.getPath(context, Uri.parse(ringtone)))) {
                    ids.add(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID)));
                }
            }
            cursor.close();
        }
        return ids;
    }

    /**
     * The bundled JSON assets/NAME.json, in the shape the server answers; null when there is none.
     */
    public static String getDefaultDataByName(String name) {
        try {
            InputStream is = RingtonesBoxApplication.getInstance().getAssets().open(name + ".json");
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
            is.close();
            return os.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Styles that PageItemRecyclerViewAdapter has a view holder for.
     */
    public static boolean isSupportStyle(PageItem pageItem) {
        PageItemStyleTypeEnum style = PageItemStyleTypeEnum.getEnumByIndex(Integer.valueOf(pageItem.getStyle()));
        if (style == null) {
            return false;
        }
        switch (style) {
            case PageItemTypeFlowLayoutCycleScroll:
            case PageItemTypeFlowLayoutFourRound:
            case PageItemTypeFlowLayoutDoubleRectangle:
            case PageItemTypeFlowLayoutFourRectangle:
            case PageItemTypeFlowLayoutDoubleRound:
            case PageItemTypeFlowLayoutRankCategorys:
            case PageItemTypeFlowLayoutSingleList:
            case PageItemTypeComplexLayoutCoverList:
            case PageItemTypeFlowLayoutRankList:
            case PageItemTypeFlowLayoutTopics:
                return true;
            default:
                return false;
        }
    }

    /**
     * Styles shown as one row per ringtone.
     */
    public static boolean isRingtonesStyle(int style) {
        return style == PageItemStyleTypeEnum.PageItemTypeFlowLayoutSingleList.getIndex()
                || style == PageItemStyleTypeEnum.PageItemTypeFlowLayoutRankList.getIndex()
                || style == PageItemStyleTypeEnum.PageItemTypeFlowLayoutTopics.getIndex();
    }

    /**
     * The item's forward type has a handler.
     */
    public static boolean isSupportForwardStyle(PageItem pageItem) {
        return pageItem != null && pageItem.getForwardType() != null
                && PageItemForwardManager.isSupportForwardType(pageItem.getForwardType());
    }

    /**
     * Styles whose data is a list of categories.
     */
    public static boolean isNeedParseCategory(PageItemStyleTypeEnum style) {
        switch (style) {
            case PageItemTypeFlowLayoutCycleScroll:
            case PageItemTypeFlowLayoutFourRound:
            case PageItemTypeFlowLayoutDoubleRectangle:
            case PageItemTypeFlowLayoutFourRectangle:
            case PageItemTypeFlowLayoutDoubleRound:
            case PageItemTypeFlowLayoutThreeOneLine:
            case PageItemTypeFlowLayoutRankCategorys:
                return true;
            default:
                return false;
        }
    }

    /**
     * Styles whose data is a list of ringtones.
     */
    public static boolean isNeedParseRingtone(PageItemStyleTypeEnum style) {
        switch (style) {
            case PageItemTypeFlowLayoutSingleList:
            case PageItemTypeComplexLayoutCoverList:
            case PageItemTypeFlowLayoutRankList:
            case PageItemTypeFlowLayoutTopics:
                return true;
            default:
                return false;
        }
    }

    /**
     * Dims the view while it is pressed; clicks still reach it.
     */
    public static void highlightifyView(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setAlpha(0.5f);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1.0f);
                }
                return false;
            }
        });
    }

    /**
     * Bytes in Fresco's main disk cache; 0 until the cache has counted them.
     */
    public static long getImageCacheSize() {
        long size = ImagePipelineFactory.getInstance().getMainFileCache().getSize();
        return size < 0 ? 0 : size;
    }

    public static String getFeedbackUrl() {
        return String.format("%s/feedback?%s", AppConstants.URLRoot, getAppParams());
    }

    public static String buildShareUrl(Ringtone ringtone, String code) {
        return String.format("%s/share?fullname=%s&code=%s", AppConstants.URLRoot, ringtone.getFullname(), code);
    }

    public static String buildShareShortUrl(Ringtone ringtone, String code) {
        return String.format("%s/s/%s?c=%s", AppConstants.URLRoot, ringtone.getFullname(), code);
    }

    /**
     * Native ads are not shown: no page has an ad position.
     */
    public static int getNativeAdsPositonByPage(Page page) {
        return -1;
    }

    public static void initDoubleTelephoneSetting(Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            isDoubleTelephone = telephonyManager.getPhoneCount() > 1;
        }
    }
}
