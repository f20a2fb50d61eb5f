package com.fensatra.t1fxzyb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fensatra.light.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import adapters.FragmentListPagerAdapter;
import adapters.WarningGridAdapter;
import entry.ShowItemKeys;
import fragments.HomeFragment;
import fragments.OfflineManageFragment;
import fragments.OrderSyncFragment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import views.MyViewPager;

/**
 * The offline book: its download (Settings › 离线), the offline login, a bill entered offline into
 * the local store and its upload (离线单据). The entries show only in the demo build; the tests tap
 * them as their screens do.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest extends ScreenTest {

    /** Runs the looper until the condition holds, for up to half a minute (a download is many calls). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 6 && !condition.getAsBoolean(); i++) waitFor(condition);
    }

    /** Online again: the offline flag is the app's, not the session's, and outlives a test. */
    @org.junit.After
    public void goOnline() {
        BaseApplication.setOffline_mode(false);
    }

    private NewMainActivity online() throws Exception {
        Session.login(app, address(), "admin", "123");
        return Session.openMain().get();
    }

    /** Settings › 离线 on the main screen, its first page with the download service bound. */
    private OfflineManageFragment openDownload(NewMainActivity main) throws Exception {
        BottomNavigationView nav = main.findViewById(R.id.bottom_navigation_bar);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.menu_set));
        shadowOf(Looper.getMainLooper()).idle();
        MyViewPager pager = main.findViewById(R.id.view_pager);
        ((FragmentListPagerAdapter) pager.getAdapter()).getFragments().get(3).requireView().findViewById(R.id.offine).performClick();
        return (OfflineManageFragment) page(BillEntryTest.started(main, ActivityOfflineManage.class));
    }

    /** Opens the offline management screen that intent starts and returns its page. */
    private Fragment page(Intent intent) {
        MyService service = Robolectric.buildService(MyService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyService.class), service.onBind(intent));
        ActivityOfflineManage screen = Robolectric.buildActivity(ActivityOfflineManage.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof OfflineManageFragment || f instanceof OrderSyncFragment) return f;
        }
        throw new AssertionError("no page");
    }

    /** Taps 更新 and waits until the download reports its end in the log. */
    private static void download(OfflineManageFragment page) throws Exception {
        TextView log = page.requireView().findViewById(R.id.scrollText);
        log.setText("");
        page.requireView().findViewById(R.id.download).performClick();
        // The log box opens first; the download starts when that animation ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> log.getText().toString().contains("下载成功") || log.getText().toString().contains("请重新下载"));
        assertTrue(log.getText().toString(), log.getText().toString().contains("下载成功"));
    }

    /** The first column of each row of sql on the offline file. */
    private static List<String> local(String sql) {
        List<String> out = new ArrayList<>();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(BaseApplication.getFile().getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) out.add(c.getString(0));
        }
        return out;
    }

    private void edit(String sql) throws Exception {
        server.rows(sql + " RETURNING 1");
    }

    @Test
    public void downloadHoldsTheServersDataAndLaterOnlyWhatChanged() throws Exception {
        OfflineManageFragment page = openDownload(online());
        download(page);
        assertEquals(new File(app.getExternalFilesDir(""), "DBCX_162001{1}.db"), BaseApplication.getFile());
        assertEquals(List.of("矿泉水", "可乐", "红烧牛肉面", "夹心饼干", "香皂"), local("SELECT 名称 FROM products ORDER BY s_ID"));
        assertTrue(local("SELECT 名称 FROM Units").containsAll(List.of("华联超市", "零售客户")));
        // After the download the water is renamed and the retail customer deleted (both edited
        // later); the cola's name changes without an edit time.
        edit("UPDATE products SET Prod_Name = '纯净水', editTime = 1800000000 WHERE s_ID = 1");
        edit("UPDATE products SET Prod_Name = '汽水' WHERE s_ID = 2");
        edit("UPDATE Units SET IsDel = 1, editTime = 1800000000 WHERE s_ID = 5");
        download(page);
        assertEquals(List.of("纯净水", "可乐"), local("SELECT 名称 FROM products WHERE s_ID <= 2 ORDER BY s_ID"));
        assertFalse(local("SELECT 名称 FROM Units").contains("零售客户"));
    }

    @Test
    public void uploadWithoutLocalBillsSaysThereAreNone() throws Exception {
        download(openDownload(online()));
        OrderSyncFragment sync = (OrderSyncFragment) page(new Intent(app, ActivityOfflineManage.class).putExtra("pos", 1));
        sync.requireView().findViewById(R.id.sync).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("暂时没有离线单据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void demoSessionIsRefusedTheDownload() throws Exception {
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().putString("demoaddress", address()).commit();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.demo).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(login)) != null);
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, next[0]).setup().get();
        OfflineManageFragment page = openDownload(main);
        page.requireView().findViewById(R.id.download).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("请在正式账套里使用该功能", ShadowToast.getTextOfLatestToast());
        assertEquals("更新", ((TextView) page.requireView().findViewById(R.id.download)).getText().toString());
    }

    /** Downloads the book as admin, then ticks the Login screen's offline box and picks the offline book. */
    private Login offlineLogin() throws Exception {
        download(openDownload(online()));
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.offline_mode).performClick();
        assertTrue(BaseApplication.isOffMode());
        login.findViewById(R.id.ztname).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, picker.getListView().getCount());
        assertEquals("星河商贸（演示帐套）", picker.getListView().getItemAtPosition(0));
        picker.getListView().performItemClick(null, 0, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return login;
    }

    private static void logIn(Login login, String password) throws Exception {
        ((EditText) login.findViewById(R.id.username)).setText("admin");
        ((EditText) login.findViewById(R.id.password)).setText(password);
        ShadowToast.reset();
        login.findViewById(R.id.login).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    /**
     * Logs in offline as admin. The password is checked against the downloaded book, then the
     * licence step refuses as it does online; the main screen opens on the state the login left.
     */
    private NewMainActivity offlineMain(Login login) throws Exception {
        logIn(login, "123");
        assertEquals("查找平台账套授权失败", ShadowToast.getTextOfLatestToast());
        assertEquals(1, BaseApplication.getUserID());
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        MyViewPager pager = main.findViewById(R.id.view_pager);
        HomeFragment home = (HomeFragment) ((FragmentListPagerAdapter) pager.getAdapter()).getFragments().get(0);
        waitFor(() -> home.getItems().contains(new ShowItemKeys(0, "ywxs")));
        return main;
    }

    @Test
    public void offlineLoginChecksThePasswordAndRightsOfTheDownloadedBook() throws Exception {
        Login login = offlineLogin();
        // The server's password and rights change after the download; the offline book keeps its own.
        edit("UPDATE UserList SET Password = '999' WHERE s_ID = 1");
        edit("UPDATE UserModule SET QXValue = 0 WHERE User_ID = 1 AND QXCode = 'ywxs'");
        NewMainActivity main = offlineMain(login);
        HomeFragment home = (HomeFragment) ((FragmentListPagerAdapter) ((MyViewPager) main.findViewById(R.id.view_pager))
                .getAdapter()).getFragments().get(0);
        assertTrue(home.getItems().contains(new ShowItemKeys(0, "ywxs")));
    }

    @Test
    public void wrongOfflinePasswordIsRefused() throws Exception {
        Login login = offlineLogin();
        logIn(login, "999");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(login));
    }

    @Test
    public void salesBillEnteredOfflineIsUploaded() throws Exception {
        NewMainActivity main = offlineMain(offlineLogin());
        // Renamed on the server after the download: the pickers show the offline names.
        edit("UPDATE products SET Prod_Name = '纯净水' WHERE s_ID = 1");
        edit("UPDATE Units SET Unit_Name = '联华超市' WHERE s_ID = 1");
        BillActivity bill = BillEntryTest.tapTile(main, "ywxs");
        BillEntryTest.fillHeader(bill);
        // Offline no bill number is fetched: the user types one.
        TextView number = BillEntryTest.field(bill, "单据编号");
        number.requestFocus();
        number.setText("LX-0001");
        number.clearFocus();
        BillEntryTest.typeQuantities(bill);
        bill.getFragment(1).requireView().findViewById(R.id.multadd).performClick();
        BillEntryTest.pick(bill, GoodsSelectListActivity.class, "矿泉水", "可乐");
        BillEntryTest.typeQuantities(bill, "10", "5");
        int before = server.rows("SELECT COUNT(*) FROM BillIndex").get(0).getAsJsonArray().get(0).getAsInt();
        // 保存草稿, 过账, 过账打印, 保存本地: the offline session saves into the local store.
        BillEntryTest.save(bill, 3);
        assertEquals(List.of("1"), local("SELECT COUNT(*) FROM orderMain"));
        assertEquals(before, server.rows("SELECT COUNT(*) FROM BillIndex").get(0).getAsJsonArray().get(0).getAsInt());

        // The 离线单据 entry: tapping a type lists its saved bills; 上传离线单据 posts them one by one.
        OrderSyncFragment sync = (OrderSyncFragment) page(new Intent(app, ActivityOfflineManage.class).putExtra("pos", 1));
        RecyclerView types = sync.requireView().findViewById(R.id.order_list);
        int position = ((WarningGridAdapter) types.getAdapter()).getItems().indexOf(new ShowItemKeys(4, "销售单"));
        types.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        types.findViewHolderForAdapterPosition(position).itemView.performClick();
        BaseFragmentActivity list = Robolectric.buildActivity(BaseFragmentActivity.class,
                BillEntryTest.started(sync.requireActivity(), BaseFragmentActivity.class)).setup().get();
        ListView bills = list.getSupportFragmentManager().findFragmentById(R.id.fragment_container).requireView().findViewById(R.id.containlist);
        BooleanSupplier listed = () -> {
            for (int i = 0; bills.getAdapter() != null && i < bills.getCount(); i++) {
                if (String.valueOf(bills.getItemAtPosition(i)).contains("LX-0001")) return true;
            }
            return false;
        };
        waitFor(listed);
        assertTrue(listed.getAsBoolean());
        sync.requireView().findViewById(R.id.sync).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 1, 1);
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TextView log = sync.requireView().findViewById(R.id.scrolResult);
        await(() -> log.getText().toString().contains("同步完成"));
        assertTrue(log.getText().toString(), log.getText().toString().contains("同步完成:成功1张,失败0张"));
        assertEquals("[[\"1\",\"1\"]]", server.rows("SELECT BillType_ID, Unit_ID FROM BillIndex ORDER BY s_ID DESC LIMIT 1").toString());
        assertEquals("[[\"1\",\"5\"],[\"2\",\"10\"]]", server.rows(
                "SELECT Prod_ID, Qty FROM BillDetail WHERE Bill_ID = (SELECT MAX(s_ID) FROM BillIndex) ORDER BY Prod_ID")
                .toString().replace(".0\"", "\""));
    }
}
