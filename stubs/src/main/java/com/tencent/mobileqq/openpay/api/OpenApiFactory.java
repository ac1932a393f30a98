// Stand-in for the QQ wallet SDK (a billing service that can't be had here). Mobile QQ is not
// installed and nothing can be sent. Only a test's own call to setPayResultForTest makes it present:
// a PayApi then comes back, as mobile QQ answers, by opening the request's callbackScheme in the
// app, whose handleIntent hands a PayResponse with the test's retCode to the listener;
// without the test's call it hands nothing on.
package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.mobileqq.openpay.data.base.BaseApi;
import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public class OpenApiFactory {
    private static volatile Integer testRetCode;

    /**
     * Test hook: mobile QQ counts as installed and answers every payment with retCode (0 paid, -1
     * cancelled, others failed); null makes it absent again.
     */
    public static void setPayResultForTest(Integer retCode) {
        testRetCode = retCode;
    }

    public static IOpenApi getInstance(Context context, String appId) {
        final Context appContext = context.getApplicationContext();
        return new IOpenApi() {
            @Override
            public boolean isMobileQQInstalled() {
                return testRetCode != null;
            }

            @Override
            public boolean isMobileQQSupportApi(String api) {
                return testRetCode != null && "pay".equals(api);
            }

            @Override
            public boolean execApi(BaseApi api) {
                Integer retCode = testRetCode;
                if (retCode == null || !(api instanceof PayApi) || !api.checkParams()) {
                    return false;
                }
                PayApi pay = (PayApi) api;
                Intent answer = new Intent(Intent.ACTION_VIEW, Uri.parse(pay.callbackScheme + "://openpay/pay")
                        .buildUpon().appendQueryParameter("serialNumber", pay.serialNumber).build())
                        .setPackage(appContext.getPackageName())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (appContext.getPackageManager().resolveActivity(answer, 0) == null) {
                    return false;
                }
                appContext.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IOpenApiListener listener) {
                Integer retCode = testRetCode;
                Uri data = intent == null ? null : intent.getData();
                if (retCode == null || data == null || data.getQueryParameter("serialNumber") == null) {
                    return false;
                }
                PayResponse response = new PayResponse();
                response.retCode = retCode;
                response.serialNumber = data.getQueryParameter("serialNumber");
                listener.onOpenResponse(response);
                return true;
            }
        };
    }
}
