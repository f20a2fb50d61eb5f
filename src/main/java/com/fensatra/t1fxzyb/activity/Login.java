/*
 * Runs the login screen: the user picks an account book (online from the server after an
 * authorization check, or offline from downloaded database files), enters credentials, and is sent
 * to the main screen. Setup runs after permissions are granted and restores saved preferences.
 * Tapping the account field goes through checkAuthorization, then a server query, then
 * showAccountPicker. Logging in goes attemptLogin, then doLogin, which chains authorization, a
 * credential query, an optional authorize check and a permission load. The fields ztname1, ztcode
 * and telNumber and the BaseApplication statics (base URL, book name, UID, file) are shared state
 * that must be set before apiService calls, and initItemDB rebuilds apiService whenever offline
 * mode or the offline file changes.
 */
package com.fensatra.t1fxzyb.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.taobao.sophix.SophixManager;
import com.umeng.analytics.MobclickAgent;
import com.fensatra.goods.AppConfig;
import com.fensatra.light.R;

import api.ParamsRequestBody;

import entry.Authorize;
import entry.SqlDataResponse;
import entry.Token;
import entry.User;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import utils.BillUtils;
import utils.CommonUtils;
import utils.ConfigLoader;
import utils.DataProviderFactory;
import utils.DbDownloadTask;
import utils.DialogUtils;
import utils.PreferenceHelper;

/**
 * Acts as its own click listener; onClick dispatches on the clicked view's id.
 */
