package com.jalvebex.miroro.lite.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;

import tv.miroro.gaea.constants.QPayStrategy;
import tv.miroro.gaea.constants.WeChatPayStrategy;

/**
 * Where WeChat (by this class's name) and mobile QQ (by the "qwallet" + app id scheme) hand back a
 * payment's result. It goes on as the com.kascendpay.* broadcast the pay strategies wait for, with
 * kaspay_method 3 for WeChat and 11 for QQ.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler, IOpenApiListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!WXAPIFactory.createWXAPI(this, WeChatPayStrategy.appId).handleIntent(getIntent(), this)) {
            OpenApiFactory.getInstance(this, QPayStrategy.appId).handleIntent(getIntent(), this);
        }
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * errCode 0 is paid, -2 cancelled by the user, others failed.
     */
    @Override
    public void onResp(BaseResp resp) {
        send(resp.errCode == 0 ? "com.kascendpay.success" : resp.errCode == -2 ? "com.kascendpay.canceled" : "com.kascendpay.failed", 3);
    }

    /**
     * retCode 0 is paid, -1 cancelled by the user, others failed.
     */
    @Override
    public void onOpenResponse(BaseResponse response) {
        send(response.retCode == 0 ? "com.kascendpay.success" : response.retCode == -1 ? "com.kascendpay.canceled" : "com.kascendpay.failed", 11);
    }

    private void send(String action, int method) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action).putExtra("kaspay_method", method));
    }
}
