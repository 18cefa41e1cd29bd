// Stand-in for the e-commerce trade and sign-in SDK (not the SDK): its start, its defaults and its end.
package com.alibaba.baichuan.android.trade;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.alibaba.baichuan.android.trade.model.AlibcTaokeParams;

public class AlibcTradeSDK {
    /** What every show and sign-in call answers while the SDK is not started. */
    public static final int NOT_STARTED = 1001;
    public static final String NOT_STARTED_MESSAGE = "the SDK is not started";

    private static boolean started;
    static AlibcTaokeParams taokeParams;
    static String isvCode;

    public static boolean isStarted() {
        return started;
    }

    /** Answers on the main looper, after the call has returned. */
    public static void asyncInit(Context context, final AlibcTradeInitCallback callback) {
        // This stub always succeeds and never calls onFailure, unlike the SDK, which can answer a
        // failed start through onFailure.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                started = true;
                callback.onSuccess();
            }
        });
    }

    public static void setTaokeParams(AlibcTaokeParams params) {
        taokeParams = params;
    }

    public static void setISVCode(String code) {
        isvCode = code;
    }

    /** Ends the SDK: its defaults and the session are forgotten. */
    public static void destory() {
        started = false;
        taokeParams = null;
        isvCode = null;
        AlibcLogin.getInstance().forget();
    }
}
