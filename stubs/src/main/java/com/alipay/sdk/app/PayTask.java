// Stand-in for Alipay's PayTask (a billing service that can't be had here). No payment is made: pay()
// answers in Alipay's result format with status 6001, the payer left without paying. Only a test's
// own call to setResultStatusForTest makes it answer another status, such as 9000 (paid).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile String testResultStatus;

    public PayTask(Activity activity) {
    }

    /**
     * Test hook: the status every later pay() answers; null restores the unpaid answer.
     */
    public static void setResultStatusForTest(String resultStatus) {
        testResultStatus = resultStatus;
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        String status = testResultStatus != null ? testResultStatus : "6001";
        return "resultStatus={" + status + "};memo={};result={}";
    }
}
