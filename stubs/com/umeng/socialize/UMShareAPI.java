// Stand-in for UMeng's share SDK, which can't be had here: hands a share or a sign-in to the
// platform's app and passes its answer, back through onActivityResult, to the waiting listener.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final int REQUEST_CODE = 0x554d;
    private static final int ACTION_GET_PROFILE = 2;
    private static UMShareAPI instance;

    private UMShareConfig config = new UMShareConfig();
    private SHARE_MEDIA platform;
    private UMShareListener shareListener;
    private UMAuthListener authListener;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void setShareConfig(UMShareConfig config) {
        this.config = config;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        handOn(activity, platform, new Intent("com.umeng.socialize.SIGN_IN").putExtra("needAuth", config.needAuth), null, listener);
    }

    /**
     * Never calls the listener's onStart, which UMeng calls when a share or sign-in begins.
     */
    void handOn(Activity activity, SHARE_MEDIA platform, Intent request, UMShareListener share, UMAuthListener auth) {
        this.platform = platform;
        shareListener = share;
        authListener = auth;
        try {
            activity.getPackageManager().getPackageInfo(platform.appPackage, 0);
            activity.startActivityForResult(request.setPackage(platform.appPackage), REQUEST_CODE);
        } catch (PackageManager.NameNotFoundException e) {
            onActivityResult(REQUEST_CODE, Activity.RESULT_FIRST_USER, null);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        Throwable error = new IllegalStateException(platform.appPackage + " answered " + resultCode);
        if (shareListener != null) {
            if (resultCode == Activity.RESULT_OK) {
                shareListener.onResult(platform);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                shareListener.onCancel(platform);
            } else {
                shareListener.onError(platform, error);
            }
        } else if (authListener != null) {
            if (resultCode == Activity.RESULT_OK) {
                Map<String, String> profile = new HashMap<>();
                if (data != null && data.getExtras() != null) {
                    for (String key : data.getExtras().keySet()) {
                        profile.put(key, data.getStringExtra(key));
                    }
                }
                authListener.onComplete(platform, ACTION_GET_PROFILE, profile);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                authListener.onCancel(platform, ACTION_GET_PROFILE);
            } else {
                authListener.onError(platform, ACTION_GET_PROFILE, error);
            }
        }
    }
}
