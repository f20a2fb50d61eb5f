/*
 * Base screen that lays out a custom action bar, shows and hides a shared loading dialog, feeds
 * scanner input into the focused text field, plays short notification sounds, and asks for runtime
 * permissions. onCreate calls the subclass's initLayout and initViews first, so a toolbar set
 * there is already the action bar when the custom title view is attached; onPostCreate then
 * applies the title, action icon and filter settings. The loading dialog is opened through
 * showLoadingDialog, and dismissal is deferred through setAddToTop, which puts an idle handler on
 * the main looper's queue and forces it to run after 300 ms if the queue never goes idle. A flag
 * shared by both paths keeps a non-cancelable dialog up until a forced dismissal.
 */
package com.fensatra.t1fxzyb.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.lifecycle.LifecycleObserver;

import com.umeng.analytics.MobclickAgent;
import com.fensatra.light.R;

import capture.DataCallback;
import capture.DataLoader;

import io.reactivex.Observable;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import model.BreathObserver;
import model.DisposableWrap;
import model.ScannerObserver;

import utils.BillUtils;
import utils.DataProviderFactory;
import utils.DialogUtils;

public abstract class BaseActivity extends AppCompatActivity implements DataCallback {
    protected Toolbar toolbar;
    protected String titleText = "";
    protected boolean actionVisible = true;
    protected boolean titleClickable = false;
    protected int actionIconRes = R.drawable.moreaction;
    protected boolean filterVisible = false;
    protected boolean actionBarEnabled = true;
    protected ImageButton backButton;
    protected ImageButton actionViewButton;
    protected TextView titleView;
    /**
     * Built in onCreate; the loading dialog's back key cancels its pending request.
     */
    protected DataLoader loadingCanceller;
    /**
     * The request service of screens that build their own (Login picks online or offline).
     */
    protected DataLoader apiService;
    protected SoundPool soundPool = null;
    /**
     * Ids returned by SoundPool.load in initSoundPool; they are zero until it runs.
     */
    private int scanSoundId, audioSoundId, promptSoundId;
    /**
     * Created lazily by showLoadingIdleHandler and reused for every later showing.
     */
    private Dialog loadingDialog;
    /**
     * Sticky once set: showLoadingDialog only ORs it on, and only dismissIdleHandler clears it, so
     * dismissLoading does nothing while it is true.
     */
    private boolean loadingNotCancelable;
    /**
     * The queue's own idle handler list, taken by reflection in onCreate; it stays null if no
     * ArrayList field is found.
     */
    private ArrayList<MessageQueue.IdleHandler> pendingIdleHandlers;
    /**
     * Looper.myQueue is read during construction, so this is the queue of the thread that creates
     * the activity, normally the main thread.
     */
    private final MessageQueue messageQueue = Looper.myQueue();
    /**
     * Dismisses the dialog and clears the non-cancelable flag. Returning false tells the queue to
     * drop it after one run, so each setAddToTop registers it again.
     */
    private MessageQueue.IdleHandler dismissIdleHandler = new MessageQueue.IdleHandler() {
        @Override
        public boolean queueIdle() {
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
            loadingNotCancelable = false;
            return false;
        }
    };
    /**
     * Not registered with the queue: showLoadingDialog calls it directly. It does nothing while
     * finishing and builds the dialog only once, on first use. A reused dialog that is not showing
     * takes its cancelable state from the flag; while showing it can only become non-cancelable.
     */
    private MessageQueue.IdleHandler showLoadingIdleHandler = new MessageQueue.IdleHandler() {
        @Override
        public boolean queueIdle() {
            if (!isFinishing()) {
                if (loadingDialog == null) {
                    loadingDialog = new Dialog(BaseActivity.this, R.style.NotitleDialog);
                    View contentView = View.inflate(BaseActivity.this, R.layout.netloading, null);
                    // A view freshly inflated with a null root normally has no parent; the removal
                    // guards setContentView, which refuses a view that already has one.
                    ViewGroup parent = (ViewGroup) contentView.getParent();
                    if (parent != null) {
                        parent.removeView(contentView);
                    }
                    loadingDialog.setContentView(contentView);
                    // A new Dialog is cancelable by default, so only the non-cancelable case needs
                    // setting here.
                    if (loadingNotCancelable) loadingDialog.setCancelable(false);
                    loadingDialog.setCanceledOnTouchOutside(false);
                    loadingDialog.setOnKeyListener((dialo, keyCode, event) -> {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (loadingCanceller != null) {
                                loadingCanceller.cancelRequest(null);
                            }
                        }
                        // Returning false lets the dialog still handle back itself, so a
                        // cancelable dialog also closes after the request is cancelled.
                        return false;
                    });
                    loadingDialog.show();
                } else if (!loadingDialog.isShowing()) {
                    loadingDialog.setCancelable(!loadingNotCancelable);
                    loadingDialog.show();
                } else if (loadingNotCancelable)
                    loadingDialog.setCancelable(false);
            }
            return false;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle ext = getIntent().getExtras();
        // Extras with 25 or more keys are not reported; smaller sets go out as one analytics event
        // whose values are converted to strings.
        if (ext != null && ext.size() < 25) {
            Map<String, String> params = new LinkedHashMap<>();
            for (String k : ext.keySet()) {
                params.put(k, BillUtils.toStringOrEmpty(ext.get(k)));
            }
            MobclickAgent.onEventValue(this, "params", params, 4);
        }
        // Layout and views come first so a toolbar passed to setToolbar is already the support
        // action bar when getSupportActionBar is read below.
        initLayout();
        initViews();
        loadingCanceller = DataProviderFactory.createDataProvider(this, 0);
        ActionBar ab = getSupportActionBar();
        // titleView, backButton and actionViewButton are only assigned here, so onPostCreate and
        // setTitleText depend on this branch having run.
        if (ab != null && actionBarEnabled) {
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT,
                    Gravity.CENTER);
            final View customNav = View.inflate(this, R.layout.actionbar_layout, null);
            backButton = (ImageButton) customNav.findViewById(R.id.action_back);
            backButton.setOnClickListener(toolbarClickListener);
            titleView = (TextView) customNav.findViewById(R.id.title);
            titleView.setTextColor(resolveColor(R.color.textColorPrimary));
            actionViewButton = (ImageButton) customNav.findViewById(R.id.action_view);
            ab.setDisplayOptions(Gravity.CENTER_VERTICAL);
            ab.setDisplayHomeAsUpEnabled(false);
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayShowCustomEnabled(true);
            ab.setCustomView(customNav, params);
        }
        if (toolbar != null) {
            toolbar.setBackgroundColor(resolveColor(R.color.colorPrimary));
            toolbar.setTitleTextColor(resolveColor(R.color.textColorPrimary));
            toolbar.setPopupTheme(R.style.Theme_AppCompat_DayNight_NoActionBar);
        }
        // Keep a reference to the queue's internal idle handler list
        try {
            Class cls = MessageQueue.class;
            Field[] fields = cls.getDeclaredFields();
            for (Field f : fields) {
                // Takes the first declared field of type ArrayList; any failure is printed and
                // leaves the list null, and setAddToTop then falls back to addIdleHandler.
                if (f.getType() == ArrayList.class) {
                    f.setAccessible(true);
                    pendingIdleHandlers = (ArrayList) f.get(messageQueue);
                    break;
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        new BreathObserver(this);
        // Scanned codes are delivered, bound to this activity's lifecycle, to setEditTextValue.
        bindScanner();
    }

    private void bindScanner() {
        new ScannerObserver(this, getLifecycle())
                .getScannedData()
                .observe(this, this::setEditTextValue);
        initSoundPool();
    }

    @Override
    protected void onDestroy() {
        // The keyboard is hidden before super.onDestroy while the focused view's window token is
        // still valid.
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            if (inputManager != null)
                inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (soundPool != null) {
            // Each sound is unloaded before the pool is released; the pool is not nulled, so it
            // must not be played after this.
            soundPool.unload(scanSoundId);
            soundPool.unload(audioSoundId);
            soundPool.unload(promptSoundId);
            soundPool.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of scan code 249 is broadcast; auto-repeat events with a
        // repeat count above zero are ignored.
        if (event.getScanCode() == 249 && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            Intent keyIntent = new Intent("android.intent.action.SCANNER_BUTTON_DOWN");
            sendBroadcast(keyIntent);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A canceled key-up sends nothing, so a cancelled press never produces the up broadcast.
        if (event.getScanCode() == 249 && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
            Intent keyIntent = new Intent("android.intent.action.SCANNER_BUTTON_UP");
            sendBroadcast(keyIntent);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Going to the background always schedules dismissal of the loading dialog, even a
        // non-cancelable one, since dismissIdleHandler ignores the flag.
        setAddToTop(true);
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            if (inputManager != null)
                inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Settings such as titleText, titleClickable and filterVisible are read here, after the
        // subclass's onCreate, so subclasses set them during onCreate.
        if (toolbar != null && actionBarEnabled) {
            setTitleText(titleText);
            updateActionButton();
            if (titleClickable) {
                titleView.setOnClickListener(toolbarClickListener);
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.vane_clk, 0);
            }
            if (filterVisible) {
                ImageButton filterBtn = toolbar.findViewById(R.id.filter);
                filterBtn.setVisibility(View.VISIBLE);
                filterBtn.setOnClickListener(toolbarClickListener);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (toolbar != null) {
            // Posted so it runs after the toolbar is laid out: the window's input mode is set to
            // show the keyboard, but if focus already landed in an EditText the keyboard is hidden
            // for now.
            toolbar.post(() -> {
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                View ca = getWindow().getCurrentFocus();
                if (ca instanceof EditText) {
                    InputMethodManager inputManager = (InputMethodManager) BaseActivity.this
                            .getSystemService(INPUT_METHOD_SERVICE);
                    if (inputManager != null)
                        inputManager.hideSoftInputFromWindow(ca.getWindowToken(), 0);
                }
            });
        }
    }

    /**
     * toolbar must be set and must contain R.id.filter; the listener is attached again on every
     * call.
     */
    public void setFilterVisible(boolean filterVisible) {
        this.filterVisible = filterVisible;
        ImageButton filterBtn = toolbar.findViewById(R.id.filter);
        filterBtn.setVisibility(filterVisible ? View.VISIBLE : View.GONE);
        filterBtn.setOnClickListener(toolbarClickListener);
    }

    /**
     * Makes the toolbar this screen's action bar, so onCreate puts the title view into it.
     */
    protected void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
        setSupportActionBar(toolbar);
    }

    public void setTitleClickable(boolean clickable) {
        titleClickable = clickable;
    }

    public void showLoading() {
        showLoadingDialog(true);
    }

    /**
     * Passing false makes the dialog non-cancelable until a forced dismissal. For example,
     * showLoadingDialog(false) followed by showLoading() leaves the flag true, because true OR
     * false stays true.
     */
    public void showLoadingDialog(boolean cancelEnable) {
        try {
            loadingNotCancelable = loadingNotCancelable || !cancelEnable;
            // The show handler is called directly on the caller's thread, so this must be called
            // on the UI thread; failures are only printed.
            showLoadingIdleHandler.queueIdle();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    protected void updateActionButton() {
        if (actionVisible) {
            actionViewButton.setVisibility(View.VISIBLE);
            // The icon is reloaded from actionIconRes on each call, so setActionIcon takes effect
            // right away.
            actionViewButton.setImageDrawable(resolveDrawable(actionIconRes));
            actionViewButton.setOnClickListener(toolbarClickListener);
        } else {
            actionViewButton.setVisibility(View.GONE);
        }
    }

    public int resolveColor(int res) {
        // From API 23 the theme-aware overload is used so theme attributes in color resources
        // resolve; older versions fall back to the plain lookup.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return getResources().getColor(res);
        } else {
            return getResources().getColor(res, getTheme());
        }
    }

    public Drawable resolveDrawable(int res) {
        // Same split as resolveColor, with API 21 as the point from which drawables are resolved
        // against the theme.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return getResources().getDrawable(res);
        } else {
            return getResources().getDrawable(res, getTheme());
        }
    }

    public void setActionIcon(int iconId) {
        actionIconRes = iconId;
        updateActionButton();
    }

    public void setFilterIcon(int iconId) {
        ((ImageButton) toolbar.findViewById(R.id.filter)).setImageDrawable(resolveDrawable(iconId));
    }

    /**
     * Shared by the back button, title, action and filter buttons, and tells them apart by view
     * id; unknown ids do nothing.
     */
    private final View.OnClickListener toolbarClickListener = (v) ->
    {
        switch (v.getId()) {
            case R.id.action_view:
                onActionViewClick();
                break;
            case R.id.title:
                onTitleClick();
                break;
            case R.id.filter:
                onFilterClick();
                break;
            case R.id.action_back: {
                // The keyboard is hidden before onBackPressed so it does not stay open over the
                // previous screen.
                View currentFocus = getCurrentFocus();
                if (currentFocus != null) {
                    InputMethodManager inputManager = (InputMethodManager) this
                            .getSystemService(INPUT_METHOD_SERVICE);
                    if (inputManager != null)
                        inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
                onBackPressed();
            }
            break;
        }
    };

    public void clearFocusAndHideKeyboard() {
        View currentFocus = getWindow().getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            if (inputManager != null)
                inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            // Focus moves to the toolbar so that no text field takes focus again and reopens the
            // keyboard.
            if (toolbar != null) {
                toolbar.setFocusable(true);
                toolbar.setFocusableInTouchMode(true);
                toolbar.requestFocus();
            }
        }
    }

    /**
     * Empty hooks that subclasses override; they run from toolbarClickListener.
     */
    protected void onFilterClick() {

    }

    protected void onTitleClick() {

    }

    protected void onActionViewClick() {

    }

    public void setSelectable(boolean selectable) {
        actionVisible = selectable;
        updateActionButton();
    }

    /**
     * Does nothing while the dialog is non-cancelable; otherwise it schedules the same deferred
     * dismissal as onPause.
     */
    public void dismissLoading() {
        if (loadingNotCancelable)
            return;
        setAddToTop(false);
    }

    public boolean isLoadingShowing() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    /**
     * Must call setContentView; onCreate runs it before initViews.
     */
    protected abstract void initLayout();

    /**
     * Runs after initLayout; a subclass that wants the custom title bar calls setToolbar here.
     */
    protected abstract void initViews();

    public void setTitleText(String title) {
        this.titleText = title;
        // Needs the custom action bar from onCreate; titleView is null otherwise.
        titleView.setText(title);
    }

    /**
     * Runs runnable once the permissions are granted. Otherwise a dialog appears: confirming asks
     * again when result.shouldShowRequestPermissionRationale is set, or else opens this app's settings page. Declining finishes the
     * screen only when reboot is true.
     */
    @SuppressLint("CheckResult")
    public void requestPermissions(boolean reboot, Runnable runnable) {
        new com.tbruyelle.rxpermissions2.RxPermissions(this)
                .requestEachCombined(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                )
                .subscribe(result -> {
                    // requestEachCombined emits one result for the whole set, granted only when
                    // every permission is granted.
                    if (result.granted) {
                        runnable.run();
                    } else {
                        DialogUtils.showConfirmDialogFlag(this, getString(R.string.permissWarning),
                                (dialog, which) -> {
                                    if (result.shouldShowRequestPermissionRationale) {
                                        requestPermissions(reboot, runnable);
                                    } else {
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                                        startActivity(intent);
                                    }
                                },
                                (dialog, which) -> {
                                    if (reboot) {
                                        finish();
                                    }
                                }, false);
                    }
                }, Throwable::printStackTrace)
                .isDisposed();
    }


    /**
     * Replaces the text of whichever EditText has focus; a code scanned while focus is elsewhere
     * is dropped.
     */
    protected void setEditTextValue(String code) {
        View currentFocus = getWindow().getCurrentFocus();
        if (currentFocus instanceof EditText) {
            EditText editText = (EditText) currentFocus;
            editText.setText(code);
        }
    }

    public void showErrorMessage(String msg) {
        dismissLoading();
        DialogUtils.showToast(this, msg);
    }

    /**
     * The parameter does not change the result: each call registers the dismiss handler and also
     * schedules the forced run.
     */
    @SuppressLint("CheckResult")
    public void setAddToTop(boolean isAddTop) {
        // Nothing is scheduled once finishing; onDestroy closes the dialog instead.
        if (isFinishing()) return;
        synchronized (messageQueue) {
            // Adding straight to the queue's list skips addIdleHandler's own locking, hence the
            // lock on the queue here; if the handler is already listed, or the list is unknown, it
            // goes through addIdleHandler.
            if (pendingIdleHandlers != null && !pendingIdleHandlers.contains(dismissIdleHandler)) {
                pendingIdleHandlers.add(dismissIdleHandler);
            } else
                messageQueue.addIdleHandler(dismissIdleHandler);
        }
        // Whichever comes first wins: the queue going idle runs the handler, or 300 ms later this
        // block runs it by hand and takes it off the list. The loop also clears a handler that the
        // else branch above added twice.
        Observable.just(0)
                .delay(300, TimeUnit.MILLISECONDS)
                .subscribe(v -> runOnUiThread(() -> {
                    synchronized (messageQueue) {
                        while (pendingIdleHandlers != null && pendingIdleHandlers.contains(dismissIdleHandler)) {
                            dismissIdleHandler.queueIdle();
                            pendingIdleHandlers.remove(dismissIdleHandler);
                        }
                    }
                })).isDisposed();
    }

    protected void setColumns(String[] cl) {
        dismissLoading();
    }

    @Override
    public void onDataLoaded(List<Map<String, String>> data, final String[] cols, final boolean isEmpty) {
        // The default setColumns only dismisses loading; subclasses override it to show the
        // returned column names.
        setColumns(cols);
        if (isEmpty) {
            // An empty result is reported to the user as a toast through setKeyName, which also
            // dismisses loading.
            setKeyName("\u6ca1\u6709\u627e\u5230\u7b26\u5408\u7684\u5185\u5bb9");
        }
        dismissLoading();
    }

    @Override
    public void onError(String msg, Exception e) {
        showErrorMessage(msg);
    }

    public void setKeyName(String text) {
        dismissLoading();
        DialogUtils.showToast(BaseActivity.this, text);
    }

    protected void initSoundPool() {
        // Runs once per activity; later calls keep the existing pool and sound ids.
        if (soundPool == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // for
                // above
                // api
                // lvl
                // 21
                AudioAttributes manager = new AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_NOTIFICATION).build();
                soundPool = new SoundPool.Builder()
                        .setMaxStreams(1)// .setMaxStreams最大同时播放声音个数
                        .setAudioAttributes(manager)// .设置设置音频流的类型
                        .build();

            } else {
                // 最多播放个数，流类型，和播放质量
                soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 100);
            }
            // Loading is asynchronous, so a play call made before a sample has finished loading
            // may produce no sound.
            scanSoundId = soundPool.load(this, R.raw.scan, 1);
            audioSoundId = soundPool.load(this, R.raw.audio, 1);
            promptSoundId = soundPool.load(this, R.raw.prompt, 1);

        }
    }

    /**
     * Plays once at full left and right volume, priority 1, no loop, normal rate; nothing plays
     * before initSoundPool has built the pool.
     */
    public void playPromptSound() {
        if (soundPool != null)
            soundPool.play(promptSoundId, 1, 1, 1, 0, 1);
    }

    public void playAudioSound() {
        if (soundPool != null)
            soundPool.play(audioSoundId, 1, 1, 1, 0, 1);
    }

    public Uri getFileUri(File file) {
        // From API 24 a content URI from the FileProvider with this authority is returned; older
        // versions get a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(this, "com.fensatra.light.provider", file);
        }
        return Uri.fromFile(file);
    }

    /**
     * Wraps the disposable in a DisposableWrap bound to this activity's lifecycle.
     */
    public synchronized LifecycleObserver wrapDisposable(io.reactivex.disposables.Disposable disposable) {
        return new DisposableWrap(disposable, getLifecycle());
    }

    public synchronized void addLifecycleObserver(LifecycleObserver observer) {
        // The lifecycle only takes observers on the main thread; request callbacks may call this
        // from another one.
        runOnUiThread(() -> getLifecycle().addObserver(observer));
    }
}
