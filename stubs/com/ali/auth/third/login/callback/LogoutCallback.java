// Stand-in for the e-commerce trade and sign-in SDK (not the SDK): the answer to a sign-out.
package com.ali.auth.third.login.callback;

public interface LogoutCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}
