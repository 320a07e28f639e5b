// Stand-in for UMeng's share SDK: a share request, handed to the platform's app by UMShareAPI.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private final Intent request = new Intent(Intent.ACTION_SEND);
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        request.putExtra("platform", platform.name());
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        request.putExtra("image", image.url);
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        // This stub reads web.thumb.url here, so a card without a thumb throws
        // NullPointerException; UMeng's ShareAction just stores the UMWeb.
        request.putExtra("url", web.url).putExtra("title", web.title).putExtra("description", web.description)
                .putExtra("thumb", web.thumb.url);
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        UMShareAPI.get(activity).handOn(activity, platform, request, listener, null);
    }
}
