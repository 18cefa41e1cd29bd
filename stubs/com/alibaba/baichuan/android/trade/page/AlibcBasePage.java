// Stand-in for the e-commerce trade and sign-in SDK (not the SDK): a page to show, as the stand-in's own URL of what it holds.
package com.alibaba.baichuan.android.trade.page;

import android.net.Uri;

public abstract class AlibcBasePage {
    static final String TRADE = "http://trade.invalid/";
    public final String url;

    AlibcBasePage(String url) {
        this.url = url;
    }

    static String encode(String value) {
        return Uri.encode(value);
    }
}
