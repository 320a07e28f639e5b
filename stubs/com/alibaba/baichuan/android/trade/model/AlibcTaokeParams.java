// Stand-in for Alibaba Baichuan's trade SDK: the affiliate parameters, which MyPlugin leaves null.
package com.alibaba.baichuan.android.trade.model;

public class AlibcTaokeParams {
}
