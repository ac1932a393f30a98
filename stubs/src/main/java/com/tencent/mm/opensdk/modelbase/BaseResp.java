// Stand-in for the WeChat open SDK's BaseResp (billing): WeChat's answer; errCode 0 is success,
// -1 failure, -2 cancelled by the user.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public int errCode;
}
