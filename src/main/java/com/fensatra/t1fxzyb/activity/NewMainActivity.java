/*
 * Main screen that hosts a view pager of fragments under a bottom navigation bar, plus a popup
 * menu on the toolbar action button. onCreate builds the views, starts MyService and the session
 * watcher, then loads the "model" config asynchronously; its permission map decides which pages
 * exist and which actions are allowed. Pager pages and menu items are addressed by the same index
 * in onPageSelected and onNavigationItemSelected. Once the pages exist, order-goods config and,
 * outside demo, server config, server date and the database file name are fetched through
 * loadingCanceller callbacks. Plain-text scan and activity results open GoodsManage with a filter.
 */
package com.fensatra.t1fxzyb.activity;

import adapters.FragmentListPagerAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleObserver;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.orderprint.OrderPrinter;

import capture.DataCallback;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.fensatra.goods.AppConfig;
import com.fensatra.light.R;

import entry.PatchInfo;

import fragments.AuditCategoryFragment;
import fragments.BillFragment;
import fragments.HomeFragment;
import fragments.ReportFormFragment;
import fragments.ScanSheetFragment;
import fragments.SettingsFragment;

import java.io.File;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.BillUtils;
import utils.BottomNavHelper;
import utils.CommonUtils;
import utils.ConfigLoader;
import utils.DialogUtils;
import utils.ListParcelable;
import utils.MapParcelable;

import views.MyViewPager;

