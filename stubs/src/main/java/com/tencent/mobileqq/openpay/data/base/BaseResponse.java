// Stand-in for the QQ wallet SDK's BaseResponse (billing): mobile QQ's answer; retCode 0 is
// success, -1 cancelled by the user, other values failures.
package com.tencent.mobileqq.openpay.data.base;

public abstract class BaseResponse {
    public int retCode;
}
