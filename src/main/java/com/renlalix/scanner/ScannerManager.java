/*
 * Binds camera preview and decoding to a lifecycle and to the SurfaceView inside ScannerView. On
 * resume it opens the camera at once if hasSurface is set; otherwise it registers as a
 * SurfaceHolder callback so that the first surfaceChanged opens it. On pause it stops the helpers,
 * quits the handler and closes the camera driver. Results passed to onResult go out through a
 * LiveData to observers added by observeResults, and each one also plays a beep.
 */
package com.renlalix.scanner;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.zxing.Result;
import com.google.zxing.client.android.AmbientLightManager;
import com.google.zxing.client.android.BeepManager;
import com.google.zxing.client.android.CaptureActivityHandler;
import com.google.zxing.client.android.ViewfinderView;
import com.google.zxing.client.android.camera.CameraManager;

import java.io.IOException;

public class ScannerManager implements LifecycleObserver, SurfaceHolder.Callback {
    private final ScannerView scannerView;
    private final AmbientLightManager inactivityTimer;
    private final BeepManager decodeHelper;
    private String logTag = ScannerView.class.getSimpleName();
    /**
     * Set by the first surfaceChanged and cleared by surfaceDestroyed. onResume opens the camera
     * directly only while this is true.
     */
    private Boolean hasSurface = false;
    private MutableLiveData<Result> resultLiveData;
    /**
     * Created in initCamera2 when null and reset to null in onPause, so each resume builds a fresh
     * handler.
     */
    private CaptureActivityHandler cameraHandler = null;

    ScannerManager(final ScannerView scannerView) {
        resultLiveData = new MutableLiveData<>();
        this.scannerView = scannerView;
        inactivityTimer = new AmbientLightManager(scannerView.getContext());
        decodeHelper = new BeepManager(scannerView, scannerView.resultListener);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        inactivityTimer.stop();
        decodeHelper.close();
        // The handler is quit before closeDriver and then dropped, so the next initCamera2 builds
        // a new one for the reopened camera.
        if (cameraHandler != null) {
            cameraHandler.quitSynchronously();
        }
        getCameraManager().closeDriver();
        cameraHandler = null;
        // While a surface is live the callback stays registered, so surfaceDestroyed can still
        // clear hasSurface.
        if (!hasSurface) {
            SurfaceView surfaceView = scannerView.findViewById(ResourceIds.preview_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        decodeHelper.updatePrefs();
        inactivityTimer.start(getCameraManager());
        SurfaceView surfaceView = scannerView.findViewById(ResourceIds.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            initCamera2(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
        }
    }

    /**
     * 表面首次可用时初始化相机。
     *
     * @param holder   发生更改的 SurfaceHolder。
     * @param format   新格式。
     * @param width    表面的新宽度。
     * @param height   表面的新高度。
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Only the first change opens the camera. Later size or format changes are ignored until
        // surfaceDestroyed resets the flag.
        if (!hasSurface) {
            hasSurface = true;
            initCamera2(holder);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    /**
     * 在销毁之前被调用。在此之后，您将不再被允许触摸表面。
     *
     * @param holder   表面持有者。
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    public CameraManager getCameraManager() {
        return scannerView.getCameraManager();
    }

    public Context getContext() {
        return scannerView.getContext();
    }

    public CaptureActivityHandler getHandler() {
        return cameraHandler;
    }

    public ViewfinderView getViewfinderView() {
        return scannerView.findViewById(ResourceIds.viewfinder_view);
    }

    /**
     * 初始化相机
     *
     * @param surfaceHolder 预览表面的持有者。
     */
    private void initCamera2( SurfaceHolder surfaceHolder) {
        // Both onResume and surfaceChanged can reach this point, so an already open camera is left
        // as it is.
        if (getCameraManager().isOpen()) {
            Log.w(logTag, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            getCameraManager().openDriver(surfaceHolder);
            if (cameraHandler == null) {
                cameraHandler = new CaptureActivityHandler(this, null, null, null, getCameraManager());
            }
            cameraHandler.sendEmptyMessageDelayed(ResourceIds.restart_preview, 2000);

        } catch (IOException ioe) {
            Log.w(logTag, ioe);
            scannerView.showError(null);
        } catch (RuntimeException e) {
            Log.w(logTag, "Unexpected error initializing camera", e);
            scannerView.showError(null);
        }
    }


    public void onResult(Result result){
        // LiveData.setValue must be called on the main thread.
        resultLiveData.setValue(result);
        decodeHelper.playBeepSoundAndVibrate();
    }

    /**
     * observeForever keeps the observer subscribed regardless of any lifecycle until it is
     * removed.
     */
    void observeResults(Observer<Result> observer){
        resultLiveData.observeForever(observer);
    }

}
