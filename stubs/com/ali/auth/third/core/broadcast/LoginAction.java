// Stand-in for the e-commerce trade and sign-in SDK (not the SDK): the broadcast actions it sends.
package com.ali.auth.third.core.broadcast;

public enum LoginAction {
    NOTIFY_LOGIN_SUCCESS, NOTIFY_LOGIN_FAILED, NOTIFY_LOGOUT
}
