/*
 * Bottom-sheet dialog that hosts a camera scanner view and passes decoded barcodes to a listener
 * set by the caller. The scanner is bound to the fragment lifecycle once the view exists, and the
 * sheet closes on any configuration change.
 */
package fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renlalix.scanner.ScannerView;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.zxing.Result;
import com.fensatra.light.R;

/**
 * 扫码的底部弹窗
 */
public class ScanSheetFragment extends BottomSheetDialogFragment {

    private ScannerView scannerView;
    private com.renlalix.scanner.BarcodeResultListener resultListener;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.camera_capture, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scannerView = (ScannerView) view.findViewById(R.id.scannerView);
        // Binding to the fragment lifecycle lets the scanner view follow the fragment's lifecycle
        // events.
        scannerView.bindLifecycle(getLifecycle());
        scannerView.setResultFoundListener(this::handleResult);
    }

    public void setResultListener(com.renlalix.scanner.BarcodeResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Closes the sheet instead of rebuilding the scanner for the new configuration.
        dismiss();
    }

    /**
     * Valid only after onViewCreated has assigned scannerView.
     */
    public void startScanning() {
        scannerView.startScan();
    }

    /**
     * Empty text returns true without reaching the listener; with no listener the result is false,
     * otherwise the listener's own answer is returned.
     */
    protected boolean handleResult(Result rawResult) {
        if (TextUtils.isEmpty(rawResult.getText()))
            return true;
        if (resultListener != null)
            return resultListener.handleResult(rawResult);
        return false;
    }
}
