// Stand-in for the WeChat open SDK's BaseResp.
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {
    public int errCode;
}
