/*
 * Chooses a Bluetooth device and either saves or clears it as the user's default printer, or
 * prints the passed document to it. Arguments come from BillUtils.pendingBundle when set,
 * otherwise from the intent extras, and pendingBundle is cleared on destroy. Two fragments share
 * one container and are switched by showing and hiding them. The radio group that switches them is
 * visible only in demo mode, and the last choice is saved on pause. Every exit reports result code
 * 6 with an "Ok" flag.
 */
package com.fensatra.t1fxzyb.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.fensatra.light.R;

import app.orderprint.Printer;
import app.orderprint.PrinterProvider;
import app.orderprint.SalesReceiptPrinter;

import com.fensatra.goods.AppConfig;

import fragments.BluetoothDeviceFragment;
import fragments.RemotePrinterSetFragment;

import utils.BillUtils;
import utils.DialogUtils;
import utils.PreferenceHelper;

public class BluetoothMain extends BaseActivity {
    private Bundle args;
    private BluetoothDeviceFragment bluetoothFragment;
    private RemotePrinterSetFragment remoteFragment;
    private String defaultPrintAddress;
    private boolean defaultPrintSet;

    /**
     * There are three paths. In default-printer mode, tapping the saved device asks before
     * clearing it, and tapping any other device saves it and finishes. With "report" set, the
     * receipt printer is used. Otherwise PrinterProvider supplies a printer, and nothing is
     * printed when it returns null.
     */
    private void handleDevice(BluetoothDevice device) {
        if (defaultPrintSet) {
            if (defaultPrintAddress.equals(device.getAddress())) {
                DialogUtils.showMessageDialog(this, "是否取消默认打印设备设置", (dialog, which) -> {
                    defaultPrintAddress = "";
                    saveDefault("", "已经取消默认打印设置", false);
                });
            } else {
                saveDefault(device.getAddress(), device.getName(), true);
            }
        } else if (args.getBoolean("report", false)) {
            showLoadingDialog(false);
            SalesReceiptPrinter receiptPrinter = new SalesReceiptPrinter(device.getAddress());
            // Only a true result counts as success and finishes with Ok=true; a false result or an
            // error leaves the screen open so another device can be tried.
            this.wrapDisposable(receiptPrinter.build(args).connect(this).subscribe(result -> {
                if (result) {
                    DialogUtils.showToast(this, "打印成功");
                    finishWithResult(true);
                } else {
                    DialogUtils.showToast(this, "打印失败");
                }
                setAddToTop(true);
            }, e -> {
                DialogUtils.showToast(this, "打印失败");
                setAddToTop(true);
            }));
        } else {
            Printer printer = PrinterProvider.getPrinter(this, true, device.getAddress(), 6, args.getString("modelKey", ""));
            showLoadingDialog(false);
            if (printer != null) {
                this.wrapDisposable(printer.build(args).connect(this).subscribe(result -> {
                    if (result) {
                        DialogUtils.showToast(this, "打印成功");
                        finishWithResult(true);
                    } else {
                        DialogUtils.showToast(this, "打印失败");
                    }
                    setAddToTop(true);
                }, e -> {
                    DialogUtils.showToast(this, "打印失败" + (e != null ? e.getMessage() : ""));
                    setAddToTop(true);
                }));
            }
        }
    }

    /**
     * Result code 6 is used for every outcome, and the success or failure is carried in the "Ok"
     * extra.
     */
    private void finishWithResult(boolean success) {
        Intent intent = new Intent();
        setResult(6, intent);
        intent.putExtra("Ok", success);
        finish();
    }

    private void switchFragment(boolean showFirst) {
        if (showFirst) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(remoteFragment);
            transaction.show(bluetoothFragment);
            transaction.commit();
        } else {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(bluetoothFragment);
            transaction.show(remoteFragment);
            transaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never runs the default handling and always reports Ok=false.
        finishWithResult(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText = "默认打印机设置";
        Bundle pendingBundle = BillUtils.pendingBundle;
        // A bundle left by a previous screen takes precedence over this screen's own extras.
        this.args = pendingBundle == null ? getIntent().getExtras() : pendingBundle;
        actionIconRes = R.drawable.ic_settings_white_48dp;
        // The saved default address, or "" when none is saved, is compared with a tapped device's
        // address in handleDevice.
        defaultPrintAddress = PreferenceHelper.getUserValue(this, "default_print", "");
        defaultPrintSet = args.getBoolean("default_print_set", false);
        actionVisible = true;

        bluetoothFragment = new BluetoothDeviceFragment();
        remoteFragment = new RemotePrinterSetFragment();
        // Both fragments are added up front with the remote one hidden, so switching later only
        // toggles visibility.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, bluetoothFragment);
        transaction.add(R.id.fragment_container, remoteFragment);
        transaction.hide(remoteFragment);
        transaction.commit();

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radios);
        // Checking the first radio shows the Bluetooth list; any other button shows the remote
        // printer settings.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> switchFragment(checkedId == R.id.first));
        if (!AppConfig.demoMode) {
            radioGroup.setVisibility(View.GONE);
        }
        // The remote tab is restored only in demo mode, and only when the last saved choice was
        // not Bluetooth.
        if (!PreferenceHelper.getUserValue(this, "isBlueTooth", true) && AppConfig.demoMode) {
            ((RadioButton) findViewById(R.id.second)).setChecked(true);
        }

        bluetoothFragment.setListener(device -> handleDevice(device));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing it makes the next launch fall back to its intent extras.
        BillUtils.pendingBundle = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves whether the Bluetooth tab is checked so that onCreate can restore the tab next
        // time.
        PreferenceHelper.putUserValue(this, "isBlueTooth", ((RadioButton) findViewById(R.id.first)).isChecked());
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_printer_set);
    }

    @Override
    protected void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onActionViewClick() {
        super.onActionViewClick();
        // The settings screen receives the order type, its name and modelKey from the same
        // argument bundle used for printing.
        Intent intent = new Intent(this, BlueToothPrinterSet.class);
        intent.putExtra("ordertypeid", this.args.getInt("ordertypeid", 1));
        intent.putExtra("ordertypename", this.args.getString("ordertypename"));
        intent.putExtra("modelKey", this.args.getString("modelKey", ""));
        this.startActivity(intent);
    }

    /**
     * The name is used only in the toast. When clearing, the caller passes an empty address and a
     * message in its place, and does not finish.
     */
    private void saveDefault(String address, String name, boolean finishAfterSave) {
        PreferenceHelper.putUserValue(this, "default_print", address);
        DialogUtils.showToast(this, "默认打印机已设置为" + name);
        if (finishAfterSave) {
            finishWithResult(true);
        }
    }
}
