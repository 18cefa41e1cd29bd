// Stand-in for the e-commerce trade and sign-in SDK (not the SDK): the result of a trade on a page that was shown.
package com.alibaba.baichuan.android.trade.model;

import java.util.List;

public class TradeResult {
    public ResultType resultType;
    public PayResult payResult = new PayResult();

    public TradeResult(ResultType resultType, List<String> paySuccessOrders) {
        this.resultType = resultType;
        payResult.paySuccessOrders = paySuccessOrders;
    }

    public static class PayResult {
        public List<String> paySuccessOrders;
    }
}
