/*
 * Walks the app from the launcher intent through each screen, printing each activity's simple name
 * and MainActivity's loaded URL. Each round builds the activity for the previous round's started
 * intent, grants any permission request, and clicks the guide's enter button. It then advances the
 * main looper three seconds for delayed starts and takes the next started intent. The walk ends at
 * the first screen that starts nothing.
 */
package com.rendano.share;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.rendano.share.wxapi.GuideActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The start, `mvn -q test -Dtest=Start`: launches the app as the launcher does and follows it screen by screen. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName("com.rendano.share", SplashActivity.class.getName());
        while (next != null) {
            // The activity class comes from the intent's component. asSubclass fails at once if
            // that class is not an Activity.
            Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            System.out.println(activity.getClass().getSimpleName());
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            if (asked != null) {
                shadowOf(activity).getNextStartedActivity(); // the system's permission dialog, answered here
                // One grant per permission; two are given to match the two the splash asks for.
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            }
            if (activity instanceof GuideActivity) {
                activity.findViewById(R.id.btn_enter).performClick();
            }
            if (activity instanceof MainActivity) {
                System.out.println(LaunchTest.loadedUrl(activity));
            }
            // Three seconds covers the splash's delayed start of MainActivity. Without it, the
            // splash would not have started anything yet and the walk would stop there.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            next = shadowOf(activity).getNextStartedActivity();
        }
    }
}
