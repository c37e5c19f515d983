/*
 * Stand-in for the MiPush SDK's client (the SDK is not served by any registry): the push service is
 * not rebuilt here. Registering gives the device a registration id, made once and kept, and
 * answers the app's own PushMessageReceiver with a successful "register" command result that
 * carries it.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.UUID;

public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";

    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences preferences = context.getSharedPreferences("mipush", Context.MODE_PRIVATE);
        String regId = preferences.getString("regid", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString();
            preferences.edit().putString("regid", regId).apply();
        }
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE,
                new MiPushCommandMessage(COMMAND_REGISTER, Collections.singletonList(regId), 0L));
        context.sendBroadcast(intent);
    }
}
