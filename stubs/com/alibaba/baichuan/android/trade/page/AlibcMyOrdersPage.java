// Stand-in for the e-commerce trade and sign-in SDK (not the SDK): the orders.
package com.alibaba.baichuan.android.trade.page;

public class AlibcMyOrdersPage extends AlibcBasePage {
    public AlibcMyOrdersPage(int orderType, boolean isAllOrder) {
        super(TRADE + "orders?orderType=" + orderType + "&isAllOrder=" + isAllOrder);
    }
}
