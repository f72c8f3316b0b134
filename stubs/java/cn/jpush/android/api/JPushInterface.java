// Stand-in for the JPush push service SDK: takes the app's calls and delivers no pushes.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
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

    /** The app passes no callback; with no push server here the alias goes nowhere. */
    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
    }
}
