// Stand-in for iLive's ILVLiveConfig (no settings are used).
package com.tencent.livesdk;

public class ILVLiveConfig {
}
