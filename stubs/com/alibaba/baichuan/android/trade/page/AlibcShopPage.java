// Stand-in for the e-commerce trade and sign-in SDK (not the SDK): a shop.
package com.alibaba.baichuan.android.trade.page;

public class AlibcShopPage extends AlibcBasePage {
    public AlibcShopPage(String shopId) {
        super(TRADE + "shop?shopId=" + encode(shopId));
    }
}
