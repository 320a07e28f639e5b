// Stand-in for Alibaba Baichuan's trade SDK: the result of an opened trade page.
package com.alibaba.baichuan.trade.biz.context;

public class AlibcTradeResult {
}
