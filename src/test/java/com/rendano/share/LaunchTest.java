/*
 * Robolectric tests of the launch path. They check that SplashActivity asks for permissions and
 * goes on to GuideActivity on first launch, or to MainActivity three seconds later once the guide
 * flag is set. They also check that MainActivity loads the Cordova page with MyPlugin, and that an
 * opened push notification reaches MainActivity with its type. The static helpers read
 * CordovaActivity's private appView by reflection and the WebView shadow's last URL; the other
 * test classes reuse them.
 */
package com.rendano.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;

import com.rendano.share.wxapi.GuideActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** CordovaActivity's web view, which the page's bridge reaches. */
    static CordovaWebView appView(Activity main) throws ReflectiveOperationException {
        // getDeclaredField does not see inherited fields, so the lookup goes through
        // CordovaActivity, which declares appView, not through the subclass.
        Field field = CordovaActivity.class.getDeclaredField("appView");
        field.setAccessible(true);
        return (CordovaWebView) field.get(main);
    }

    static String loadedUrl(Activity main) throws ReflectiveOperationException {
        // The cast assumes the Cordova engine's view is an android WebView.
        return shadowOf((WebView) appView(main).getView()).getLastLoadedUrl();
    }

    private static String next(Activity activity) {
        // Pops the oldest started intent. If nothing was started this throws, so it is called only
        // where a start is expected.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstLaunchGoesOnAfterARefusalToTheGuideWhoseButtonOpensMain() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // Popping this intent lets next() return the activity the splash starts itself.
        shadowOf(splash).getNextStartedActivity(); // the system's permission dialog
        // One result per requested permission; both are refused to show that launch still goes on.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(GuideActivity.class.getName(), next(splash));

        GuideActivity guide = Robolectric.setupActivity(GuideActivity.class);
        guide.findViewById(R.id.btn_enter).performClick();
        // Guide and test share one Application, so the flag the guide applied is readable here.
        assertTrue(app.getSharedPreferences("share", 0).getBoolean("guide", false));
        assertEquals(MainActivity.class.getName(), next(guide));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void laterLaunchWithGrantsOpensMainAfterThreeSeconds() {
        // commit writes synchronously, so the flag is in place before the splash reads it.
        // Together with both grants, this leaves the splash nothing to ask for.
        app.getSharedPreferences("share", 0).edit().putBoolean("guide", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertNull(shadowOf(splash).getLastRequestedPermission());
        // Nothing starts at 2999 ms and MainActivity starts one millisecond later, so the delay is
        // exactly 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(MainActivity.class.getName(), next(splash));
    }

    @Test
    public void mainLoadsTheCordovaPageWithMyPlugin() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        assertEquals("file:///android_asset/www/index.html", loadedUrl(main));
        assertTrue(appView(main).getPluginManager().getPlugin("MyPlugin") instanceof MyPlugin);
    }

    private Intent openNotification(String extras) {
        // The category is the app's package and notification id 9 is arbitrary. The type travels
        // as the string '3' inside the JSON extras.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory("com.rendano.share")
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 9).putExtra(JPushInterface.EXTRA_EXTRA, extras));
        shadowOf(Looper.getMainLooper()).idle();
        // The start is read from the Application shadow, not from an activity, because the
        // receiver starts MainActivity from outside any activity.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void openedNotificationHandsItsTypeToThePage() throws Exception {
        Intent main = openNotification("{type:'3',title:'新品'}");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(3, main.getIntExtra("type", -1));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
        // Building MainActivity from the delivered intent shows that the int extra becomes the
        // page query.
        assertEquals("file:///android_asset/www/index.html?type=3",
                loadedUrl(Robolectric.buildActivity(MainActivity.class, main).setup().get()));

        // A type that is not numeric gives no type extra at all.
        assertFalse(openNotification("{type:'news'}").hasExtra("type"));
    }
}
