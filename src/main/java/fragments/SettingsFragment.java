/*
 * Settings page that routes its toggle rows and navigation rows through one click handler. The
 * stock, available-quantity, auto-merge and picture switches read and write a preferences file
 * named after the current book and user, while the demo switch uses app-wide preferences.
 * initSwitches loads each switch and attaches a listener that writes changes back, so a row click
 * only has to flip its switch. The inflated view is cached across onCreateView calls and rebound
 * by initViews each time, and setUserVisibleHint reloads the switches when a ViewPager shows the
 * page.
 */
package fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fensatra.light.R;
import com.fensatra.goods.AppConfig;
import com.fensatra.t1fxzyb.activity.AboutMe;
import com.fensatra.t1fxzyb.activity.ActivityOfflineManage;
import com.fensatra.t1fxzyb.activity.BaseActivity;
import com.fensatra.t1fxzyb.activity.BaseApplication;
import com.fensatra.t1fxzyb.activity.BluetoothMain;
import com.fensatra.t1fxzyb.activity.Connectset;
import com.fensatra.t1fxzyb.activity.Defult_Order_Set;
import com.fensatra.t1fxzyb.activity.Feedback;
import com.fensatra.t1fxzyb.activity.PreferencesActivity;
import com.fensatra.t1fxzyb.activity.TrafficStatistics;

