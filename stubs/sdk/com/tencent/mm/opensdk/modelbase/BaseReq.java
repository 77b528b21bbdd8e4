// Stand-in for the WeChat open SDK's BaseReq.
package com.tencent.mm.opensdk.modelbase;

public class BaseReq {
}
