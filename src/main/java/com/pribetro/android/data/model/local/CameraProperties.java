/*
 * Keeps a flash mode string and an integer hardware camera id together as one mutable value. The
 * constructor sets both fields, and each field has a plain getter and setter.
 */
package com.pribetro.android.data.model.local;

public class CameraProperties {

    private String flashMode;
    private int hardwareCameraId;

    public CameraProperties(String flashMode, int hardwareCameraId) {
        this.flashMode = flashMode;
        this.hardwareCameraId = hardwareCameraId;
    }

    public String getFlashMode() {
        return flashMode;
    }

    public void setFlashMode(String flashMode) {
        this.flashMode = flashMode;
    }

    public int getHardwareCameraId() {
        return hardwareCameraId;
    }

    public void setHardwareCameraId(int hardwareCameraId) {
        this.hardwareCameraId = hardwareCameraId;
    }
}
