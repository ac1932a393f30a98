// Stand-in for the QQ wallet SDK's PayResponse (billing): mobile QQ's answer to a PayApi.
package com.tencent.mobileqq.openpay.data.pay;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public class PayResponse extends BaseResponse {
    public String serialNumber;
}
