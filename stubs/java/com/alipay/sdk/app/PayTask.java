// Stand-in for the Alipay payment SDK's PayTask (the billing service's client); it never pays.
package com.alipay.sdk.app;

import android.app.Activity;

/** Answers every payment with resultStatus 6001 (not paid): "resultStatus={6001};memo={not paid};result={}". */
public class PayTask {
    private static volatile String sLastOrderInfo;

    public PayTask(Activity activity) {
    }

    /** Called on a worker thread (the real one blocks while the user pays); answers at once. */
    public String pay(String orderInfo, boolean showLoading) {
        sLastOrderInfo = orderInfo;
        return "resultStatus={6001};memo={not paid};result={}";
    }

    /** Only tests call this: the order string of the last pay() call, or null. */
    public static String getLastOrderInfoForTest() {
        return sLastOrderInfo;
    }
}
