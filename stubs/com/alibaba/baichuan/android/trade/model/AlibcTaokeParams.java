// Stand-in for the e-commerce trade and sign-in SDK (not the SDK): the affiliate (taoke) parameters of a page.
package com.alibaba.baichuan.android.trade.model;

public class AlibcTaokeParams {
    public final String pid;
    public final String unionId;
    public final String subPid;

    public AlibcTaokeParams(String pid, String unionId, String subPid) {
        this.pid = pid;
        this.unionId = unionId;
        this.subPid = subPid;
    }
}
