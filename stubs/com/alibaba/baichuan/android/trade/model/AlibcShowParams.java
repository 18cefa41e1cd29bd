// Stand-in for the e-commerce trade and sign-in SDK (not the SDK): how a page is shown (the stand-in shows every page the same way).
package com.alibaba.baichuan.android.trade.model;

public class AlibcShowParams {
    public AlibcShowParams(OpenType openType, boolean backToApp) {
    }
}
