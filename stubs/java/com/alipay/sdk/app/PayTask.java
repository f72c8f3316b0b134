// Stand-in for the Alipay payment SDK's PayTask (the billing service's client); it never pays unless a test says so.
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Answers every payment with resultStatus 6001 (not paid), or 9000 (paid) after a test called
 * setAnswerPaidForTest(true). The answer has the form "resultStatus={code};memo={text};result={orderInfo}".
 */
public class PayTask {
    private static volatile boolean sAnswerPaid = false;
    private static volatile String sLastOrderInfo;

    public PayTask(Activity activity) {
    }

    /**
     * Called on a worker thread (the real one blocks while the user pays); answers at once.
     */
    public String pay(String orderInfo, boolean showLoading) {
        sLastOrderInfo = orderInfo;
        if (sAnswerPaid) {
            return "resultStatus={9000};memo={paid};result={" + orderInfo + "}";
        }
        return "resultStatus={6001};memo={not paid};result={}";
    }

    /** Only tests call this: true makes every following pay() answer paid, false restores the default. */
    public static void setAnswerPaidForTest(boolean paid) {
        sAnswerPaid = paid;
    }

    /** Only tests call this: the order string of the last pay() call, or null. */
    public static String getLastOrderInfoForTest() {
        return sLastOrderInfo;
    }
}
