// Stand-in for iLiveSDK's ILiveCameraListener.
package com.tencent.ilivesdk.core;

public interface ILiveCameraListener {
    void onCameraEnable(int cameraId);

    void onCameraDisable(int cameraId);

    void onCameraPreviewChanged(int cameraId);
}
