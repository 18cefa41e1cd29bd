// Stand-in for the e-commerce trade and sign-in SDK (not the SDK): adding an item to the cart.
package com.alibaba.baichuan.android.trade.page;

public class AlibcAddCartPage extends AlibcBasePage {
    public AlibcAddCartPage(String itemId) {
        super(TRADE + "addCart?itemId=" + encode(itemId));
    }
}
