/*
 * Loads the Cordova start page and, when the intent carries a type extra, passes it to the page as
 * a query parameter.
 */
package com.rendano.share;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // MyReceiver opens this page with the push type, which the page reads from the query.
        if (getIntent().hasExtra("type")) {
            // A type extra that is not an int reads as 0. With type 3, the page becomes
            // index.html?type=3.
            launchUrl += "?type=" + getIntent().getIntExtra("type", 0);
        }

        loadUrl(launchUrl);
    }
}
