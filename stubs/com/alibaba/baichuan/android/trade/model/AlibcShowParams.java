// Stand-in for Alibaba Baichuan's trade SDK: how a trade page is shown.
package com.alibaba.baichuan.android.trade.model;

public class AlibcShowParams {
    public final OpenType openType;

    public AlibcShowParams(OpenType openType, boolean unused) {
        this.openType = openType;
    }
}