public class Login extends BaseActivity implements View.OnClickListener {
    private EditText username, password, ztname;
    private TextView mOfflineAdd;
    private CheckBox mRemamber, mOffline_mode;
    private SharedPreferences mPreferences;
    /**
     * ztname1 holds the chosen account book's identifier and ztcode its display name, which is
     * what the ztname field shows. The offline* fields keep the online entries while offline mode
     * is on so they can be put back. lastServerUrlAdd is the server address seen at startup or at
     * the last successful login. Uid1 is the device id used as the AES key for the stored
     * password.
     */
    private String ztname1 = "", ztcode = "", telNumber = "119", offlineztName, lastServerUrlAdd, offlineUsername, offlinePassword, offlineztNumber, Uid1;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // All setup runs inside the callback passed to requestPermissions, so mPreferences, Uid1
        // and the views stay null until it runs.
        requestPermissions(true, () -> {
            mPreferences = PreferenceHelper.getAppPreferences(this);
            Uid1 = CommonUtils.getUid(this);
            String value = mPreferences.getString("neturladd", "");
            telNumber = mPreferences.getString("telnumber", "");
            // The saved server address becomes the base URL before any data provider is created,
            // so the first apiService points at it.
            BaseApplication.setBaseHttp(value);
            username = findViewById(R.id.username);
            password = findViewById(R.id.password);
            ztname = findViewById(R.id.ztname);
            mRemamber = findViewById(R.id.checkBox);
            mOffline_mode = findViewById(R.id.offline_mode);
            mOfflineAdd = findViewById(R.id.offadd);
            findViewById(R.id.login).setOnClickListener(this);
            mRemamber.setOnClickListener(this);
            mOffline_mode.setOnClickListener(this);
            ztname.setOnClickListener(this);
            findViewById(R.id.netset).setOnClickListener(this);
            findViewById(R.id.demo).setOnClickListener(this);
            findViewById(R.id.usernamedel).setOnClickListener(this);
            findViewById(R.id.psddel).setOnClickListener(this);
            // The saved offline state is restored only if the checkbox is visible at this point,
            // which is decided by the layout, because the demoMode check that hides it comes
            // later.
            mOffline_mode.setChecked(mOffline_mode.getVisibility() == View.VISIBLE && mPreferences.getBoolean("offlinemode", false));
            password.setImeOptions(EditorInfo.IME_ACTION_DONE);
            password.setImeActionLabel("登陆", EditorInfo.IME_ACTION_DONE);
            // The keyboard's Done action on the password field takes the same path as the login
            // button; returning false leaves the event unconsumed, so the default Done handling
            // still happens.
            password.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    attemptLogin();
                }
                return false;
            });
            username.addTextChangedListener(new ClearButtonWatcher(findViewById(R.id.usernamedel)));
            password.addTextChangedListener(new ClearButtonWatcher(findViewById(R.id.psddel)));
            // A single listener is shared by both checkboxes; it colours a ticked box blue and an
            // unticked one grey.
            CompoundButton.OnCheckedChangeListener onCheckedChangeListener = (buttonView, isChecked) ->
                    buttonView.setTextColor(isChecked ? 0xFF237EFD : 0xFF424242);
            mRemamber.setOnCheckedChangeListener(onCheckedChangeListener);
            mOffline_mode.setOnCheckedChangeListener(onCheckedChangeListener);
            if (!AppConfig.demoMode) {
                mOffline_mode.setVisibility(View.GONE);
            }
            // Fills the version label from the installed package's versionName; if the package
            // lookup fails, only the stack trace is printed and the label is left as it is.
            PackageManager packageManager = this.getPackageManager();
            try {
                PackageInfo info = packageManager.getPackageInfo(this.getPackageName(), 0);
                TextView versionTextView = findViewById(R.id.version);
                versionTextView.setText(String.format("%s ver:%s", "示例版", info.versionName));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Creates a provider so one exists right away; onCreating builds it again after it may
            // have switched the offline file and base URL.
            initItemDB();
            onCreating();
            // Recorded after onCreating so the offline toggle can later tell whether the server
            // address was changed since startup.
            lastServerUrlAdd = mPreferences.getString("neturladd", "");
        });
    }

    @Override
    protected void initViews() {
    }

    /**
     * Shows its delete button only while the watched field has text.
     */
    private class ClearButtonWatcher implements TextWatcher {
        View view;

        ClearButtonWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (BillUtils.isEmptyValue(s)) {
                view.setVisibility(View.GONE);
                // Views are compared by identity, so only clearing the username also clears the
                // password.
                if (view == findViewById(R.id.usernamedel)) {
                    password.setText("");
                }
            } else {
                view.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }


    /**
     * Restores the chosen account book and, when an identifier was saved, the user's credentials,
     * then publishes the book name to BaseApplication.
     */
    private void onCreating() {
        //登陆界面上得帐套
        ztname1 = mPreferences.getString("Ztname", "");
        ztcode = mPreferences.getString("Ztcode", "");
        ztname.setText(mPreferences.getString("ZtNumber", ""));
        if (!TextUtils.isEmpty(ztname1)) {
            refreshUserInfo();
        }
        BaseApplication.setBookName(ztname1);
        // In offline mode the stored database file's metadata replaces the saved file path and
        // base URL; if reading it fails, the stack trace is printed and the path from preferences
        // stays.
        if (mOffline_mode.isChecked()) {
            BaseApplication.setFile(new File(mPreferences.getString("File", "")));
            if (BaseApplication.getFile() != null)
                try {
                    Map<String, String> map = DbDownloadTask.readDatabaseInfo(this, BaseApplication.getFile());
                    BaseApplication.setFile(new File(BillUtils.toStringOrEmpty(map.get("File"))));
                    BaseApplication.setBaseHttp(map.get("httpurl"));
                    mOfflineAdd.setText(BillUtils.concatAll("账套使用地址", ':', map.get("httpurl")));
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
        }
        initItemDB();
    }

    private void initItemDB() {
        apiService = DataProviderFactory.createDataProvider(this, 1);
    }

    /**
     * Restores the username, the remember flag and the account book fields from preferences.
     */
    private void refreshUserInfo() {
        //登陆界面上得帐号
        username.setText(mPreferences.getString("username", ""));
        boolean remamber = mPreferences.getBoolean("remamber", false);
        mRemamber.setChecked(remamber);
        ztcode = mPreferences.getString("Ztcode", "");
        ztname.setText(mPreferences.getString("ZtNumber", ""));
        if (remamber) {
            // The stored password is Base64 of AES ciphertext keyed by the device UID; if
            // decryption returns null the password field is left unchanged.
            byte[] bytes = CommonUtils.decryptAes(Base64.decode(mPreferences.getString("password", ""), Base64.DEFAULT), Uid1.getBytes());
            if (bytes != null) {
                password.setText(new String(bytes));
            }
        }
    }

    /**
     * The authorization result itself is ignored. Only if checkAuthorization emits does the code
     * remember telNumber and query the account books for the current UID; any error along the
     * chain ends in an error toast.
     */
    private void verifyUser(String telNumber) {
        checkAuthorization(telNumber).flatMap((Function) ignore -> {
            Login.this.telNumber = telNumber;
            return apiService.querySqlData(BaseApplication.getUID(), telNumber);
        }).subscribe((Consumer<SqlDataResponse>) response -> {
            if (!response.isEmpty()) {
                List<Map<String, String>> maps = response.toMapList();
                Iterator<Map<String, String>> listIterator = maps.listIterator();
                while (listIterator.hasNext()) {
                    // Rows are removed in place through the iterator, so only rows whose isBS
                    // converts to 21 reach the picker.
                    if (CommonUtils.toInt(listIterator.next().get("isBS")) != 21)
                        listIterator.remove();
                }
                // An empty password means the picker lists only books that have no password of
                // their own.
                showAccountPicker(maps, "");
                saveLoginHistory();
            } else DialogUtils.showToast(this, "没有找到可用的账套");
        }, (Consumer<Throwable>) throwable -> DialogUtils.showErrorToast(this, throwable)).isDisposed();
    }

    /**
     * Persists the current selection and form state. In offline mode it also stores the database
     * path, which requires BaseApplication.getFile() to be non-null at that point.
     */
    private void saveLoginHistory() {
        SharedPreferences.Editor spf = PreferenceHelper.getAppPreferences(Login.this).edit();
        spf.putString("telnumber", telNumber);
        spf.putString("Ztname", ztname1);
        spf.putString("ZtNumber", ztname.getText().toString());
        spf.putString("Ztcode", ztcode);
        spf.putBoolean("remamber", mRemamber.isChecked());
        spf.putString("username", username.getText().toString());
        spf.putString("Uid", Uid1);
        spf.putBoolean("offlinemode", mOffline_mode.isChecked());
        if (mOffline_mode.isChecked()) {
            spf.putBoolean("goodspicmode", false);
            spf.putString("File", BaseApplication.getFile().getAbsolutePath());
        }
        spf.apply();
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid) {
            case R.id.demo:
                // Demo login is allowed only when the "demo" preference is true (it defaults to
                // true) and offline mode is off.
                if (mPreferences.getBoolean("demo", true) && !mOffline_mode.isChecked()) {
                    BaseApplication.setUID("119");
                    // The demo server's address; the "demoaddress" setting points it elsewhere.
                    BaseApplication.setBaseHttp(mPreferences.getString("demoaddress", "203.0.113.10:32021"));
                    BaseApplication.setBookName(BillUtils.concatAll("DBCX_", "162001"));
                    BaseApplication.setDemoMode(true);
                    Map<String, String> map = new LinkedHashMap<>(2);
                    map.put("UserID", "1");
                    map.put("职员名称", "admin");
                    BaseApplication.setUser(new User(map));
                    // The main screen is started only from the config loader's callback, after the
                    // model configuration has been loaded.
                    new ConfigLoader(this, "model").load(callback -> {
                        Intent intent = new Intent(this, NewMainActivity.class);
                        startActivityForResult(intent, 0);
                    });
                } else
                    DialogUtils.showToast(this, mOffline_mode.isChecked() ? "演示请在在线模式下体验!" : "设置未启用演示功能");
                break;
            case R.id.checkBox:
                // Unticking "remember" wipes the stored password at once instead of waiting for
                // the next login.
                if (!mRemamber.isChecked()) {
                    SharedPreferences.Editor editor = mPreferences.edit();
                    editor.putString("password", "");
                    editor.apply();
                }
                break;
            case R.id.psddel:
                password.setText("");
                break;
            case R.id.usernamedel:
                username.setText("");
                break;
            case R.id.login:
                attemptLogin();
                break;
            case R.id.netset:
                startActivity(new Intent(this, Connectset.class));
                break;
            case R.id.offline_mode:
                // Turning offline mode on stashes the online entries and clears the form only when
                // at least one offline database exists; otherwise the box is unticked again.
                if (mOffline_mode.isChecked()) {
                    if (!findOfflineDatabases().isEmpty()) {
                        offlineztName = ztname1;
                        offlineUsername = username.getText().toString();
                        offlineztNumber = ztname.getText().toString();
                        offlinePassword = password.getText().toString();
                        ztname1 = null;
                        ztname.setText("请选择账套");
                        username.setText("");
                        password.setText("");
                    } else {
                        mOffline_mode.setChecked(false);
                        DialogUtils.showToast(this, "没有找到离线数据库，请先下载！");
                    }
                } else if (!BillUtils.isEmptyValue(mPreferences.getString("neturladd", ""))
                        && mPreferences.getString("neturladd", "").equals(lastServerUrlAdd)) {
                    if (!BillUtils.isEmptyValue(offlineztName)) {
                        ztname1 = offlineztName;
                        ztname.setText(offlineztNumber);
                        username.setText(offlineUsername);
                        password.setText(offlinePassword);
                    } else {
                        //登陆界面上得帐套
                        ztname1 = mPreferences.getString("Ztname", "");
                        refreshUserInfo();
                    }
                    mOfflineAdd.setText("");
                }
                // The preference and the BaseApplication flag are written in every case, including
                // when the box was just reverted to unticked, and the provider is rebuilt to
                // match.
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putBoolean("offlinemode", mOffline_mode.isChecked());
                editor.apply();
                BaseApplication.setOffline_mode(mOffline_mode.isChecked());
                initItemDB();
                break;
            case R.id.ztname:
                // A server address must be set before any account book can be listed; in demo mode
                // an authorization code is asked for first when none is known.
                if (BillUtils.isEmptyValue(mPreferences.getString("neturladd", ""))) {
                    DialogUtils.showMessageDialog(this, "请先设置服务器地址", (dialog, which) ->
                            startActivity(new Intent(this, Connectset.class)));
                } else {
                    if (AppConfig.demoMode && BillUtils.toStringOrEmpty(telNumber).isEmpty()) showAuthCodeDialog();
                    else {
                        if (mOffline_mode.isChecked()) {
                            List<Map<String, String>> offlineDBs = findOfflineDatabases();
                            if (!offlineDBs.isEmpty()) showAccountPicker(offlineDBs, "");
                            else {
                                mOffline_mode.setChecked(false);
                                ztname1 = mPreferences.getString("Ztname", "");
                                DialogUtils.showToast(this, "没有找到离线数据库，请先下载！");
                            }
                        } else {
                            BaseApplication.setBaseHttp(mPreferences.getString("neturladd", ""));
                            // Outside demo mode the fixed code "119" is used instead of the user's
                            // authorization code.
                            verifyUser(AppConfig.demoMode ? telNumber : "119");
                        }
                    }
                }
                break;
        }
    }

    /**
     * The input is prefilled with the current code; cancelling does nothing and empty input only
     * shows a toast.
     */
    public void showAuthCodeDialog() {
        DialogUtils.showTextInputDialogWithHint(this, "输入手机授权码或识别码", telNumber, InputType.TYPE_CLASS_TEXT, true, (text, isCancelled) -> {
            if (!isCancelled) {
                if (TextUtils.isEmpty(text)) {
                    DialogUtils.showToast(this, "输入不能为空");
                } else {
                    verifyUser(text);
                }
            }
        });
    }

    /**
     * Emits true or an error. In demo mode with no code it fails at once. When online in demo mode
     * it logs in with the stored session key (default "a"). Offline, or outside demo mode, it
     * simply emits true.
     */
    private Observable<Boolean> checkAuthorization(String telNumber) {
        if (telNumber.isEmpty() && AppConfig.demoMode) {
            return Observable.just(false).map(ignore -> {
                throw new IllegalStateException("请先录入授权码");
            });
        } else if (!mOffline_mode.isChecked() && AppConfig.demoMode) {
            String sessionKey = PreferenceHelper.getAppValue(this, "sessionKey", "a");
            return apiService.login(telNumber, sessionKey).flatMap((Function<Token, ObservableSource<? extends Boolean>>) token -> {
                if (BillUtils.toStringOrEmpty(token.getKey()).isEmpty()) {
                    // With an empty key the observable emits nothing unless a dialog button is
                    // pressed, and both buttons end in onError, so the chain never continues past
                    // here.
                    return Observable.create(emitter -> {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(token.Result);
                        builder.setMessage(getString(R.string.authorityInfo));
                        builder.setPositiveButton(getString(R.string.confirm), (dialog, which) ->
                                emitter.onError(new IllegalStateException("请检查授权码录入或授权状态后重试")));
                        // A successful refresh still ends the attempt, the new authorization needs time to apply
                        builder.setNegativeButton(getString(R.string.refreshAuthority), (dialog, which) ->
                                apiService.querySqlDataWithParams(BaseApplication.getUID() + '/' + BaseApplication.getBookName(),
                                        1000, new ParamsRequestBody()).subscribe(response -> {
                                            // Throwing from the success consumer sends the
                                            // exception to its error consumer, emitter::onError,
                                            // so even a successful refresh fails the login with
                                            // this message.
                                            throw new IllegalStateException("刷新授权成功，请过2分钟后再重试");
                                        }, emitter::onError).isDisposed());
                        builder.show();
                    });
                }
                // A non-empty key is kept as the session key and becomes the UID used in later
                // request paths.
                PreferenceHelper.putAppValue(this, "sessionKey", token.getKey());
                BaseApplication.setUID(token.getKey());
                return Observable.just(true);
            });
        }
        return Observable.just(true);
    }

    /**
     * Both the displayed name and the identifier are required, because ztname1 may be null after
     * the offline toggle or a reset even when the field shows text.
     */
    private void attemptLogin() {

        if (ztname.getText().toString().trim().isEmpty()) {
            DialogUtils.showToast(this, "请选择账套信息");
            return;
        }
        if (BillUtils.isEmptyValue(ztname1)) {
            DialogUtils.showToast(this, "请选择账套信息");
            return;
        }
        if (username.length() == 0) {
            DialogUtils.showToast(this, "用户名不能够为空");
        } else if (password.length() == 0) {
            DialogUtils.showToast(this, "密码不能够为空");
        } else {
            if (!mOffline_mode.isChecked()) {
                BaseApplication.setBaseHttp(mPreferences.getString("neturladd", ""));
            }
            doLogin();
        }
    }

    /**
     * Runs the whole login as one Rx chain, with a loading dialog shown first. Any exception
     * thrown in a step, including an empty response where get(0) fails, reaches the error consumer
     * at the end.
     */
    private void doLogin() {
        BaseApplication.setBookName(ztname1);
        if (!mOffline_mode.isChecked())
            BaseApplication.setBaseHttp(mPreferences.getString("neturladd", ""));
        BaseApplication.setDemoMode(false);
        showLoadingDialog(false);
        // The credential query runs only after authorization succeeds, and its path is built from
        // the UID and book name set just before.
        checkAuthorization(telNumber)
                .flatMap((Function) ignore -> apiService.querySqlDataWithParams(BaseApplication.getUID() + '/' + BaseApplication.getBookName(), 71,
                        new ParamsRequestBody(username.getText().toString(), password.getText().toString(), "162001")))
                .flatMap((Function<SqlDataResponse, ObservableSource>) response -> {
                    // Only in online demo mode does a successful login also need a valid
                    // authorization with a non-negative day count. Otherwise the UID is reset to
                    // the stored session key, falling back to telNumber.
                    if (String.valueOf(response.toMapList().get(0).get("登录信息")).contains(
                            "登录成功") && AppConfig.demoMode && !mOffline_mode.isChecked()) {
                        return apiService.getAuthorize(BaseApplication.getUID()).map((Function<Authorize, SqlDataResponse>) authorize -> {
                            authorize.requireSuccess();
                            if (authorize.getDay() < 0) {
                                throw new IllegalStateException("授权服务已到期");
                            }
                            return response;
                        });
                    } else {
                        BaseApplication.setUID(PreferenceHelper.getAppValue(this, "sessionKey", telNumber));
                        return Observable.just(response);
                    }
                })
                .flatMap((Function<SqlDataResponse, ObservableSource>) response -> {
                    // A success message saves the history, sets up the user and logs an analytics
                    // event. Outside demo mode it also requires the reflective server login.
                    Map<String, String> userInfo = response.toMapList().get(0);
                    if (String.valueOf(userInfo.get("登录信息")).contains(
                            "登录成功")) {
                        SharedPreferences.Editor editor = mPreferences.edit();
                        // The encrypted password is saved on a successful login only while
                        // "remember" is ticked.
                        if (mRemamber.isChecked())
                            editor.putString("password", Base64.encodeToString(CommonUtils.encryptAes(
                                    password.getText().toString().getBytes(), Uid1.getBytes()), Base64.DEFAULT));
                        editor.apply();
                        saveLoginHistory();
                        BaseApplication.setDemoMode(false);
                        BaseApplication.setBookName(ztname1);
                        User user = new User(userInfo);
                        BaseApplication.setUser(user);
                        lastServerUrlAdd = mPreferences.getString("neturladd", "");
                        user.saveToPreference(this);
                        ConfigLoader permissionLoader = new ConfigLoader(this, "model");
                        Map<String, String> props = new LinkedHashMap<>(5);
                        props.put("name", username.getText().toString());
                        props.put("http", BaseApplication.getBaseHttp());
                        props.put("authorCode", telNumber);
                        props.put("deviceId", PushServiceFactory.getCloudPushService().getDeviceId());
                        props.put("UTDeviceId", PushServiceFactory.getCloudPushService().getUTDeviceId());
                        MobclickAgent.onEvent(this, "login", props);
                        return permissionLoader.getPermissions().flatMap((Function) map -> AppConfig.demoMode ? Observable.just(map) :
                                loginViaBreathManager());
                    } else if (BillUtils.toStringOrEmpty(userInfo.get("登录信息")).contains("版本")) {
                        return apiService.getAuthorize(BaseApplication.getUID()).map((Function<Authorize, Serializable>) authorize -> {
                            try {
                                PackageManager pm = getPackageManager();
                                PackageInfo info = pm.getPackageInfo(this.getPackageName(), 0);
                                if (!info.versionName.equals(authorize.getBSVersion())) {
                                    CommonUtils.promptInstallUpdate(this, authorize.getCSVersion(), true);
                                    throw new IllegalArgumentException("需要同步更新应用版本");
                                } else throw new IllegalArgumentException(userInfo.get("登录信息"));
                            } catch (PackageManager.NameNotFoundException e) {
                                throw sneakyThrow(e);
                            }
                        });
                    } else throw new IllegalArgumentException(userInfo.get("登录信息"));
                }).subscribe((Consumer<Object>) ignore -> {
            MobclickAgent.setFirstLaunchEvent(this, Arrays.asList(telNumber, BaseApplication.getBaseHttp(), PreferenceHelper.getAppValue(Login.this, "deviceId", "")));
            // Without "remember" the password field is cleared before the main screen opens.
            if (!mRemamber.isChecked()) {
                password.setText("");
            }
            // The default is the current time, so the first login measures 0 days and stores
            // nothing. For example, a stored date 4.5 days back gives 388,800,000 / 86,400,000 = 4
            // days, which is greater than 3, so a patch query runs and the date is reset.
            Long queryDate = PreferenceHelper.getAppValue(this, "queryDate", new Date().getTime());
            Calendar lastQueryDate = Calendar.getInstance(Locale.CHINA);
            lastQueryDate.setTimeInMillis(queryDate);
            Calendar currentDate = Calendar.getInstance(Locale.CHINA);
            // This compares whole days elapsed, so a span across New Year is counted correctly.
            int differentDay = (int) ((currentDate.getTimeInMillis() - lastQueryDate.getTimeInMillis()) / (24L * 60 * 60 * 1000));
            if (differentDay > 3) {
                SophixManager.getInstance().queryAndLoadNewPatch();
                PreferenceHelper.putAppValue(this, "queryDate", currentDate.getTimeInMillis());
            }
            setAddToTop(true);
            Intent intent = new Intent(this, NewMainActivity.class);
            // Request code 0 matches onActivityResult, where RESULT_OK closes this screen and
            // exits the process.
            startActivityForResult(intent, 0);
        }, (Consumer<Throwable>) throwable -> {
            throwable.printStackTrace();
            setAddToTop(true);
            DialogUtils.showErrorToast(this, throwable);
        }).isDisposed();
    }

    /**
     * Loads the class by name and calls its serverLogin(Context, String) method on a new instance
     * made through its no-argument constructor. Any reflective failure, or an exception thrown by
     * the target, is rethrown unchecked and fails the login chain.
     */
    @SuppressWarnings("unchecked")
    private Observable<Boolean> loginViaBreathManager() {
        try {
            Class<?> BreathManager = Class.forName("com.fensatra.breath.BreathManager");
            Object breathManager = BreathManager.newInstance();
            Method call = BreathManager.getDeclaredMethod("serverLogin", Context.class, String.class);
            call.setAccessible(true);
            return (Observable<Boolean>) call.invoke(breathManager, Login.this, password.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
            throw sneakyThrow(e);
        }
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast is erased, so the original exception is thrown unchanged; the RuntimeException
        // return type is never produced and only lets callers write "throw sneakyThrow(e)".
        throw (T) throwable;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            finish();
            System.exit(0);
        }
    }

    /**
     * Looks in the app's external files directory, falling back to internal storage when it is
     * unavailable, and returns the metadata of each matching database.
     */
    private List<Map<String, String>> findOfflineDatabases() {
        List<Map<String, String>> offlineListMap = new ArrayList<>();
        File files = getExternalFilesDir("");
        if (files == null) {
            files = getFilesDir();
        }
        if (files != null && files.exists() && files.isDirectory() && files.listFiles().length > 0) {
            for (File file : files.listFiles()) {
                String dbname = file.getName();
                // Files are kept when the name contains ".db" and "{" and not "journal", which
                // skips SQLite journal files; a file whose metadata cannot be read is skipped
                // silently.
                if (dbname.contains(".db") && dbname.contains("{") && !dbname.contains("journal"))
                    try {
                        offlineListMap.add(DbDownloadTask.readDatabaseInfo(this, file));
                    } catch (Exception ignored) {
                    }
            }
        }
        return offlineListMap;
    }

    /**
     * ztName and ztCode are snapshots taken before any choice, so Cancel can put the previous
     * selection back.
     */
    private void showAccountPicker(final List<Map<String, String>> data, String pwd) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("请选择");
        final String ztName = ztname1;
        final String ztCode = ztcode;
        if (data.isEmpty()) {
            dialogBuilder.setMessage("没有找到可用的账套");
        } else {
            List<Map<String, String>> listMap = new ArrayList<>();
            for (Map<String, String> map : data) {
                // A row with a non-empty "密码" value is listed only when pwd equals it. With pwd ""
                // only unprotected rows show; with pwd "x" the rows with no password plus those
                // whose password is "x" show.
                String key = BillUtils.toStringOrEmpty(map.get("密码"));
                if (!"".equals(key) && !pwd.equals(key))
                    continue;
                if (!map.isEmpty())
                    listMap.add(map);
            }
            String[] booksName = new String[listMap.size()];
            for (int i = 0; i < listMap.size(); i++) {
                booksName[i] = BillUtils.toStringOrEmpty(listMap.get(i).get("帐套名称"));
            }
            dialogBuilder.setSingleChoiceItems(booksName, -1,
                    (dialog, which) -> {
                        // Tapping a row updates the selection at once. In offline mode it also
                        // switches the file, base URL and provider; Cancel restores only ztcode
                        // and ztname1.
                        ztcode = booksName[which];
                        ztname1 = listMap.get(which).get("帐套标识");
                        if (mOffline_mode.isChecked()) {
                            BaseApplication.setFile(new File(listMap.get(which).get("File")));
                            BaseApplication.setBaseHttp(listMap.get(which).get("httpurl"));
                            mOfflineAdd.setText(BillUtils.concatAll("账套使用地址", ':', listMap.get(which).get("httpurl")));
                            initItemDB();
                        } else mOfflineAdd.setText("");
                    });
        }
        // Volume-up asks for a password that also lists the protected account books
        dialogBuilder.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && event.getAction() == KeyEvent.ACTION_UP) {
                dialog.dismiss();
                DialogUtils.showTextInputDialog(this, "请输入密码", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, false,
                        (text, isCancelled) -> {
                            if (!isCancelled) {
                                showAccountPicker(data, text);
                            }
                        });
            }

            // Every volume-up event is consumed so the volume does not change, but only the key
            // release reopens the picker with the password.
            return keyCode == KeyEvent.KEYCODE_VOLUME_UP;
        });
        dialogBuilder.setPositiveButton("确定", (dialog, which) -> {
            ztname.setText(ztcode);
            // Picking a different book than before clears the credentials, because they belong to
            // the old book.
            if (ztname1 != null && !ztname1.equals(ztName)) {
                username.setText("");
                password.setText("");
            }
        });
        dialogBuilder.setNegativeButton("取消", (dialog, which) -> {
            ztcode = ztCode;
            ztname1 = ztName;
        });
        dialogBuilder.create();
        dialogBuilder.show();
    }

    @Override
    public void onBackPressed() {
        // Exits only after the user confirms; the process is ended as well as the activity.
        DialogUtils.showMessageDialog(this, "是否退出应用?", (dialog, which) -> {
            finish();
            System.exit(0);
            Process.killProcess(Process.myPid());
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The background is set here and dropped in onStop, so the drawable is not held while the
        // screen is hidden.
        findViewById(R.id.container).setBackgroundResource(R.drawable.login_bg);
    }

    @Override
    protected void onStop() {
        super.onStop();
        findViewById(R.id.container).setBackgroundDrawable(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A "reset" extra stashes the current entries into the offline* fields and clears the
        // selection. setChecked(false) fires only the colour listener, not onClick, so the offline
        // preference is not rewritten here.
        if (intent.getBooleanExtra("reset", false)) {
            offlineztName = ztname1;
            offlineUsername = username.getText().toString();
            offlineztNumber = ztname.getText().toString();
            offlinePassword = password.getText().toString();
            telNumber = mPreferences.getString("telnumber", "");
            mOffline_mode.setChecked(false);
            ztname1 = null;
            ztname.setText("");
            username.setText("");
            password.setText("");
            ztcode = null;
            BaseApplication.setBaseHttp(mPreferences.getString("neturladd", ""));
        }
    }
}
