// Stand-in for the e-commerce trade and sign-in SDK (not the SDK): how a page is opened.
package com.alibaba.baichuan.android.trade.model;

public enum OpenType {
    H5
}
