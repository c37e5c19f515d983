/*
 * Stand-in for the CMMusic carrier billing SDK's ringback tone calls (the SDK is not served by any
 * registry): billing is not rebuilt here, so every purchase answers unpaid, on the main thread, and
 * no ringback tone is set.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cmsc.cmmusic.common.data.Result;

public class RingbackManagerInterface {

    public static void buyRingBack(Context context, String musicId, final CMMusicCallback<Result> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.operationResult(new Result("999999", "Not paid: carrier billing is not available"));
            }
        });
    }

    public static void setDefaultCrbt(Context context, String musicId) {
    }
}
