// Stands in for WebRTC's Camera2Enumerator (the camera devices): only isSupported, which asks the
// platform's camera service whether every camera it lists goes beyond the legacy camera2 level.
package org.webrtc;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

public class Camera2Enumerator {

    public static boolean isSupported(Context context) {
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : manager.getCameraIdList()) {
                Integer level = manager.getCameraCharacteristics(id).get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                if (level == null || level == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) return false;
            }
        } catch (CameraAccessException | RuntimeException e) {
            // Any access error gives false here without logging, while WebRTC also logs it.
            return false;
        }
        return true;
    }
}
