// Stand-in for the WeChat open SDK (a billing service that can't be had here). WeChat is not
// installed: registration fails, the supported API level is 0 and nothing can be sent. Only a
// test's own call to setPayResultForTest makes WeChat present: a PayReq then comes back, as WeChat
// answers, by starting the app's <package>.wxapi.WXPayEntryActivity, whose handleIntent hands a
// PayResp with the test's errCode to the handler; without the test's call it hands nothing on.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {
    private static final String EXTRA_ERR_CODE = "wxapi_standin_err_code";
    private static final String EXTRA_PREPAY_ID = "wxapi_standin_prepay_id";
    private static volatile Integer testErrCode;

    /**
     * Test hook: WeChat counts as installed and answers every payment with errCode (0 paid, -1
     * failed, -2 cancelled); null makes it absent again.
     */
    public static void setPayResultForTest(Integer errCode) {
        testErrCode = errCode;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        final Context appContext = context.getApplicationContext();
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return testErrCode != null;
            }

            @Override
            public int getWXAppSupportAPI() {
                return testErrCode != null ? 0x21020001 : 0;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Integer errCode = testErrCode;
                if (errCode == null || !(req instanceof PayReq)) {
                    return false;
                }
                String pkg = appContext.getPackageName();
                Intent answer = new Intent().setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity")
                        .putExtra(EXTRA_ERR_CODE, true)
                        .putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (appContext.getPackageManager().resolveActivity(answer, 0) == null) {
                    return false;
                }
                appContext.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Integer errCode = testErrCode;
                if (errCode == null || intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = errCode;
                resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
