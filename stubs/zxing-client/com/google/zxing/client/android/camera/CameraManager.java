// Stand-in for the ZXing Barcode Scanner app's camera.CameraManager
// (com.google.zxing.client.android.camera), which no registry serves. No camera is opened:
// openDriver and closeDriver only track the open state, and a picture given with
// setPreviewFrame serves as the preview frame that requestPreviewFrame hands out.
package com.google.zxing.client.android.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {
    private static final String TAG = CameraManager.class.getSimpleName();

    private final Context context;
    private boolean open;
    private Bitmap previewFrame;

    public CameraManager(Context context) {
        this.context = context;
    }

    public synchronized boolean isOpen() {
        return open;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        Log.i(TAG, "openDriver (stand-in, no camera)");
        open = true;
    }

    public synchronized void closeDriver() {
        Log.i(TAG, "closeDriver (stand-in, no camera)");
        open = false;
    }

    /**
     * The picture that stands for what the camera sees.
     */
    public synchronized void setPreviewFrame(Bitmap frame) {
        previewFrame = frame;
    }

    /**
     * Sends the current frame to handler as message (obj = the Bitmap). Nothing is sent while
     * closed or without a frame.
     */
    public synchronized void requestPreviewFrame(Handler handler, int message) {
        if (open && previewFrame != null) {
            handler.obtainMessage(message, previewFrame).sendToTarget();
        }
    }
}
