// Stand-in for the e-commerce trade and sign-in SDK (not the SDK): the signed-in account.
package com.ali.auth.third.core.model;

public class Session {
    public String openId;
    public String nick;
    public String avatarUrl;
    public String openSid;
}
