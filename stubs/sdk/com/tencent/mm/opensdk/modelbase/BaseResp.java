// Stand-in for the WeChat open SDK's BaseResp (only pay answers exist here).
package com.tencent.mm.opensdk.modelbase;

import com.tencent.mm.opensdk.constants.ConstantsAPI;

public class BaseResp {
    public int errCode;
    public String errStr;

    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }
}
