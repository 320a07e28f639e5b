/*
 * Handles JPush broadcasts: each one clears the static mType and walks the extras with
 * printBundle, which takes the push type from the JSON custom-extras string. When the broadcast
 * reports an opened notification, it starts MainActivity with that type as an int extra.
 */
package com.rendano.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
    /**
     * Static, but cleared at each broadcast, so a notification carrying no type opens MainActivity
     * without one.
     */
    private static String mType;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            mType = null;

            if (bundle != null) {
                // printBundle has to run before the action check, because it is the step that sets
                // mType.
                printBundle(bundle);
            }

            if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                Intent mainIntent = new Intent(context, MainActivity.class);

                // parseInt throws if mType is null or not numeric. MainActivity then opens without
                // a type.
                try {
                    // Example: custom extras {"type":2} give mType "2" through optString, so the
                    // extra is the int 2.
                    mainIntent.putExtra("type", Integer.parseInt(mType));
                } catch (NumberFormatException e) {
                }

                // NEW_TASK is needed to start an activity from a receiver's non-Activity context;
                // CLEAR_TOP clears any activities above an existing MainActivity in that task.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                context.startActivity(mainIntent);
            }
        } catch (Exception e) {
            // Any failure, including one while reading extras, is logged and the broadcast ends
            // without a further step.
            Log.e("MyReceiver", "onReceive", e);
        }
    }


    // 拼接所有的 intent extra 数据，并记录附加字段中的推送类型
    private String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // Each key is read as the type it is stored under: notification id as int, connection
            // change as boolean, custom extras as a JSON string, all others as strings.
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                // An empty extras string is skipped, so mType stays null.
                if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
                    continue;
                }

                // Malformed JSON throws in the constructor before any key is read, so mType stays
                // null.
                try {
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");

                        // Only the "type" field is the push type.
                        if ("type".equals(myKey)) {
                            mType = json.optString(myKey);
                        }
                    }
                } catch (JSONException e) {
                }
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }
}
