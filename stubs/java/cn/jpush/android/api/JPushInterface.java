// Stand-in for the JPush push service SDK: keeps the alias the app sets and delivers no pushes.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    private static String sAlias;

    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";

    public static void init(Context context) {
    }

    public static void setLatestNotificationNumber(Context context, int maxNum) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /** The alias pushes would be addressed to; null clears it. The app passes no callback. */
    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        // The callback is never called here, unlike in the JPush SDK.
        sAlias = alias;
    }

    public static String getAlias() {
        return sAlias;
    }
}