public class NewMainActivity extends BaseActivity
        implements BottomNavigationView.OnNavigationItemSelectedListener,
        ViewPager.OnPageChangeListener,
        View.OnClickListener {

    private BottomNavigationView bottomNavigation;
    private MyViewPager viewPager;
    /**
     * Filled by the "model" config callback in onCreate. It is read by hasPermission and
     * onNavigationItemSelected, and handed to fragments as "permiss".
     */
    private Map<String, Boolean> permissionMap = new HashMap<>();
    /**
     * Updated only by onPageSelected and stays 0 until a page-selected event arrives. onClick uses
     * it to find the fragment of the visible page.
     */
    private int currentPosition;
    private PopupWindow popupWindow;
    private View popupView;

    /**
     * Requests code 103 for the current user. The first returned row's "key" names the database
     * file, which is stored with BaseApplication.setFile.
     */
    private void loadDatabaseFile() {
        DataCallback dbCallback = new DataCallback() {
            // Lives in the callback object, so retries keep counting. With values 0, 1 and 2 the
            // check passes, giving three retries after the first request; at 3 the retries stop.
            int attemptCount = 0;
            @Override
            public void onDataLoaded(List<Map<String, String>> loadedData, String[] columnNames, boolean isEmpty) {
                if (!isEmpty) {
                    // Uses the external files dir, or the internal files dir when that is null.
                    // For example, key "abc" gives "abc.db" in that folder.
                    BaseApplication.setFile(new File(getExternalFilesDir("") != null ? getExternalFilesDir("") : getFilesDir(), (String) (loadedData.get(0).get("key")) + ".db"));
                }
            }

            @Override
            public void onError(String error, Exception e) {
                // retry up to three times
                if (attemptCount++ < 3) {
                    // Reuses this same callback, so the retry counter carries over.
                    loadingCanceller.requestObjects(this, 103,
                            BaseApplication.getUserID());
                }
            }
        };
        loadingCanceller.requestObjects(dbCallback, 103,
                BaseApplication.getUserID());
    }

    /**
     * Requests code 104 for the company/print settings. Both its success and error paths start
     * loadDatabaseFile unless off mode is on, so the database request waits for this response. The
     * server date request below is sent independently.
     */
    private void loadServerConfig() {
        DataCallback serverCallback = new DataCallback() {
            @Override
            public void onDataLoaded(List<Map<String, String>> loadedData, String[] columnNames, boolean isEmpty) {
                if (!isEmpty) {
                    for (Map<String, String> data : loadedData) {
                        // The key is the content text with the full-width colon removed and
                        // trimmed; for example "Total：" becomes "Total". Its value is the row's
                        // "ifallow" text.
                        OrderPrinter.allowedContents.put(BillUtils.toStringOrEmpty(data.get("content")).replace("：", "").trim(), BillUtils.toStringOrEmpty(data.get("ifallow")));
                    }
                }
                if (!BaseApplication.isOffMode()) {
                    loadDatabaseFile();
                }
            }

            @Override
            public void onError(String error, Exception e) {
                DialogUtils.showToast(NewMainActivity.this, "获取公司信息失败!");
                if (!BaseApplication.isOffMode()) {
                    loadDatabaseFile();
                }
            }
        };
        loadingCanceller.requestObjects(serverCallback, 104,
                "", BaseApplication.getUserID());

        // Only sent when not in off mode, and not ordered against the 104 response.
        if (!BaseApplication.isOffMode()) {
            DataCallback serverDate = new DataCallback() {
                @Override
                public void onDataLoaded(List<Map<String, String>> loadedData, String[] columnNames, boolean isEmpty) {
                    if (!isEmpty) {
                        try {
                            // Parses the first row's "服务器日期" column with BillUtils.dateFormat. On
                            // a parse failure the stack trace is printed and the application date
                            // is not set.
                            BaseApplication.setDate(BillUtils.dateFormat.parse(loadedData.get(0).get("服务器日期")));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Errors are ignored, so the application date is left as it was.
                @Override
                public void onError(String error, Exception e) {

                }
            };
            loadingCanceller.requestObjects(serverDate, 86);
        }

    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_new_main);
    }

    @Override
    protected void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     * Called from onCreate before the config load, so bottomNavigation and viewPager exist when
     * the permission callback uses them.
     */
    private void initMainViews() {
        initBottomNavigation();
        bindViewPager();
        startService(new Intent(this, MyService.class));
        watchPlatformSession();

        // Inherited icon for the toolbar action button; onActionViewClick shows the popup below
        // that button.
        actionIconRes = R.drawable.home_add;
        popupView = View.inflate(this, R.layout.popwindow_add, null);
        popupView.findViewById(R.id.qrsacn).setOnClickListener(this);
        popupView.findViewById(R.id.add_common_modules).setOnClickListener(this);
        popupView.setFocusable(true);
        popupView.setFocusableInTouchMode(true);
        // Created focusable, then switched to non-focusable on the next line, with outside touches
        // enabled.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(popupView);
    }

    /**
     * Non-demo builds keep the platform session of the login alive while the main screen lives:
     * BreathManager (loaded by name, as Login does) sends the heartbeat and, when this screen is
     * destroyed, the platform logout. A demo login has no platform session.
     */
    private void watchPlatformSession() {
        // A demo build or demo login skips the watcher entirely.
        if (AppConfig.demoMode || BaseApplication.isDemo()) return;
        try {
            Object manager = Class.forName("com.fensatra.breath.BreathManager").newInstance();
            Method startWatch = manager.getClass().getDeclaredMethod("startWatch", Context.class);
            startWatch.setAccessible(true);
            startWatch.invoke(manager, this);
            // If the loaded object is not a LifecycleObserver, this cast throws after startWatch
            // has already run. The catch below then only prints the error, and the screen carries
            // on without the observer.
            getLifecycle().addObserver((LifecycleObserver) manager);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initBottomNavigation() {
        bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation_bar);
        bottomNavigation.setOnNavigationItemSelectedListener(this);
        BottomNavHelper.disableShiftMode(bottomNavigation);
        // Outside demo mode the layout's menu is replaced by light_main_menu. Demo mode keeps the
        // menu declared in the layout.
        if (!AppConfig.demoMode) {
            bottomNavigation.getMenu().clear();
            bottomNavigation.inflateMenu(R.menu.light_main_menu);
        }
    }

    private void bindViewPager() {
        viewPager = (MyViewPager) findViewById(R.id.view_pager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result carrying a "result" extra is treated as a search term and opens GoodsManage.
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("result")) {
            String result = data.getStringExtra("result");
            setEditTextValue(result);
        } else {
            // Results without an OK code or a "result" extra go to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back only shows a confirmation; the activity finishes only when the user confirms.
        DialogUtils.showMessageDialog(this, getString(R.string.logout_confirm), (dialog, which) -> finish());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks act only while the popup is showing, and the popup is dismissed before the action
        // runs.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            switch (id) {
                case R.id.add_common_modules:
                    PagerAdapter adapter = viewPager.getAdapter();
                    if (adapter instanceof FragmentListPagerAdapter) {
                        // Looks up the visible page by currentPosition in the adapter's fragment
                        // list.
                        Fragment fragment = (Fragment) ((FragmentListPagerAdapter) adapter).getFragments().get(currentPosition);
                        // Requires exactly HomeFragment (a subclass does not match) and a resumed
                        // fragment.
                        if (fragment.getClass() == HomeFragment.class) {
                            if (fragment.isResumed()) {
                                Intent data = new Intent();
                                data.putExtra("picked", new ListParcelable(((HomeFragment) fragment).getItems()));
                                data.setClass(this, AddModelActivity.class);
                                // Started from the fragment, so request code 1 and the result
                                // return to the HomeFragment. The current items are passed as
                                // "picked".
                                fragment.startActivityForResult(data, 1);
                            }
                        }
                    }
                    // Returns so this case does not fall through into the scan case.
                    return;
                case R.id.qrsacn:
                    // Scanning needs the "sp" permission; without it only a toast is shown.
                    if (hasPermission("sp")) {
                        requestPermissions(false, () -> {
                            ScanSheetFragment scanner = new ScanSheetFragment();
                            scanner.setResultListener(result -> {
                                String resultContent = result.getText();
                                // Text wrapped in braces is tried as PatchInfo JSON and sent as a
                                // local broadcast. If parsing fails, or the text is not wrapped in
                                // braces, it becomes a GoodsManage search.
                                if (resultContent.startsWith("{") && resultContent.endsWith("}")) {
                                    try {
                                        PatchInfo patch = new Gson().fromJson(resultContent, PatchInfo.class);
                                        Intent intent = new Intent();
                                        intent.setAction("com.fensatra.light.message");
                                        intent.putExtra("patch", patch);
                                        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                                    } catch (JsonSyntaxException j) {
                                        setEditTextValue(resultContent);
                                    }
                                } else setEditTextValue(resultContent);
                                scanner.dismiss();
                                return false;
                            });
                            scanner.show(getSupportFragmentManager(), "scanner");
                        });
                    } else DialogUtils.showToast(this, "未被授权执行该动作功能");
                // The scan case falls through to here, and nothing runs.
                default:
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleClickable = false;
        actionVisible = false;
        initMainViews();
        // Pages are built only after this asynchronous load delivers the permission map.
        new ConfigLoader(this, "model").load(permissions -> {
            permissionMap.putAll(permissions);

            List<Fragment> fragmentList = new ArrayList<>();

            // One Bundle instance is shared by all fragments except settings. "permiss" is put in
            // after home and bill receive it, and they still see it because it is the same object.
            Bundle bundle = new Bundle();
            Fragment homeFragment = new HomeFragment();
            homeFragment.setArguments(bundle);
            Fragment billFragment = new BillFragment();
            billFragment.setArguments(bundle);
            bundle.putParcelable("permiss", new MapParcelable<>(permissionMap));
            // Page order outside demo is home, bill, report, then settings if "sz" is allowed.
            // Demo mode is audit, bill, home, report, then settings if allowed.
            if (AppConfig.demoMode) {
                Fragment testFragment = new AuditCategoryFragment();
                testFragment.setArguments(bundle);
                fragmentList.add(testFragment);
                fragmentList.add(billFragment);
                fragmentList.add(homeFragment);
            } else {
                fragmentList.add(homeFragment);
                fragmentList.add(billFragment);
            }
            BottomNavHelper.disableShiftMode(bottomNavigation);
            Fragment reportFragment = new ReportFormFragment();
            reportFragment.setArguments(bundle);
            fragmentList.add(reportFragment);
            if (CommonUtils.isTrue(permissionMap.get("sz"))) {
                Fragment settingFragment = new SettingsFragment();
                fragmentList.add(settingFragment);
            }
            // Uses the page count as the offscreen limit, so every page is kept alive.
            viewPager.setOffscreenPageLimit(fragmentList.size());
            viewPager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), fragmentList));
            viewPager.addOnPageChangeListener(this);
            // Opens on the home page: index 0 outside demo, index 2 in demo.
            viewPager.setCurrentItem(fragmentList.indexOf(homeFragment));
            setTitleText("首页");
            setSelectable(true);
            loadOrderGoods();
        });
    }

    @Override
    protected void onDestroy() {
        stopService(new Intent(this, MyService.class));
        // Clears ConfigLoader's cache so a new main screen loads config again.
        ConfigLoader.clearCache();
        super.onDestroy();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        // Uses the page index as the menu index and checks that item, so the pager follows the
        // menu order.
        MenuItem item = bottomNavigation.getMenu().getItem(position);
        item.setChecked(true);
        String title = item.getTitle().toString();
        setTitleText(title);
        // True when the title is a suffix of "首页", so "首页" or "页" enables selection.
        setSelectable("首页".endsWith(title));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    protected void onActionViewClick() {
        popupWindow.showAsDropDown(actionViewButton);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {

        // The selected item's index in the menu becomes the pager index.
        Menu menu = bottomNavigation.getMenu();

        if (permissionMap == null) {
            return false;
        }

        for (int i = 0; i < menu.size(); i++) {

            if (menuItem.getItemId() == menu.getItem(i).getItemId()) {
                // The settings item is refused with a toast when "sz" is not allowed. Returning
                // false leaves the item unselected.
                if ((bottomNavigation.getMenu().getItem(i).getItemId() == R.id.menu_set) && !CommonUtils.isTrue(permissionMap.get("sz"))) {
                    DialogUtils.showToast(this, getString(R.string.author_forbidden));
                    return false;
                } else if (bottomNavigation.getMenu().getItem(i).getItemId() == R.id.quit) {
                    // Quit shows the same logout confirmation as back and returns true.
                    onBackPressed();
                } else viewPager.setCurrentItem(i, false);
                return true;
            }
        }

        return false;
    }

    /**
     * Both activity results and non-patch scan results end here, so the text is used as a goods
     * search filter.
     */
    @Override
    protected void setEditTextValue(String string) {
        Intent search = new Intent(this, GoodsManage.class);
        search.putExtra("filter", string);
        startActivity(search);
    }

    public void loadOrderGoods() {

        // Loads "ordergoods" and then "System_Demail" in sequence. The loaded maps are discarded
        // and any error is shown as a toast.
        new ConfigLoader(this, "ordergoods")
                .getPermissions().flatMap(permissions -> new ConfigLoader(this, "System_Demail").getPermissions()).subscribe(permissionMap -> {
        }, e ->
        {
            DialogUtils.showErrorToast(this, e);
        }).isDisposed();
        // Runs right away without waiting for the chained config loads.
        loadConfigIfOnline();
    }

    public void loadConfigIfOnline() {
        // Skips all server loading for a demo login.
        if (!BaseApplication.isDemo()) {
            loadServerConfig();
        }

    }

    public boolean hasPermission(String menuCode) {
        // Returns false when the map is null; otherwise CommonUtils.isTrue decides the value for
        // menuCode.
        return permissionMap != null ? CommonUtils.isTrue(permissionMap.get(menuCode)) : false;
    }
}
