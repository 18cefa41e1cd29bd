// Stand-in for the e-commerce trade and sign-in SDK (not the SDK): the answer to a sign-in.
package com.alibaba.baichuan.android.trade.callback;

public interface AlibcLoginCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}
