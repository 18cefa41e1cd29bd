// Stand-in for the e-commerce trade and sign-in SDK (not the SDK): an item's detail page.
package com.alibaba.baichuan.android.trade.page;

public class AlibcDetailPage extends AlibcBasePage {
    public AlibcDetailPage(String itemId) {
        super(TRADE + "item?itemId=" + encode(itemId));
    }
}
