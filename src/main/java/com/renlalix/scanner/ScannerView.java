package com.renlalix.scanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;

import com.google.zxing.client.android.ViewfinderView;
import com.google.zxing.client.android.camera.CameraManager;

/**
 * Camera scan view: the preview surface with the viewfinder drawn over it. The camera follows the
 * lifecycle given to bindLifecycle; each decoded barcode goes to the result listener, and a listener
 * that returns true asks for the next scan.
 */
public class ScannerView extends FrameLayout {
    /** Delay before scanning again after a result the listener let pass. */
    private static final long RESCAN_DELAY_MS = 1000L;

    BarcodeResultListener resultListener;
    private final CameraManager cameraManager;
    private final ScannerManager scannerManager;

    public ScannerView(Context context) {
        this(context, null);
    }

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView preview = new SurfaceView(context);
        preview.setId(ResourceIds.preview_view);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ViewfinderView viewfinder = new ViewfinderView(context, null);
        viewfinder.setId(ResourceIds.viewfinder_view);
        addView(viewfinder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        cameraManager = new CameraManager(context);
        scannerManager = new ScannerManager(this);
        scannerManager.observeResults(result -> {
            if (resultListener != null && resultListener.handleResult(result)) {
                restartScan(RESCAN_DELAY_MS);
            }
        });
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public void bindLifecycle(Lifecycle lifecycle) {
        lifecycle.addObserver(scannerManager);
    }

    public void setResultFoundListener(BarcodeResultListener listener) {
        resultListener = listener;
    }

    /**
     * Scans the current preview. Does nothing while the camera is closed.
     */
    public void startScan() {
        restartScan(0);
    }

    private void restartScan(long delayMs) {
        if (scannerManager.getHandler() != null) {
            scannerManager.getHandler().sendEmptyMessageDelayed(ResourceIds.restart_preview, delayMs);
        }
    }

    /**
     * Shown when the camera cannot be opened; without a message a default text is used.
     */
    public void showError(String message) {
        Toast.makeText(getContext(), message != null ? message : "无法打开相机，请检查相机权限", Toast.LENGTH_LONG).show();
    }
}
