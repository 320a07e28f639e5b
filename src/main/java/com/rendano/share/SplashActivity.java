/*
 * Shows a full-screen splash image and, from API 23, asks for storage and camera permissions when
 * either is missing. It then sends the user to GuideActivity at once while the "guide" flag in the
 * "share" preferences is unset or false, or to MainActivity after 3000 ms otherwise. The route is
 * taken whatever the permission answer is.
 */
package com.rendano.share;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.rendano.share.wxapi.GuideActivity;

public class SplashActivity extends Activity {
    /**
     * Kept as a field because enterMain posts its delayed start on this view.
     */
    private ImageView mIvSplash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);

        mIvSplash = findViewById(R.id.iv_splash);

        mIvSplash.setImageResource(R.mipmap.ic_splash);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionWrite = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int permissionCamera = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            // Both must already be granted to skip the dialog; if either is missing, both are
            // requested again with request code 1.
            if (permissionWrite == PackageManager.PERMISSION_GRANTED && permissionCamera == PackageManager.PERMISSION_GRANTED) {

                enterMain();

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1);
            }
        } else {
            enterMain();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //不再关心用户同意与否 直接进入页面
        enterMain();
    }

    private void enterMain() {
        SharedPreferences sharedPreferences = getSharedPreferences("share", MODE_PRIVATE);

        // Defaults to false, so a first launch, or any install where nothing has set the flag to
        // true, goes to the guide; this class never writes it.
        boolean isGuide = sharedPreferences.getBoolean("guide", false);

        if (!isGuide) {
            //进入引导页
            startActivity(new Intent(SplashActivity.this, GuideActivity.class));

            // finish takes the splash off the back stack, so Back from the next screen does not
            // return to it.
            finish();
        } else {
            // posted on the splash image view, so it runs on the main thread after a 3000 ms
            // delay, unless the splash has been left or destroyed by then.
            mIvSplash.postDelayed(() -> {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                startActivity(new Intent(SplashActivity.this, MainActivity.class));

                finish();

            }, 3000);
        }
    }

}
