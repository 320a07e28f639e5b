// Stand-in for UMeng's share SDK, which can't be had here: hands a share or a sign-in to the
// platform's app and passes its answer, back through onActivityResult, to the waiting listener.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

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

    void handOn(Activity activity, SHARE_MEDIA platform, Intent request, UMShareListener share, UMAuthListener auth) {
        this.platform = platform;
        shareListener = share;
        authListener = auth;
        try {
            activity.getPackageManager().getPackageInfo(platform.appPackage, 0);
        } catch (PackageManager.NameNotFoundException e) {
            answer(Activity.RESULT_FIRST_USER, null, e);
            return;
        }
        activity.startActivityForResult(request.setPackage(platform.appPackage), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            answer(resultCode, data, new IllegalStateException("answer " + resultCode));
        }
    }

    private void answer(int resultCode, Intent data, Throwable error) {
        UMShareListener share = shareListener;
        UMAuthListener auth = authListener;
        shareListener = null;
        authListener = null;
        if (share != null) {
            if (resultCode == Activity.RESULT_OK) {
                share.onResult(platform);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                share.onCancel(platform);
            } else {
                share.onError(platform, error);
            }
        } else if (auth != null) {
            if (resultCode == Activity.RESULT_OK) {
                Map<String, String> profile = new HashMap<>();
                Bundle extras = data == null ? null : data.getExtras();
                if (extras != null) {
                    for (String key : extras.keySet()) {
                        if (extras.get(key) instanceof String) {
                            profile.put(key, extras.getString(key));
                        }
                    }
                }
                auth.onComplete(platform, ACTION_GET_PROFILE, profile);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                auth.onCancel(platform, ACTION_GET_PROFILE);
            } else {
                auth.onError(platform, ACTION_GET_PROFILE, error);
            }
        }
    }
}
