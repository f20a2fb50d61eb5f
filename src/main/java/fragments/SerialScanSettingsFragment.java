/*
 * Extends ScanSheetFragment with a scan settings row of two check boxes. Single scan is kept as a
 * user preference and serial scan as an app preference. When hideSerial is set, which is the
 * default, the serial box is cleared and hidden and the single-scan box is centred.
 */
package fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.fensatra.light.R;

import utils.PreferenceHelper;

public class SerialScanSettingsFragment extends ScanSheetFragment implements View.OnClickListener {

    private CheckBox serialCheckBox;

    /**
     * singleScan is replaced from the stored preference in onViewCreated, where the default is
     * false.
     */
    private boolean singleScan = true;
    private boolean hideSerial = true;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A click on either box writes the serial box's state, and the single box also flips and
        // saves singleScan first. While hidden, the serial box is unchecked, so a single-box click
        // stores false for it.
        if (id != R.id.serialScan) {
            if (id != R.id.single) {
                return;
            }
            singleScan = !singleScan;
            PreferenceHelper.putUserValue(getContext(), "single_scan", singleScan);
        }
        PreferenceHelper.putAppValue(requireContext(), "preferences_serial", serialCheckBox.isChecked());
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
        view.findViewById(R.id.scansetLyaout).setVisibility(View.VISIBLE);
        singleScan = PreferenceHelper.getUserValue(requireContext(), "single_scan", false);
        serialCheckBox = view.findViewById(R.id.serialScan);
        CheckBox singleCheckBox = view.findViewById(R.id.single);
        serialCheckBox.setChecked(PreferenceHelper.getAppValue(requireContext(), "preferences_serial", false));
        serialCheckBox.setOnClickListener(this);
        singleCheckBox.setChecked(singleScan);
        singleCheckBox.setOnClickListener(this);
        if (hideSerial) {
            serialCheckBox.setChecked(false);
            serialCheckBox.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = singleCheckBox.getLayoutParams();
            // The cast needs the single box to sit in a LinearLayout.
            LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) params;
            lparams.gravity = Gravity.CENTER_HORIZONTAL;
            lparams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lparams.weight = 0f;
            singleCheckBox.setLayoutParams(lparams);
        }
    }

    /**
     * Must be called before onViewCreated to change the layout.
     */
    public void setHideSerial(boolean hide) {
        hideSerial = hide;
    }

    public boolean isSingleScan() {
        return singleScan;
    }
}
