// Stand-in for the e-commerce trade and sign-in SDK (not the SDK): what a trade ended in.
package com.alibaba.baichuan.android.trade.model;

public enum ResultType {
    TYPECART, TYPEPAY, TYPEUNKNOWN
}
