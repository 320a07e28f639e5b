// Stand-in for Alibaba Baichuan's trade SDK: a trade page given by its URL.
package com.alibaba.baichuan.android.trade.page;

public class AlibcPage {
    public final String url;

    public AlibcPage(String url) {
        this.url = url;
    }
}
