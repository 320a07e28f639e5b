/*
 * Checks a server for a newer build of the app and offers to download it. checkUpdate fetches JSON
 * from update_url on a worker thread and compares its versionCode with the installed one. It then
 * posts either the dialog or a toast back through a main-looper Handler. showUpdate's positive
 * button queues the APK with the system DownloadManager. getInstance keeps one shared instance but
 * replaces its context on every call.
 */
package com.rendano.share;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadUtils {
    /**
     * Never cleared, so it keeps holding the context passed in by the latest getInstance call.
     */
    private static DownloadUtils sInstance;

    // An activity, so that the update dialog can be shown on it.
    private Context mContext;

    /**
     * Every call overwrites mContext, so the instance always works with the most recent caller's
     * context.
     */
    public static synchronized DownloadUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadUtils();
        }
        sInstance.mContext = context;
        return sInstance;
    }

    /**
     * 检查更新: reads {versionCode, versionName, url, content} from the update server off the main
     * thread, then offers a newer version in a dialog or says why there is none.
     */
    public void checkUpdate() {
        // Read once, so a check already running keeps its own context even if getInstance is
        // called again before it ends.
        final Context context = mContext;
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String message;
            try {
                // For a status of 400 or more, getInputStream throws an IOException, which ends in
                // the failure toast; a 404, for example, gives "检查更新失败".
                HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.update_url)).openConnection();
                JSONObject update;
                try (InputStream in = connection.getInputStream()) {
                    // The \A delimiter makes next() return the whole body as one token. An empty
                    // body makes next() throw NoSuchElementException, a RuntimeException, which is
                    // also caught below.
                    update = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                } finally {
                    connection.disconnect();
                }
                int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                // A missing or unparsable versionCode throws a JSONException. An equal code counts
                // as current: server 1 against installed 1 gives "已是最新版本".
                if (update.getInt("versionCode") > installed) {
                    handler.post(() -> showUpdate(context, update));
                    // Returning here skips the toast, so one check shows either the dialog or a
                    // toast, never both.
                    return;
                }
                message = "已是最新版本";
            } catch (IOException | JSONException | RuntimeException | PackageManager.NameNotFoundException e) {
                message = "检查更新失败";
            }
            // message is assigned in several branches, so it is copied into an effectively final
            // local that the lambda can capture.
            String toast = message;
            handler.post(() -> Toast.makeText(context, toast, Toast.LENGTH_SHORT).show());
        }).start();
    }

    /**
     * Runs on the main thread through the handler. optString gives an empty string for a missing
     * field, so a partial answer still shows a dialog.
     */
    private void showUpdate(Context context, JSONObject update) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + update.optString("versionName"))
                .setMessage(update.optString("content"))
                .setPositiveButton("立即更新", (dialog, which) -> {
                    // 下载到公共 Download 目录，完成后通知栏可打开安装包
                    Uri apk = Uri.parse(update.optString("url"));
                    DownloadManager.Request request = new DownloadManager.Request(apk);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apk.getLastPathSegment());
                    request.setMimeType("application/vnd.android.package-archive");
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
                })
                .setNegativeButton("以后再说", null)
                .show();
    }
}
