/*
 * Robolectric tests of the update check. Each test binds a local HttpServer at update_url's host,
 * port and path, serving a fixed status and body. It then runs MyPlugin's checkUpdate action
 * through Cordova's plugin manager. The check answers from its own thread, so the helper runs the
 * main looper until a toast or dialog shows. Tests then assert on what was shown and, for a newer
 * version, on what DownloadManager queued.
 */
package com.rendano.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadUtilsTest {
    /**
     * JUnit creates a new instance for each test, so every test gets a fresh MainActivity.
     */
    private final MainActivity main = Robolectric.setupActivity(MainActivity.class);
    private HttpServer server;

    @After
    public void stopServer() {
        // Frees the port so the next test can bind the same address.
        server.stop(0);
    }

    /** The page's checkUpdate, against an update server at update_url that answers status and body. */
    private void checkUpdate(int status, String body) throws Exception {
        Uri url = Uri.parse(main.getString(R.string.update_url));
        // update_url must name an explicit port, because Uri.getPort returns -1 when it has none.
        server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext(url.getPath(), exchange -> {
            byte[] answer = body.getBytes("UTF-8");
            // The second argument is the exact Content-Length, taken from the UTF-8 bytes and not
            // from the character count.
            exchange.sendResponseHeaders(status, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        // Arguments as the page would send them: service, action, callback id, and an empty JSON
        // argument array.
        LaunchTest.appView(main).getPluginManager().exec("MyPlugin", "checkUpdate", "MyPlugin1", "[]");
        // Up to 100 rounds of 50 ms, about five seconds, for the worker's post to arrive. Each
        // idle runs whatever the worker has posted to the main looper.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void newerVersionIsOfferedAndDownloaded() throws Exception {
        checkUpdate(200, "{versionCode:2,versionName:'1.1',url:'http://localhost:8089/share-1.1.apk',content:'新功能'}");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 1.1", shadowOf(dialog).getTitle().toString());
        assertEquals("新功能", ((ShadowAlertDialog) shadowOf(dialog)).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // An empty query matches every download, so the first row is the request the positive
        // button queued.
        Cursor downloads = main.getSystemService(DownloadManager.class).query(new DownloadManager.Query());
        assertTrue(downloads.moveToFirst());
        assertEquals("http://localhost:8089/share-1.1.apk", downloads.getString(downloads.getColumnIndex(DownloadManager.COLUMN_URI)));
    }

    @Test
    public void sameVersionIsLatest() throws Exception {
        // versionCode 1 counts as up to date only when it equals the installed code.
        checkUpdate(200, "{versionCode:1,versionName:'1.0',url:'http://localhost:8089/a.apk',content:''}");
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingOrUnreadableAnswerFails() throws Exception {
        // A 404 makes getInputStream throw, and the same failure toast follows.
        checkUpdate(404, "not found");
        assertEquals("检查更新失败", ShadowToast.getTextOfLatestToast());

        // Without this reset, the second assertion could pass on the first check's toast.
        ShadowToast.reset();
        // The port must be free before checkUpdate binds it again. The call then replaces the
        // field, so @After stops the second server.
        server.stop(0);
        // A 200 with an HTML body fails in the JSONObject parse instead of the fetch.
        checkUpdate(200, "<html></html>");
        assertEquals("检查更新失败", ShadowToast.getTextOfLatestToast());
    }
}
