// Stand-in for the Bugly crash-report SDK: reports nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    /**
     * Ignores its arguments, where Bugly would start capturing crashes.
     */
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }
}
