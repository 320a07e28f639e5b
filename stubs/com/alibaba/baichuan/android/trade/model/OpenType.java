// Stand-in for Alibaba Baichuan's trade SDK: where a trade page opens.
package com.alibaba.baichuan.android.trade.model;

public enum OpenType {
    Native
}
