// Stand-in for the QQ wallet SDK's BaseApi (billing): a request sent to mobile QQ.
package com.tencent.mobileqq.openpay.data.base;

public abstract class BaseApi {
    public String appId;

    public abstract boolean checkParams();
}
