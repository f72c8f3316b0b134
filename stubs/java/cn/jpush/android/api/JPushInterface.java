// Stand-in for the JPush push service SDK: keeps the alias, delivers no pushes.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";

    private static volatile String sAlias;

    public static void init(Context context) {
    }

    public static void setLatestNotificationNumber(Context context, int maxNum) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /** A null alias clears it; the callback, if any, hears success (0) on the main thread. */
    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        sAlias = alias;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, alias, null);
                }
            });
        }
    }

    /** The alias last set (null when cleared or never set). Not part of the real SDK: for tests. */
    public static String getAlias() {
        return sAlias;
    }
}
