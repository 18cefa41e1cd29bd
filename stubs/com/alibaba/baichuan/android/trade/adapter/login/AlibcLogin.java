// Stand-in for the e-commerce trade and sign-in SDK (not the SDK): sign-in and sign-out. Its sign-in screen is an activity of the
// app's host, opened for a result; CallbackContext hands that result back here.
package com.alibaba.baichuan.android.trade.adapter.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ali.auth.third.core.broadcast.LoginAction;
import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.login.callback.LogoutCallback;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback;

/**
 * Keeps one shared sign-in state: showLogin stores the activity and callback and opens the sign-in
 * screen, onSignInResult uses that callback once and, on RESULT_OK, builds the session from the
 * result's extras, and logout or forget clear it; sign-in results and a completed logout broadcast
 * a LoginAction name.
 */
public class AlibcLogin {
    public static final String ACTION_SIGN_IN = "com.ali.auth.third.action.SIGN_IN";
    public static final int REQUEST_CODE = 5701;
    public static final int CANCELLED = 1003;
    public static final int NOT_SIGNED_IN = 1004;
    private static final AlibcLogin instance = new AlibcLogin();

    private Session session;
    private Activity activity;
    private AlibcLoginCallback pending;

    public static AlibcLogin getInstance() {
        return instance;
    }

    public void showLogin(Activity activity, AlibcLoginCallback callback) {
        if (!AlibcTradeSDK.isStarted()) {
            callback.onFailure(AlibcTradeSDK.NOT_STARTED, AlibcTradeSDK.NOT_STARTED_MESSAGE);
            return;
        }
        this.activity = activity;
        pending = callback;
        activity.startActivityForResult(new Intent(ACTION_SIGN_IN), REQUEST_CODE);
    }

    /** The sign-in screen's result: RESULT_OK with the account's extras signs it in. */
    public void onSignInResult(int resultCode, Intent data) {
        AlibcLoginCallback callback = pending;
        pending = null;
        if (callback == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            session = new Session();
            session.openId = data.getStringExtra("openId");
            session.nick = data.getStringExtra("nick");
            session.avatarUrl = data.getStringExtra("avatarUrl");
            session.openSid = data.getStringExtra("openSid");
            activity.sendBroadcast(new Intent(LoginAction.NOTIFY_LOGIN_SUCCESS.name()));
            callback.onSuccess();
        } else {
            activity.sendBroadcast(new Intent(LoginAction.NOTIFY_LOGIN_FAILED.name()));
            callback.onFailure(CANCELLED, "sign-in cancelled");
        }
    }

    public Session getSession() {
        return session;
    }

    public boolean isLogin() {
        return session != null;
    }

    public void logout(Context context, LogoutCallback callback) {
        if (!AlibcTradeSDK.isStarted()) {
            callback.onFailure(AlibcTradeSDK.NOT_STARTED, AlibcTradeSDK.NOT_STARTED_MESSAGE);
        } else if (session == null) {
            callback.onFailure(NOT_SIGNED_IN, "nobody is signed in");
        } else {
            session = null;
            context.sendBroadcast(new Intent(LoginAction.NOTIFY_LOGOUT.name()));
            callback.onSuccess();
        }
    }

    /** The SDK ended: the session and a pending sign-in are gone. */
    public void forget() {
        session = null;
        pending = null;
    }
}
