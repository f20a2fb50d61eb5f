package com.fensatra.t1fxzyb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;

import com.fensatra.light.R;

import adapters.FragmentListPagerAdapter;
import entry.ShowItemKeys;
import fragments.HomeFragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import views.MyViewPager;

/** New bills entered from the home grid's category 0 tiles. */
@RunWith(RobolectricTestRunner.class)
public class BillEntryTest extends ScreenTest {

    private NewMainActivity main;

    /** Taps a category-0 tile on the main screen (logged in on first use) and opens the bill screen. */
    private BillActivity openBill(String key) throws Exception {
        if (main == null) {
            Session.login(app, address(), "admin", "123");
            main = Session.openMain().get();
        }
        return tapTile(main, key);
    }

    /** Taps the category-0 tile key on the home grid of main and opens the bill screen it starts. */
    static BillActivity tapTile(NewMainActivity main, String key) throws Exception {
        MyViewPager pager = main.findViewById(R.id.view_pager);
        HomeFragment home = (HomeFragment) ((FragmentListPagerAdapter) pager.getAdapter()).getFragments().get(0);
        RecyclerView grid = home.requireView().findViewById(R.id.recyclerView);
        int position = home.getItems().indexOf(new ShowItemKeys(0, key));
        grid.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        return Robolectric.buildActivity(BillActivity.class, started(main, BillActivity.class)).setup().get();
    }

