// Stand-in for the ZXing Barcode Scanner app's AmbientLightManager
// (com.google.zxing.client.android), which no registry serves; zxing-android-embedded has a class
// of this name with another constructor (Context, its own CameraManager, CameraSettings). The app
// version switches the torch by the light sensor; the stand-in camera has no torch, so start and
// stop only keep and drop the camera manager.
package com.google.zxing.client.android;

import android.content.Context;

import com.google.zxing.client.android.camera.CameraManager;

public final class AmbientLightManager {
    private final Context context;
    private CameraManager cameraManager;

    public AmbientLightManager(Context context) {
        this.context = context;
    }

    public void start(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    public void stop() {
        cameraManager = null;
    }
}