import utils.CommonUtils;
import utils.ConfigLoader;
import utils.DialogUtils;
import views.SwitchBtn;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Per-book, per-user preferences opened in initViews; null until the view is first created.
     */
    private SharedPreferences prefs;
    private SwitchBtn availableSwitch;
    private SwitchBtn stockSwitch;
    private SwitchBtn mergeSwitch;
    private SwitchBtn demoSwitch;
    private SwitchBtn picSwitch;
    /**
     * Kept after the view is destroyed so onCreateView reuses the same hierarchy.
     */
    private View mView;

    @Override
    public void onClick(View v) {
        Intent i = new Intent();
        Boolean _stock;
        switch (v.getId()) {
            case R.id.search_button:
                // Logout happens only when the dialog is confirmed: the cached configuration is
                // cleared and the host activity is finished.
                DialogUtils.showMessageDialog(getActivity(), getString(R.string.logout_confirm), (dialog, which) -> {
                    ConfigLoader.clearCache();
                    getActivity().finish();
                });
                break;
            case R.id.stockshow:
                // Uses the stored value rather than the switch and sets its inverse; the switch's
                // listener then saves it. The default true must match the one in initSwitches.
                _stock = prefs.getBoolean("showstock", true);
                stockSwitch.setChecked(!_stock);
                break;
            case R.id.showpic:
                // Flips the switch from its current state and also writes the preference directly,
                // on top of the write done by the switch listener.
                picSwitch.setChecked(!picSwitch.isChecked());
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("goodspicmode", picSwitch.isChecked());
                edit.apply();
                break;
            case R.id.connectset:
                i.setClass(v.getContext(), Connectset.class);
                startActivity(i);
                break;
            case R.id.qcset:
                i.setClass(v.getContext(), PreferencesActivity.class);
                // Inspection settings and camera-scan settings open the same activity and differ
                // only in title and the "scan" extra.
                i.putExtra("title", "验货设置");
                i.putExtra("scan", false);
                startActivity(i);
                break;
            case R.id.available:
                _stock = prefs.getBoolean("isshowvail", false);
                availableSwitch.setChecked(!_stock);
                break;
            case R.id.aboutuplus:
                i.setClass(v.getContext(), AboutMe.class);
                startActivity(i);
                break;
            case R.id.demo:
                // Read from app-wide preferences rather than prefs, because the demo switch's
                // listener writes there.
                _stock = utils.PreferenceHelper.getAppPreferences(requireContext()).getBoolean("demo", true);
                demoSwitch.setChecked(!_stock);
                break;
            case R.id.auto_merge:
                _stock = prefs.getBoolean("automerge", true);
                mergeSwitch.setChecked(!_stock);
                break;
            case R.id.scanset:
                i.setClass(v.getContext(), PreferencesActivity.class);
                i.putExtra("title", "摄像头扫描设置");
                i.putExtra("scan", true);
                startActivity(i);
                break;
            case R.id.feedback:
                i.setClass(v.getContext(), Feedback.class);
                startActivity(i);
                break;
            case R.id.order_defult:
                i.setClass(v.getContext(), Defult_Order_Set.class);
                startActivity(i);
                break;
            case R.id.offine:
                i.setClass(v.getContext(), ActivityOfflineManage.class);
                startActivity(i);
                break;
            case R.id.default_print_set:
                i.setClass(v.getContext(), BluetoothMain.class);
                i.putExtra("default_print_set", true);
                startActivity(i);
                break;
            case R.id.shareSoft:
                // Opens a fixed share page through a chooser.
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://share.example/s/app"));
                startActivity(Intent.createChooser(i, "选择浏览器"));
                break;
            case R.id.floodset:
                i.setClass(v.getContext(), TrafficStatistics.class);
                startActivity(i);
                break;
            case R.id.update:
                try {
                    // The installed version name goes to the update prompt; the cast requires the
                    // host to be a BaseActivity, and a failed lookup only prints the stack trace,
                    // so no prompt is shown.
                    String versionName = getContext().getPackageManager()
                            .getPackageInfo(getContext().getPackageName(), 0).versionName;
                    CommonUtils.promptInstallUpdate((BaseActivity) getContext(), versionName, false);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Each switch is set from its stored value before its listener is attached, and the listener
     * writes every change back under the same key. Defaults here (showstock true, isshowvail
     * false, automerge true, goodspicmode true) must match those used in onClick. Also called when
     * the page becomes visible, so it picks up values changed elsewhere.
     */
    private void initSwitches() {
        stockSwitch.setChecked(prefs.getBoolean("showstock", true));
        stockSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("showstock", isChecked).apply();
        });
        availableSwitch.setChecked(prefs.getBoolean("isshowvail", false));
        availableSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("isshowvail", isChecked).apply();
        });
        mergeSwitch.setChecked(prefs.getBoolean("automerge", true));
        picSwitch.setChecked(prefs.getBoolean("goodspicmode", true));
        mergeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("automerge", isChecked).apply();
        });
        picSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("goodspicmode", isChecked).apply();
        });
    }

    private void initViews() {
        availableSwitch = mView.findViewById(R.id.available_btn);
        stockSwitch = mView.findViewById(R.id.stock_btn);
        demoSwitch = mView.findViewById(R.id.showdemobtn);
        Button button = mView.findViewById(R.id.search_button);
        mergeSwitch = mView.findViewById(R.id.merge_btn);//自动合单
        picSwitch = mView.findViewById(R.id.showpic_btn);
        button.setOnClickListener(this);
        // Opened from the book and user that are current when the view is created.
        prefs = getActivity()
                .getSharedPreferences(BaseApplication.getBookName() + BaseApplication.getUsername(), Context.MODE_PRIVATE);
        SharedPreferences sp = utils.PreferenceHelper.getAppPreferences(getActivity());
        // The demo switch is set only here and not in initSwitches, so visibility changes do not
        // refresh it.
        demoSwitch.setChecked(sp.getBoolean("demo", true));
        demoSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                utils.PreferenceHelper.putAppValue(requireContext(), "demo", isChecked));

        mView.findViewById(R.id.connectset).setOnClickListener(this);
        mView.findViewById(R.id.floodset).setOnClickListener(this);
        mView.findViewById(R.id.demo).setOnClickListener(this);
        mView.findViewById(R.id.stockshow).setOnClickListener(this);
        mView.findViewById(R.id.available).setOnClickListener(this);
        mView.findViewById(R.id.aboutuplus).setOnClickListener(this);
        mView.findViewById(R.id.feedback).setOnClickListener(this);
        mView.findViewById(R.id.auto_merge).setOnClickListener(this);
        mView.findViewById(R.id.order_defult).setOnClickListener(this);
        mView.findViewById(R.id.offine).setOnClickListener(this);
        // The auto-merge row keeps its click listener but is hidden; the offline row is hidden
        // unless demo mode is on.
        mView.findViewById(R.id.auto_merge).setVisibility(View.GONE);
        mView.findViewById(R.id.default_print_set).setOnClickListener(this);
        mView.findViewById(R.id.scanset).setOnClickListener(this);
        mView.findViewById(R.id.shareSoft).setOnClickListener(this);
        mView.findViewById(R.id.showpic).setOnClickListener(this);
        mView.findViewById(R.id.qcset).setOnClickListener(this);
        mView.findViewById(R.id.update).setOnClickListener(this);
        if (!AppConfig.demoMode)
            mView.findViewById(R.id.offine).setVisibility(View.GONE);
        // Must follow the prefs assignment above, which initSwitches reads.
        initSwitches();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (mView == null)
            mView = inflater.inflate(R.layout.layout_frag_set, container, false);
        // Removal is needed because Android will not add a view that already has a parent, and the
        // cached view may still be attached to the previous container.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }
        // Runs on every creation, rebinding listeners and reopening prefs.
        initViews();
        return mView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //保证fragment加载完成,只是用于viewpager
        if (isVisibleToUser && isResumed()) {
            initSwitches();
        }
    }
}