    /** The next screen of the given class that host started (the pickers' intents are passed over). */
    static Intent started(android.app.Activity host, Class<?> screen) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            for (Intent i = nextStarted(host); i != null && next[0] == null; i = nextStarted(host)) {
                if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) next[0] = i;
            }
            return next[0] != null;
        });
        assertNotNull(screen.getName() + " " + ShadowToast.getTextOfLatestToast(), next[0]);
        return next[0];
    }

    /** The header row titled title: its value view. */
    static TextView field(BillActivity bill, String title) {
        RecyclerView rows = bill.getFragment(0).requireView().findViewById(R.id.recyclerView);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(i);
            TextView name = holder == null ? null : holder.itemView.findViewById(R.id.name);
            if (name != null && title.contentEquals(name.getText())) return holder.itemView.findViewById(R.id.value);
        }
        throw new AssertionError("no field " + title);
    }

    /**
     * Runs the picker that the bill started, taps the rows whose text holds each of labels, confirms
     * when there are several, and hands its result back to the bill.
     */
    static <T extends BaseListActivity2> void pick(android.app.Activity bill, Class<T> picker, String... labels) throws Exception {
        Intent started = shadowOf(bill).getNextStartedActivityForResult().intent;
        assertEquals(picker.getName(), started.getComponent().getClassName());
        T screen = Robolectric.buildActivity(picker, started).setup().get();
        ListView list = screen.findViewById(R.id.containlist);
        for (String label : labels) {
            int[] row = {-1};
            waitFor(() -> (row[0] = rowWith(list, label)) >= 0);
            assertTrue(label, row[0] >= 0);
            list.performItemClick(null, row[0], row[0]);
        }
        if (labels.length > 1) screen.findViewById(R.id.action_view).performClick();
        assertTrue(screen.isFinishing());
        shadowOf(bill).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        waitFor(() -> false);
    }

    static int rowWith(ListView list, String label) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item != null && item.toString().contains(label)) return i;
        }
        return -1;
    }

    /** Types each quantity into the goods line at the same position. */
    static void typeQuantities(BillActivity bill, String... quantities) {
        MyViewPager pages = bill.findViewById(R.id.viewpage);
        pages.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView lines = bill.getFragment(1).requireView().findViewById(R.id.listView);
        for (int i = 0; i < quantities.length; i++) {
            lines.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            EditText quantity = lines.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.quantity);
            quantity.requestFocus();
            quantity.setText(quantities[i]);
            quantity.clearFocus();
        }
    }

    /** Picks the partner, handler, settlement unit and department that posting asks for. */
    static void fillHeader(BillActivity bill) throws Exception {
        field(bill, "往来单位").performClick();
        pick(bill, Customer_Manage.class, "华联超市");
        field(bill, "经手人").performClick();
        pick(bill, EDchoiceActivility.class, "李销售");
        field(bill, "结算单位").performClick();
        pick(bill, Customer_Manage.class, "华联超市");
        field(bill, "部门").performClick();
        pick(bill, EDchoiceActivility.class, "销售部");
    }

    /** The toolbar's save, then the choice at position which (0 draft, 1 post) of its dialog. */
    static void save(BillActivity bill, int which) throws Exception {
        ShadowToast.reset();
        bill.findViewById(R.id.action_view).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, which, which);
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    private int bills() throws Exception {
        return server.rows("SELECT COUNT(*) FROM BillIndex").get(0).getAsJsonArray().get(0).getAsInt();
    }

    @Test
    public void salesBillIsPostedWithItsLines() throws Exception {
        int before = bills();
        BillActivity bill = openBill("ywxs");
        fillHeader(bill);
        assertEquals("华联超市", field(bill, "往来单位").getText().toString());
        field(bill, "出库仓库").performClick();
        pick(bill, EDchoiceActivility.class, "主仓库");
        assertEquals("主仓库", field(bill, "出库仓库").getText().toString());
        typeQuantities(bill);
        bill.getFragment(1).requireView().findViewById(R.id.multadd).performClick();
        pick(bill, GoodsSelectListActivity.class, "矿泉水", "可乐");
        typeQuantities(bill, "10", "5");
        TextView total = bill.getFragment(1).requireView().findViewById(R.id.total);
        waitFor(() -> "数量合计:15.00".contentEquals(total.getText()));
        assertEquals("数量合计:15.00", total.getText().toString());
        save(bill, 1);
        assertEquals(before + 1, bills());
        JsonArray head = server.rows("SELECT BillType_ID, Unit_ID, TotalMoney FROM BillIndex ORDER BY s_ID DESC LIMIT 1")
                .get(0).getAsJsonArray();
        assertEquals(1, head.get(0).getAsInt());
        assertEquals(1, head.get(1).getAsInt());
        // 10 cans of cola at 2.40 and 5 bottles of water at 1.60, the partner's price grade.
        assertEquals(32.0, head.get(2).getAsDouble(), 0.001);
        JsonArray lines = server.rows("SELECT Prod_ID, Qty FROM BillDetail WHERE Bill_ID = (SELECT MAX(s_ID) FROM BillIndex) ORDER BY Prod_ID");
        assertEquals("[[\"1\",\"5\"],[\"2\",\"10\"]]", lines.toString().replace(".0\"", "\""));
    }

    @Test
    public void postingChecksThePartnerAndTheLinesFirst() throws Exception {
        int before = bills();
        BillActivity bill = openBill("ywxs");
        save(bill, 1);
        assertEquals("请先选择往来单位！", ShadowToast.getTextOfLatestToast());
        fillHeader(bill);
        save(bill, 1);
        assertEquals("请先选择商品！", ShadowToast.getTextOfLatestToast());
        assertEquals(before, bills());
    }

    @Test
    public void billSavedLocallyLoadsIntoANewBill() throws Exception {
        BillActivity bill = openBill("ywxs");
        field(bill, "往来单位").performClick();
        pick(bill, Customer_Manage.class, "便民便利店");
        typeQuantities(bill);
        bill.getFragment(1).requireView().findViewById(R.id.multadd).performClick();
        pick(bill, GoodsSelectListActivity.class, "矿泉水", "可乐");
        shadowOf(bill).clickMenuItem(R.id.saveLocal);
        assertEquals("已保存到本地", ShadowToast.getTextOfLatestToast());
        bill.finish();

        BillActivity next = openBill("ywxs");
        // The menu acts once the bill type's rights have bound the pages (and the local store).
        TextView lines = next.getFragment(1).requireView().findViewById(R.id.countNum);
        waitFor(() -> lines.getText().toString().startsWith("条目数量"));
        shadowOf(next).clickMenuItem(R.id.loadLocal);
        Intent loaded = started(next, BillActivity.class);
        assertTrue(next.isFinishing());
        BillActivity saved = Robolectric.buildActivity(BillActivity.class, loaded).setup().get();
        waitFor(() -> false);
        assertEquals("便民便利店", field(saved, "往来单位").getText().toString());
        typeQuantities(saved);
        RecyclerView loadedLines = saved.getFragment(1).requireView().findViewById(R.id.listView);
        waitFor(() -> loadedLines.getAdapter().getItemCount() == 2);
        assertEquals(2, loadedLines.getAdapter().getItemCount());
    }

    @Test
    public void billDefaultsStartTheNextBill() throws Exception {
        Session.login(app, address(), "admin", "123");
        ActivityController<NewMainActivity> controller = Session.openMain();
        main = controller.get();
        BottomNavigationView nav = main.findViewById(R.id.bottom_navigation_bar);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.menu_set));
        shadowOf(Looper.getMainLooper()).idle();
        MyViewPager pager = main.findViewById(R.id.view_pager);
        ((FragmentListPagerAdapter) pager.getAdapter()).getFragments().get(3).requireView().findViewById(R.id.order_defult).performClick();
        Intent started = started(main, Defult_Order_Set.class);
        ActivityController<Defult_Order_Set> defaults = Robolectric.buildActivity(Defult_Order_Set.class, started).setup();
        defaults.get().findViewById(R.id.handin).performClick();
        pick(defaults.get(), EDchoiceActivility.class, "李销售");
        defaults.pause().stop().destroy();

        BillActivity bill = openBill("ywxs");
        waitFor(() -> "李销售".contentEquals(field(bill, "经手人").getText()));
        assertEquals("李销售", field(bill, "经手人").getText().toString());
    }
}
