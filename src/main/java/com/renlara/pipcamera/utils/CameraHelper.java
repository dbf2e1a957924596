package com.renlara.pipcamera.utils;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

/**
 * Opens cameras and tells their facing and how far the preview must turn for the display.
 */
public class CameraHelper {

    /**
     * Keeps nothing from the activity. Every call goes straight to android.hardware.Camera.
     */
    public CameraHelper(Activity activity) {
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    public Camera openCamera(int id) {
        return Camera.open(id);
    }

    /**
     * Copies only facing and orientation into the caller's holder.
     */
    public void getCameraInfo(int cameraId, CameraInfo2 cameraInfo) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        cameraInfo.facing = info.facing;
        cameraInfo.orientation = info.orientation;
    }

    /**
     * Degrees the preview must turn to stand upright on the current display; the front camera's
     * mirroring is left to the renderer's flip.
     */
    public int getCameraDisplayOrientation(Activity activity, int cameraId) {
        // ROTATION_0, and any value not listed, leaves 0.
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        CameraInfo2 info = new CameraInfo2();
        getCameraInfo(cameraId, info);
        // Example: a front camera at 270 on a display turned 90 gives (270 + 90) % 360 = 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation + degrees) % 360;
        }
        // The + 360 keeps the result from going negative. A back camera at 90 on a display turned
        // 180 gives (90 - 180 + 360) % 360 = 270.
        return (info.orientation - degrees + 360) % 360;
    }

    public static class CameraInfo2 {
        public int facing;
        public int orientation;
    }
}
