// Stand-in for the e-commerce trade and sign-in SDK (not the SDK): where the app hands activity results back.
package com.ali.auth.third.ui.context;

import android.content.Intent;

import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;

public class CallbackContext {
    /** Only the sign-in screen's request code is the SDK's; every other result is left alone. */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AlibcLogin.REQUEST_CODE) {
            AlibcLogin.getInstance().onSignInResult(resultCode, data);
        }
    }
}
