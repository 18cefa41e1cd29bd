// Stand-in for the e-commerce trade and sign-in SDK (not the SDK): the cart.
package com.alibaba.baichuan.android.trade.page;

public class AlibcMyCartsPage extends AlibcBasePage {
    public AlibcMyCartsPage() {
        super(TRADE + "cart");
    }
}
