// Stand-in for the e-commerce trade and sign-in SDK (not the SDK): a page by its URL.
package com.alibaba.baichuan.android.trade.page;

public class AlibcPage extends AlibcBasePage {
    public AlibcPage(String url) {
        super(url);
    }
}
