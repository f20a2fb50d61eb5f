/*
 * Exercises the Settings tab and background work under Robolectric: each test logs admin in
 * against the local ERP server, opens the main screen, selects the settings page and taps its
 * rows, then checks preferences, started intents, dialogs, toasts, notifications and WorkManager
 * state. openSettings() returns the activity controller so a test can also run the screen's later
 * lifecycle steps, and settings() finds the tab as the pager's last page. Dialogs are driven
 * through their buttons with confirm(), which idles the main looper so their actions run before
 * the next check. This class's @Before runs after ScreenTest's, so the server address it uses is
 * already known.
 */
package com.fensatra.t1fxzyb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestDriver;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.fensatra.breath.LogoutWork;
import com.fensatra.breath.WatchDogWorker;
import com.fensatra.light.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;

import adapters.FragmentListPagerAdapter;
import fragments.ControlSettingsFragment;
import fragments.FocusPreferencesFragment;
import fragments.SettingsFragment;
import model.ScanCounter;
import utils.ConfigLoader;
import utils.PreferenceHelper;
import views.MyViewPager;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Settings tab (switches, feedback, update, log out) and the work that runs without the user. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ScreenTest {

    @Before
    public void pointServicesAtTheStandIn() {
        // The feedback service is the stand-in's SOAP endpoint; WorkManager runs on its test driver.
        PreferenceHelper.putAppValue(app, "feedbackaddress", "http://" + address() + "/FeedBack.asmx");
        // From here, work enqueued with delays or constraints waits for TestDriver calls, as the
        // heartbeat test uses.
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        // ScanCounter.INSTANCE is one object for the whole run, so its count is reset before each
        // test.
        ScanCounter.INSTANCE.setCount(0);
    }

    /** Logs admin in, opens the main screen and selects the Settings tab. */
    private ActivityController<NewMainActivity> openSettings() throws Exception {
        Session.login(app, address(), "admin", "123");
        ActivityController<NewMainActivity> main = Session.openMain();
        BottomNavigationView nav = main.get().findViewById(R.id.bottom_navigation_bar);
        // onNavigationItemSelected returns true when it handles the item, so a missing settings
        // item fails here.
        assertTrue(main.get().onNavigationItemSelected(nav.getMenu().findItem(R.id.menu_set)));
        return main;
    }

    private static SettingsFragment settings(NewMainActivity main) {
        MyViewPager pager = main.findViewById(R.id.view_pager);
        List<Fragment> pages = ((FragmentListPagerAdapter) pager.getAdapter()).getFragments();
        // The settings page is the last in the pager's fragment list.
        return (SettingsFragment) pages.get(pages.size() - 1);
    }

    private static void tapRow(NewMainActivity main, int row) {
        settings(main).requireView().findViewById(row).performClick();
    }

    /** Confirms the dialog shown last (its positive button). */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the button's handler and what it posts run before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the module rights are kept (a kept key is answered without a request). */
    private boolean rightsLoaded() {
        ConfigLoader loader = new ConfigLoader(app, "model");
        // A null client leaves the loader no way to request, so only kept rights can answer.
        loader.setClient(null);
        try {
            // Reads the "sz" right; with nothing kept the lookup ends in a NullPointerException,
            // read as not loaded.
            return loader.getPermissions().blockingFirst().get("sz");
        } catch (NullPointerException e) {
            return false;
        }
    }

    private static boolean exitDialogShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog counts; it must be an AlertDialog whose negative button is
        // visible.
        return dialog instanceof AlertDialog
                && ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == android.view.View.VISIBLE;
    }

    private static String message(Dialog dialog) {
        // Gives "" when there is no dialog or it has no standard message view.
        TextView text = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return text == null ? "" : text.getText().toString();
    }

    @Test
    public void demoSwitchTurnedOffRefusesTheDemoLogin() throws Exception {
        NewMainActivity main = openSettings().get();
        // Tapping the demo row turns the app-wide demo value, which defaults to true, off.
        tapRow(main, R.id.demo);
        assertFalse(PreferenceHelper.getAppValue(app, "demo", true));
        tapRow(main, R.id.stockshow);
        // showstock is kept per user, apart from the app-wide demo value.
        assertFalse(PreferenceHelper.getUserValue(app, "showstock", true));

        // A fresh login screen reads the switch.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.demo).performClick();
        assertEquals("设置未启用演示功能", ShadowToast.getTextOfLatestToast());
        // No activity starts for the refused demo login.
        assertNull(nextStarted(login));
    }

    @Test
    public void settingsRowsOpenTheirScreens() throws Exception {
        NewMainActivity main = openSettings().get();
        tapRow(main, R.id.qcset);
        // Each PreferencesActivity is built from the intent its row started and checked by the
        // fragment it hosts.
        PreferencesActivity qc = Robolectric.buildActivity(PreferencesActivity.class, nextStarted(main)).setup().get();
        assertTrue(qc.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ControlSettingsFragment);
        tapRow(main, R.id.scanset);
        PreferencesActivity scan = Robolectric.buildActivity(PreferencesActivity.class, nextStarted(main)).setup().get();
        assertTrue(scan.getSupportFragmentManager().findFragmentById(R.id.content) instanceof FocusPreferencesFragment);
        tapRow(main, R.id.aboutuplus);
        // The about row starts AboutMe.
        assertEquals(AboutMe.class.getName(), nextStarted(main).getComponent().getClassName());

        tapRow(main, R.id.shareSoft);
        // The share row starts an intent that wraps the real one in EXTRA_INTENT.
        Intent share = nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, share.getAction());
        assertEquals("http://share.example/s/app", share.getDataString());

        // Traffic statistics binds the main screen's service, which adds up the app's traffic.
        tapRow(main, R.id.floodset);
        Intent traffic = nextStarted(main);
        // The service is created by hand and its binder registered, so the statistics screen's
        // bindService connects to it.
        MyService service = Robolectric.buildService(MyService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyService.class), service.onBind(traffic));
        TrafficStatistics statistics = Robolectric.buildActivity(TrafficStatistics.class, traffic).setup().get();
        // Idles so the service connection and the list's filling are delivered.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((ListView) statistics.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void logoutClearsTheSessionAndLogsOutOfThePlatform() throws Exception {
        ActivityController<NewMainActivity> controller = openSettings();
        NewMainActivity main = controller.get();
        // After login the rights are kept.
        assertTrue(rightsLoaded());
        // The bottom quit item (as Back) asks the same question; cancelled, nothing changes.
        BottomNavigationView nav = main.findViewById(R.id.bottom_navigation_bar);
        // The quit item shows the logout question.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.quit));
        assertEquals(main.getString(R.string.logout_confirm), message(ShadowDialog.getLatestDialog()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling leaves the screen open.
        assertFalse(main.isFinishing());
        // The search_button row asks the same question; confirming it logs out.
        tapRow(main, R.id.search_button);
        assertEquals(main.getString(R.string.logout_confirm), message(ShadowDialog.getLatestDialog()));
        confirm();
        // Logout dropped the kept rights.
        assertFalse(rightsLoaded());
        assertTrue(main.isFinishing());
        // Login, which opened the main screen, stays (only RESULT_OK would end the app).
        assertNotEquals(android.app.Activity.RESULT_OK, shadowOf(main).getResultCode());

        // The rest of the lifecycle runs so the stopped service and the logout work can be
        // checked.
        controller.pause().stop().destroy();
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Leaving the main screen sends the platform logout, which the licence stand-in refuses.
        List<WorkInfo> logout = WorkManager.getInstance(app).getWorkInfosByTag(LogoutWork.class.getName()).get();
        // One logout work item, tagged with its class name.
        assertEquals(1, logout.size());
        // The test WorkManager runs work without delays at once, so its state is already final
        // here.
        assertEquals(WorkInfo.State.FAILED, logout.get(0).getState());
    }

    @Test
    public void feedbackTextReachesTheService() throws Exception {
        NewMainActivity main = openSettings().get();
        tapRow(main, R.id.feedback);
        Intent open = nextStarted(main);
        // The feedback row starts Feedback.
        assertEquals(Feedback.class.getName(), open.getComponent().getClassName());
        Feedback feedback = Robolectric.buildActivity(Feedback.class, open).setup().get();

        feedback.findViewById(R.id.sub).performClick();
        // Empty content is refused with a toast and nothing is stored.
        assertEquals("请先输入反馈内容！", ShadowToast.getTextOfLatestToast());
        // server.rows runs SQL on the server's database and returns one JSON array per row.
        assertEquals(0, server.rows("SELECT Comment FROM FeedBack").size());

        ((EditText) feedback.findViewById(R.id.content)).setText("盘点时希望能按货位排序");
        feedback.findViewById(R.id.sub).performClick();
        // The screen finishes once the service has answered.
        waitFor(feedback::isFinishing);
        assertEquals("感谢你的反馈，我们已经收到你的意见和建议！", ShadowToast.getTextOfLatestToast());
        JsonArray stored = server.rows("SELECT Comment FROM FeedBack");
        assertEquals(1, stored.size());
        // Column 0 of row 0 holds the sent text.
        assertEquals("盘点时希望能按货位排序", stored.get(0).getAsJsonArray().get(0).getAsString());
    }

    @Test
    public void updateDownloadsThePackageAndOffersItsInstall() throws Exception {
        // As on a device, the public Downloads folder lies in the external storage.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        NewMainActivity main = openSettings().get();
        tapRow(main, R.id.update);
        // Confirms the update question, which starts the download.
        confirm();
        // The next dialog's message names the saved file.
        waitFor(() -> message(ShadowDialog.getLatestDialog()).startsWith("1,安装文件"));
        String text = message(ShadowDialog.getLatestDialog());
        // The path is the text between the four characters of "已下载到" and the first full stop.
        File apk = new File(text.substring(text.indexOf("已下载到") + 4, text.indexOf("。")));
        assertEquals("uplus_fx_1.0.0.apk", apk.getName());
        // 22 bytes, the size of the package the server sends.
        assertEquals(22, apk.length());
        // Confirming this dialog offers the install.
        confirm();

        Intent chooser = nextStarted(main);
        // The install intent is wrapped in a chooser.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent install = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file is shared through the app's provider authority rather than as a file path.
        assertEquals("com.fensatra.light.provider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("/uplus_fx_1.0.0.apk"));
    }

    @Test
    public void unreachableUpdateServerIsReported() throws Exception {
        NewMainActivity main = openSettings().get();
        int closed;
        // Binding port 0 picks a free port; closing the socket leaves nothing listening there, so
        // connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // Only the base address moves; the session stays logged in.
        BaseApplication.setBaseHttp("127.0.0.1:" + closed);
        tapRow(main, R.id.update);
        confirm();
        waitFor(() -> "下载失败，请检查后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("下载失败，请检查后重试", ShadowToast.getTextOfLatestToast());
        // A failed download starts no install.
        assertNull(nextStarted(main));
    }

    @Test
    public void refusedHeartbeatForcesTheMainScreenBackToLogin() throws Exception {
        NewMainActivity main = openSettings().get();
        // Opening the main screen enqueued one heartbeat worker.
        List<WorkInfo> watch = WorkManager.getInstance(app).getWorkInfosByTag(WatchDogWorker.class.getName()).get();
        assertEquals(1, watch.size());
        TestDriver driver = WorkManagerTestInitHelper.getTestDriver(app);
        // Marks the worker's constraints met so only its delays hold it back.
        driver.setAllConstraintsMet(watch.get(0).getId());
        // The stand-in's refusal ends the session at once; a heartbeat that cannot reach the
        // licence server is counted, with a warning, and the fourth failure ends it.
        for (int beat = 0; beat < 5 && !exitDialogShown(); beat++) {
            // Dialog count before this beat, to see when the beat's dialog appears.
            int shown = ShadowDialog.getShownDialogs().size();
            // The first run waits on the initial delay, each later one on the period.
            if (beat == 0) driver.setInitialDelayMet(watch.get(0).getId());
            else driver.setPeriodDelayMet(watch.get(0).getId());
            waitFor(() -> ShadowDialog.getShownDialogs().size() > shown);
        }
        assertTrue(exitDialogShown());
        assertTrue(List.of("授权校验未通过：本服务器不提供授权", "授权校验失败过多，请重新登陆")
                .contains(message(ShadowDialog.getLatestDialog())));
        // Confirming the exit dialog returns to Login and stops MyService.
        confirm();
        assertEquals(Login.class.getName(), nextStarted(main).getComponent().getClassName());
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void pushMessageShowsItsNotification() throws Exception {
        openSettings();
        // The message intent is limited to the app's package so its receiver gets it.
        Intent push = new Intent(MessageReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
                .putExtra(MessageReceiver.EXTRA_MESSAGE_ID, "m1")
                .putExtra(MessageReceiver.EXTRA_TITLE, "到货通知")
                .putExtra(MessageReceiver.EXTRA_CONTENT, "新到货品已入库");
        app.sendBroadcast(push);
        // The notification is posted after the receiver runs.
        waitFor(() -> !shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications();
        // One notification, with the message's title and text.
        assertEquals(1, shown.size());
        assertEquals("到货通知", shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals("新到货品已入库", shadowOf(shown.get(0)).getContentText().toString());
    }
}
