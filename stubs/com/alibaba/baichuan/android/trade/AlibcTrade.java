// Stand-in for Alibaba Baichuan's trade SDK, which can't be had here: opens the page's URL with
// ACTION_VIEW, in the Taobao app for OpenType.Native when it is installed.
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.AlibcTaokeParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;

import java.util.Map;

public class AlibcTrade {
    private static final String TAOBAO = "com.taobao.taobao";

    public static void show(Activity activity, AlibcPage page, AlibcShowParams showParams, AlibcTaokeParams taokeParams,
                            Map<String, String> exParams, AlibcTradeCallback callback) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(page.url));
        try {
            if (showParams.openType == OpenType.Native) {
                activity.getPackageManager().getPackageInfo(TAOBAO, 0);
                intent.setPackage(TAOBAO);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // No Taobao app: the page opens wherever else it can.
        }
        try {
            activity.startActivity(intent);
            // Success is reported as soon as the page starts, whereas Baichuan calls
            // onTradeSuccess only after a trade completes.
            callback.onTradeSuccess(new AlibcTradeResult());
        } catch (ActivityNotFoundException e) {
            callback.onFailure(-1, e.getMessage());
        }
    }
}
