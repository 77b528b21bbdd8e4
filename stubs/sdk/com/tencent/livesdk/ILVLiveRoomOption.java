// Stand-in for iLive's ILVLiveRoomOption builder (settings are accepted and ignored).
package com.tencent.livesdk;

import com.tencent.ilivesdk.core.ILiveCameraListener;

public class ILVLiveRoomOption {

    public ILVLiveRoomOption(String hostId) {
    }

    public ILVLiveRoomOption autoCamera(boolean auto) {
        return this;
    }

    public ILVLiveRoomOption controlRole(String role) {
        return this;
    }

    public ILVLiveRoomOption authBits(long bits) {
        return this;
    }

    public ILVLiveRoomOption videoRecvMode(int mode) {
        return this;
    }

    public ILVLiveRoomOption autoMic(boolean auto) {
        return this;
    }

    public ILVLiveRoomOption cameraListener(ILiveCameraListener listener) {
        return this;
    }

    public ILVLiveRoomOption autoFocus(boolean auto) {
        return this;
    }

    public ILVLiveRoomOption videoMode(int mode) {
        return this;
    }

    public ILVLiveRoomOption autoSpeaker(boolean auto) {
        return this;
    }
}
