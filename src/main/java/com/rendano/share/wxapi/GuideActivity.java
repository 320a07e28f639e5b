/*
 * Shows the guide layout. Its enter button records in the "share" prefs that the guide was seen,
 * opens MainActivity, and finishes, so Back does not return to the guide.
 */
package com.rendano.share.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rendano.share.MainActivity;
import com.rendano.share.R;

public class GuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guide);

        // 立即体验: the guide is shown once, SplashActivity reads this flag.
        findViewById(R.id.btn_enter).setOnClickListener(v -> {
            // apply writes to disk asynchronously, but later reads in this process see the new
            // value at once.
            getSharedPreferences("share", MODE_PRIVATE).edit().putBoolean("guide", true).apply();

            startActivity(new Intent(GuideActivity.this, MainActivity.class));

            finish();
        });
    }
}
