// Stand-in for the ZXing Barcode Scanner app's CaptureActivityHandler
// (com.google.zxing.client.android), which no registry serves. A restart_preview message asks the
// stand-in camera for its frame; a frame is decoded with zxing core on this handler's thread and
// a found barcode goes to ScannerManager.onResult. A frame without a barcode ends the round until
// the next restart_preview.
package com.google.zxing.client.android;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;
import com.renlalix.scanner.ResourceIds;
import com.renlalix.scanner.ScannerManager;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

public final class CaptureActivityHandler extends Handler {
    private final ScannerManager activity;
    private final CameraManager cameraManager;
    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean quit;

    public CaptureActivityHandler(ScannerManager activity,
                                  Collection<BarcodeFormat> decodeFormats,
                                  Map<DecodeHintType, ?> baseHints,
                                  String characterSet,
                                  CameraManager cameraManager) {
        // Frames are decoded on the main thread here, whereas the app's handler starts the camera
        // preview in its constructor and hands frames to a separate decode thread.
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (baseHints != null) {
            hints.putAll(baseHints);
        }
        // Without formats every format zxing knows is tried.
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        if (quit) {
            return;
        }
        if (message.what == ResourceIds.restart_preview) {
            cameraManager.requestPreviewFrame(this, ResourceIds.decode);
        } else if (message.what == ResourceIds.decode && message.obj instanceof Bitmap) {
            Result result = decode((Bitmap) message.obj);
            if (result != null) {
                activity.onResult(result);
            }
        }
    }

    private Result decode(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
        } catch (NotFoundException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    /**
     * This only stops message handling and drops queued messages, while the app's version also
     * stops the camera preview and waits for its decode thread to end.
     */
    public void quitSynchronously() {
        quit = true;
        removeCallbacksAndMessages(null);
    }
}
