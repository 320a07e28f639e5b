// Stand-in for JPush's push SDK, which can't be had here: the names MyReceiver reads, and what the
// push server would hold for this device (alias, last sequence, stopped) kept in the prefs file "jpush".
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

public class JPushInterface {
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    public static void resumePush(Context context) {
        device(context).edit().putBoolean("stopped", false).apply();
    }

    /**
     * Only stores the alias and sequence locally; JPush sends them to its server and reports the
     * outcome to a JPushMessageReceiver later.
     */
    public static void setAlias(Context context, int sequence, String alias) {
        device(context).edit().putString("alias", alias).putInt("sequence", sequence).apply();
    }

    public static void deleteAlias(Context context, int sequence) {
        device(context).edit().remove("alias").putInt("sequence", sequence).apply();
    }

    private static SharedPreferences device(Context context) {
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }
}
