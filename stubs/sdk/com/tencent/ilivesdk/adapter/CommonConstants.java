// Stand-in for iLiveSDK's CommonConstants.
package com.tencent.ilivesdk.adapter;

public class CommonConstants {
    public static final long Const_Auth_Member = 0xAA;
    public static final int Const_AutoRecv_Camera = 1;
}
