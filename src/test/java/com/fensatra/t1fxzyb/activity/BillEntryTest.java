/*
 * Drives bill screens as a user would, under Robolectric, against the server that ScreenTest
 * supplies, and then reads back what the server stored. mainScreen logs in once and keeps the main
 * activity; tapTile clicks a home-grid tile and builds the BillActivity it started; field finds a
 * form row by its title; pick builds whichever picker a tap started, taps rows by their text and
 * passes the picker's result back. The tests combine these helpers to fill the header, add lines,
 * save with save, and compare the JSON rows returned by last with the expected ids and amounts.
 */
package com.fensatra.t1fxzyb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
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
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonArray;

import com.fensatra.light.R;

import adapters.FragmentListPagerAdapter;
import app.bill.BaseBillFragment2;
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

    /**
     * Cached by mainScreen; tests that log in as another user overwrite it, so the helpers that
     * follow act in that session.
     */
    private NewMainActivity main;

    /** Taps a category-0 tile on the main screen (logged in on first use) and opens the bill screen. */
    private BillActivity openBill(String key) throws Exception {
        return tapTile(mainScreen(), key);
    }

    private NewMainActivity mainScreen() throws Exception {
        // Logs in only on first use; JUnit creates a new test instance for each test method, so
        // each test starts from its own login.
        if (main == null) {
            Session.login(app, address(), "admin", "123");
            main = Session.openMain().get();
        }
        return main;
    }

    /** Taps the category-0 tile key on the home grid of main and opens the bill screen it starts. */
    static BillActivity tapTile(NewMainActivity main, String key) throws Exception {
        MyViewPager pager = main.findViewById(R.id.view_pager);
        // Takes fragment 0 of the pager as the home page that holds the tile grid.
        HomeFragment home = (HomeFragment) ((FragmentListPagerAdapter) pager.getAdapter()).getFragments().get(0);
        RecyclerView grid = home.requireView().findViewById(R.id.recyclerView);
        // indexOf depends on ShowItemKeys equality to find the tile with category 0 and this key.
        int position = home.getItems().indexOf(new ShowItemKeys(0, key));
        // A holder exists only for a bound row, so the grid is scrolled to the tile and the main
        // looper is run before the click.
        grid.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The click only records the started intent; the bill screen is built here from that
        // intent, and setup runs it through create, start and resume.
        return Robolectric.buildActivity(BillActivity.class, started(main, BillActivity.class)).setup().get();
    }

    /** The next screen of the given class that host started (the pickers' intents are passed over). */
    static Intent started(android.app.Activity host, Class<?> screen) throws Exception {
        // Uses a one-element array so the lambda can store the intent it finds.
        Intent[] next = new Intent[1];
        waitFor(() -> {
            // Consumes started intents one by one until one targets screen; intents for other
            // screens, such as pickers, are dropped along the way.
            for (Intent i = nextStarted(host); i != null && next[0] == null; i = nextStarted(host)) {
                if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) next[0] = i;
            }
            return next[0] != null;
        });
        // A failed wait reports the screen name together with the text of the latest toast.
        assertNotNull(screen.getName() + " " + ShadowToast.getTextOfLatestToast(), next[0]);
        return next[0];
    }

    /** The header row titled title: its value view. */
    static TextView field(BillActivity bill, String title) {
        return field(bill.getFragment(0), title);
    }

    /** The row titled title of a form page (the bill header, the line editor): its value view. */
    static TextView field(Fragment page, String title) {
        RecyclerView rows = page.requireView().findViewById(R.id.recyclerView);
        // Rows are scrolled into view and laid out one at a time, because only a bound holder can
        // be read; the first row whose name view matches title returns its value view.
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
        // Takes the next start-for-result recorded on bill, which must be aimed at picker, so each
        // pick has to follow the tap that opened its picker.
        Intent started = shadowOf(bill).getNextStartedActivityForResult().intent;
        assertEquals(picker.getName(), started.getComponent().getClassName());
        T screen = Robolectric.buildActivity(picker, started).setup().get();
        ListView list = screen.findViewById(R.id.containlist);
        for (String label : labels) {
            int[] row = {-1};
            // Waits until a row containing label has loaded, storing its position through the
            // array; if the wait ends first, the row is still -1 and the assertion fails with
            // label as its message.
            waitFor(() -> (row[0] = rowWith(list, label)) >= 0);
            assertTrue(label, row[0] >= 0);
            // The position is a ListView position that counts header rows, the same index rowWith
            // passed to getItemAtPosition.
            list.performItemClick(null, row[0], row[0]);
        }
        if (labels.length > 1) screen.findViewById(R.id.action_view).performClick();
        // With a single label, the tap alone must finish the picker, because the confirm action is
        // only pressed for several labels.
        assertTrue(screen.isFinishing());
        // Passes the picker's result code and data back to bill, as the framework would when the
        // picker closes.
        shadowOf(bill).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        waitFor(() -> false);
    }

    static int rowWith(ListView list, String label) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Matches on the item's toString, so a label only has to be a substring of it, and
            // when several rows contain label the one with the lowest position is chosen.
            if (item != null && item.toString().contains(label)) return i;
        }
        return -1;
    }

    /** Types each quantity into the goods line at the same position. */
    static void typeQuantities(BillActivity bill, String... quantities) {
        MyViewPager pages = bill.findViewById(R.id.viewpage);
        // Page 1 holds the lines; called with no quantities, this only shows that page so that its
        // views exist for the steps that follow.
        pages.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView lines = bill.getFragment(1).requireView().findViewById(R.id.listView);
        for (int i = 0; i < quantities.length; i++) {
            lines.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            // Quantity i goes to the line at position i, so the order follows how the page lists
            // its lines, not the order in which the goods were picked.
            EditText quantity = lines.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.quantity);
            // A user types only into a quantity the page lets them change.
            assertTrue(quantity.isEnabled());
            // The text is set between gaining and losing focus, as a user typing into the field
            // and then leaving it would do.
            quantity.requestFocus();
            quantity.setText(quantities[i]);
            quantity.clearFocus();
        }
    }

    /** Picks the partner, handler, settlement unit and department that posting asks for. */
    static void fillHeader(BillActivity bill) throws Exception {
        fillHeader(bill, "华联超市");
    }

    static void fillHeader(BillActivity bill, String partner) throws Exception {
        // The partner row and the settlement row are filled separately, each through its own
        // partner picker with the same partner.
        field(bill, "往来单位").performClick();
        pick(bill, Customer_Manage.class, partner);
        choose(bill, "经手人", EDchoiceActivility.class, "李销售");
        field(bill, "结算单位").performClick();
        pick(bill, Customer_Manage.class, partner);
        choose(bill, "部门", EDchoiceActivility.class, "销售部");
    }

    /** Taps the header row titled title and picks label in the picker it opens. */
    static <T extends BaseListActivity2> void choose(BillActivity bill, String title, Class<T> picker, String label) throws Exception {
        field(bill, title).performClick();
        pick(bill, picker, label);
    }

    /** Adds 矿泉水 and 可乐 with the multi-select picker and types their quantities. */
    static void addGoods(BillActivity bill, String... quantities) throws Exception {
        // Called with no quantities only to bring up the lines page before the add button is
        // looked up.
        typeQuantities(bill);
        bill.getFragment(1).requireView().findViewById(R.id.multadd).performClick();
        pick(bill, GoodsSelectListActivity.class, "矿泉水", "可乐");
        typeQuantities(bill, quantities);
    }

    /** Adds the named accounts (or cost subjects) one by one and types the amounts of the lines. */
    private static void addAccounts(BillActivity bill, String[] names, String... amounts) throws Exception {
        typeQuantities(bill);
        // Each name is added through its own single-choice pick, with one tap of the add button
        // for each name.
        for (String name : names) {
            bill.getFragment(1).requireView().findViewById(R.id.multadd).performClick();
            pick(bill, AccountChoose.class, name);
        }
        RecyclerView lines = bill.getFragment(1).requireView().findViewById(R.id.listView);
        for (int i = 0; i < amounts.length; i++) {
            lines.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            // Amounts are typed into each line's price field, line i getting amounts[i]; an empty
            // amounts array adds lines without typing anything.
            EditText amount = lines.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.price);
            amount.requestFocus();
            amount.setText(amounts[i]);
            amount.clearFocus();
        }
    }

    /** Adds the new-bill tile titled title to the home grid through the main screen's module picker. */
    private void addTile(String title) throws Exception {
        // The toolbar action opens a popup whose add-modules entry starts the module picker.
        mainScreen().findViewById(R.id.action_view).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.add_common_modules).performClick();
        Intent started = nextStarted(main);
        AddModelActivity picker = Robolectric.buildActivity(AddModelActivity.class, started).setup().get();
        RecyclerView list = picker.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            TextView name = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv);
            // Taps the first row whose text equals title; if no row matches, the picker is
            // confirmed without a choice.
            if (name != null && title.contentEquals(name.getText())) {
                MainScreenTest.tap(list, i);
                break;
            }
        }
        picker.findViewById(R.id.action_view).performClick();
        // Passes the picker's result to main, and running the looper lets the home grid show the
        // new tile.
        shadowOf(main).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The bill of tile key with its header filled, store (row store) 主仓库 and 10 可乐 and 5 矿泉水. */
    private BillActivity goodsBill(String key, String partner, String store) throws Exception {
        BillActivity bill = openBill(key);
        fillHeader(bill, partner);
        // The store argument is the title of the store row, which differs by bill type, and the
        // main store is picked in it.
        choose(bill, store, EDchoiceActivility.class, "主仓库");
        addGoods(bill, "10", "5");
        return bill;
    }

    /** Adds the tile titled title, opens its bill and picks each header row's (title, label) staff, store or department. */
    private BillActivity openAdded(String title, String key, String... rows) throws Exception {
        addTile(title);
        BillActivity bill = openBill(key);
        // rows alternates titles and labels, so a call with a handler title, a name, a department
        // title and a department picks two rows; an odd count fails when rows[i + 1] is read.
        for (int i = 0; i < rows.length; i += 2) choose(bill, rows[i], EDchoiceActivility.class, rows[i + 1]);
        return bill;
    }

    /** The given columns of the last bill stored, and its lines (goods, quantity) or payments (account, amount). */
    private String last(String columns, String lines) throws Exception {
        // Both queries take the highest s_ID as the last bill, and the lines are sorted by their
        // first column; the replace drops a trailing .0 inside quotes, so "5.0" prints as "5".
        return server.rows("SELECT " + columns + " FROM BillIndex ORDER BY s_ID DESC LIMIT 1").toString()
                + server.rows(lines + " WHERE Bill_ID = (SELECT MAX(s_ID) FROM BillIndex) ORDER BY 1").toString().replace(".0\"", "\"");
    }

    /**
     * Goods lines; last appends the WHERE clause that limits them to the last bill.
     */
    private static final String GOODS = "SELECT Prod_ID, Qty FROM BillDetail";

    /** The toolbar's save, then the choice at position which (0 draft, 1 post) of its dialog. */
    static void save(BillActivity bill, int which) throws Exception {
        // Clears earlier toasts, so the wait below ends only on a toast raised by this save.
        ShadowToast.reset();
        bill.findViewById(R.id.action_view).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Selects the list item at position which, and the positive button then confirms that
        // choice.
        choice.getListView().performItemClick(null, which, which);
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    private int bills() throws Exception {
        // Reads the first cell of the single row that the count returns.
        return server.rows("SELECT COUNT(*) FROM BillIndex").get(0).getAsJsonArray().get(0).getAsInt();
    }

    @Test
    public void salesBillIsPostedWithItsLines() throws Exception {
        // Counting before the save lets the test require exactly one new bill.
        int before = bills();
        BillActivity bill = openBill("ywxs");
        fillHeader(bill);
        assertEquals("华联超市", field(bill, "往来单位").getText().toString());
        ((View) field(bill, "送货地址").getParent()).findViewById(R.id.add).performClick();
        pick(bill, DeliveryAddChoose.class, "南京路");
        assertEquals("上海市黄浦区南京路1号", field(bill, "送货地址").getText().toString());
        field(bill, "出库仓库").performClick();
        pick(bill, EDchoiceActivility.class, "主仓库");
        assertEquals("主仓库", field(bill, "出库仓库").getText().toString());
        addGoods(bill, "10", "5");
        TextView total = bill.getFragment(1).requireView().findViewById(R.id.total);
        // The quantities 10 and 5 give a total of 15.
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
        // Lines are sorted by Prod_ID: product 1 carries 5 and product 2 carries 10, which shows
        // that the line at position 0, typed 10, is product 2.
        assertEquals("[[\"1\",\"5\"],[\"2\",\"10\"]]", lines.toString().replace(".0\"", "\""));
    }

    @Test
    public void aPartnerChangedOnABillWithLinesRepricesThem() throws Exception {
        BillActivity bill = openBill("ywxs");
        // The type's rights may come in after the pages are up (a slower answer): the screen hands
        // them on then, as here.
        app.bill.BillPresenterBase<?, ?, ?> presenter = (app.bill.BillPresenterBase<?, ?, ?>)
                ((app.bill.BaseItemsFragment<?, ?, ?>) bill.getFragment(1)).getBasePresenter();
        // Sets a new map holding the same rights, which runs the late hand-on path while the pages
        // are already up.
        presenter.setPermissions(new java.util.HashMap<>(presenter.getPermissions()));
        field(bill, "往来单位").performClick();
        pick(bill, Customer_Manage.class, "零售客户");
        typeQuantities(bill);
        bill.getFragment(1).requireView().findViewById(R.id.multadd).performClick();
        pick(bill, GoodsSelectListActivity.class, "红烧牛肉面", "香皂");
        // The quantities 2 and 4 go to the two new lines in the order the page lists them.
        typeQuantities(bill, "2", "4");
        TextView money = bill.getFragment(1).requireView().findViewById(R.id.totalmoney);
        waitFor(() -> "金额合计:29.80".contentEquals(money.getText()));
        assertEquals("金额合计:29.80", money.getText().toString());
        field(bill, "往来单位").performClick();
        pick(bill, Customer_Manage.class, "华联超市");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The lines are priced again at 华联超市's grade.
        waitFor(() -> "金额合计:24.00".contentEquals(money.getText()));
        // The partner change is confirmed in its dialog, and only then are the lines priced again,
        // so the total falls from 29.80 to 24.00.
        assertEquals("金额合计:24.00", money.getText().toString());
    }

    @Test
    public void goodsPickedIntoABillWithALineAreListedAndPosted() throws Exception {
        BillActivity bill = openBill("ywxs");
        fillHeader(bill);
        choose(bill, "出库仓库", EDchoiceActivility.class, "主仓库");
        typeQuantities(bill);
        bill.getFragment(1).requireView().findViewById(R.id.singleadd).performClick();
        pick(bill, GoodsSelectListActivity.class, "香皂");
        // The new lines go in front of 香皂, and the page lists each where it stands.
        addGoods(bill, "10", "5", "4");
        save(bill, 1);
        // Three stored lines sorted by product, 1, 2 and 5, whatever order the page shows them in;
        // the single line picked first keeps quantity 4 at position 2.
        assertEquals("[[\"1\"]][[\"1\",\"5\"],[\"2\",\"10\"],[\"5\",\"4\"]]", last("BillType_ID", GOODS));
    }

    @Test
    public void purchaseBillIsPostedWithItsLines() throws Exception {
        BillActivity bill = goodsBill("jhd", "清泉饮品经销部", "入库仓库");
        // The page shows the cost total that posting checks against the lines, once they are priced.
        EditText cost = bill.getFragment(1).requireView().findViewById(R.id.costTotal_et);
        // The wait ends only when the cost field reads exactly 40.00.
        waitFor(() -> "40.00".contentEquals(cost.getText()));
        save(bill, 1);
        // Expected type 0, unit 3 and store 1 in the bill head, with the same two goods lines as a
        // sales bill.
        assertEquals("[[\"0\",\"3\",\"1\"]][[\"1\",\"5\"],[\"2\",\"10\"]]", last("BillType_ID, Unit_ID, Stor_ID", GOODS));
    }

    @Test
    public void salesOrderTakesTypedQuantities() throws Exception {
        BillActivity bill = goodsBill("ddxs", "华联超市", "出库仓库");
        save(bill, 1);
        // The total of 32 is the same as the sales bill's 10 at 2.40 plus 5 at 1.60.
        assertEquals("[[\"6\",\"1\",\"32\"]][[\"1\",\"5\"],[\"2\",\"10\"]]", last("BillType_ID, Unit_ID, TotalMoney", GOODS));
    }

    @Test
    public void receiptIsPostedWithTwoAccountLines() throws Exception {
        BillActivity bill = openBill("skd");
        // The arrow opens the totals sheet under the account lines.
        View page = bill.getFragment(1).requireView();
        page.findViewById(R.id.arrow).performClick();
        // Any state other than collapsed counts as opened.
        assertNotEquals(BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.from(page.findViewById(R.id.relativeLayout)).getState());
        fillHeader(bill);
        addAccounts(bill, new String[]{"现金", "工商银行"});
        save(bill, 1);
        // The accounts were added without amounts, so the account total and the discount are both
        // zero and posting is refused with this toast.
        assertEquals("科目金额合计和优惠金额不能同时为零", ShadowToast.getTextOfLatestToast());
        // An empty names array adds no new account and only types 100 and 50 into the two existing
        // lines.
        addAccounts(bill, new String[0], "100", "50");
        save(bill, 1);
        // Payment rows are sorted by Act_ID: account 1 with 50 and account 2 with 100, which adds
        // up to the head total of 150.
        assertEquals("[[\"101\",\"1\",\"150\"]][[\"1\",\"50\"],[\"2\",\"100\"]]",
                last("BillType_ID, Unit_ID, TotalMoney", "SELECT Act_ID, PayMoney FROM BillPayment"));
        // A receipt stores payment rows and no goods lines.
        assertEquals("[[\"0\"]]", server.rows("SELECT COUNT(*) FROM BillDetail WHERE Bill_ID = (SELECT MAX(s_ID) FROM BillIndex)").toString());
    }

    @Test
    public void cashExpenseAsksForItsAccount() throws Exception {
        BillActivity bill = openAdded("现金费用单", "xjfyd", "经手人", "李销售", "部门", "销售部");
        addAccounts(bill, new String[]{"运输费"}, "30");
        int before = bills();
        save(bill, 1);
        assertEquals("请录入付款账户信息", ShadowToast.getTextOfLatestToast());
        // The refused save must leave the bill count as it was before.
        assertEquals(before, bills());
    }

    @Test
    public void transferIsPostedBetweenItsWarehouses() throws Exception {
        BillActivity bill = openAdded("同价调拨单", "ywtjdb", "经手人", "李销售", "入库仓库", "门店仓", "出库仓库", "主仓库", "部门", "销售部");
        addGoods(bill, "10", "5");
        save(bill, 1);
        // Expected type 7 and store 2 in the head, with the goods lines as in the sales bill.
        assertEquals("[[\"7\",\"2\"]][[\"1\",\"5\"],[\"2\",\"10\"]]", last("BillType_ID, Stor_ID", GOODS));
    }

    @Test
    public void stockCountIsSubmittedWithItsCounts() throws Exception {
        BillActivity bill = openAdded("盘点采集单", "pdcjd", "经手人", "赵库管", "仓库", "主仓库");
        addGoods(bill, "470", "236");
        TextView total = bill.getFragment(1).requireView().findViewById(R.id.total);
        // 470 plus 236 gives 706.
        assertEquals("数量合计:706.00", total.getText().toString());
        // Saved with choice 0, and the bill is still expected in BillIndex afterwards.
        save(bill, 0);
        assertEquals("[[\"1002\",\"1\"]][[\"1\",\"236\"],[\"2\",\"470\"]]", last("BillType_ID, Stor_ID", GOODS));
    }

    @Test
    public void branchShipmentIsPostedToTheBranchPicked() throws Exception {
        // Logs in as a second user and replaces the cached main screen, so that openAdded adds the
        // tile in that session.
        Session.login(app, address(), "boss", "321");
        main = Session.openMain().get();
        BillActivity bill = openAdded("机构发货单", "jgfhd", "经手人", "张经理", "出库仓库", "城西分店仓", "部门", "销售部");
        choose(bill, "收货机构", BranchGroupChoice.class, "星河商贸总部");
        addGoods(bill, "10", "5");
        save(bill, 1);
        // Expected type 150, sent from organisation 2 to organisation 1, from store 4.
        assertEquals("[[\"150\",\"2\",\"1\",\"4\"]][[\"1\",\"5\"],[\"2\",\"10\"]]",
                last("BillType_ID, Org_ID, ToOrg_ID, Stor_ID", GOODS));
    }

    @Test
    public void aBranchReceiptListsTheShipmentLinesToTakeIn() throws Exception {
        Session.login(app, address(), "boss", "321");
        main = Session.openMain().get();
        BillActivity bill = openAdded("机构收货单", "jgshd");
        bill.getFragment(1).requireView().findViewById(R.id.importDdLayout).performClick();
        // The import control starts a fragment host activity, which is built here from the intent
        // it started.
        BaseFragmentActivity query = Robolectric.buildActivity(BaseFragmentActivity.class, started(bill, BaseFragmentActivity.class)).setup().get();
        BillQueryTest.shown(query).requireView().findViewById(R.id.search).performClick();
        // The search is expected to switch the host to the order selection fragment.
        waitFor(() -> BillQueryTest.shown(query) instanceof fragments.OrderSelectFragment);
        fragments.OrderSelectFragment lines = (fragments.OrderSelectFragment) BillQueryTest.shown(query);
        // Yesterday's shipment FH-0001 (type 150), with its two lines.
        waitFor(() -> lines.adapter.getCount() == 2);
        assertEquals(2, lines.adapter.getCount());
        // Rows are maps keyed by column title, and the first row carries the shipment's number.
        assertEquals("FH-0001", ((java.util.Map<?, ?>) lines.adapter.getItem(0)).get("单据编号"));
    }

    @Test
    public void branchReceiptIsPostedWithTwoAccountLines() throws Exception {
        Session.login(app, address(), "boss", "321");
        main = Session.openMain().get();
        BillActivity bill = openAdded("机构收款单", "jgskd", "经手人", "张经理", "部门", "销售部");
        choose(bill, "往来机构", BranchGroupChoice.class, "星河商贸总部");
        addAccounts(bill, new String[]{"现金", "工商银行"}, "100", "50");
        save(bill, 1);
        // Expected type 154, from organisation 2 to organisation 1, with the payments totalling
        // 150.
        assertEquals("[[\"154\",\"2\",\"1\",\"150\"]][[\"1\",\"50\"],[\"2\",\"100\"]]",
                last("BillType_ID, Org_ID, ToOrg_ID, TotalMoney", "SELECT Act_ID, PayMoney FROM BillPayment"));
    }

    @Test
    public void postingChecksThePartnerAndTheLinesFirst() throws Exception {
        int before = bills();
        BillActivity bill = openBill("ywxs");
        // The first save stops on the missing partner; once the header is filled, the next save
        // stops on the missing goods.
        save(bill, 1);
        assertEquals("请先选择往来单位！", ShadowToast.getTextOfLatestToast());
        fillHeader(bill);
        save(bill, 1);
        assertEquals("请先选择商品！", ShadowToast.getTextOfLatestToast());
        // Neither refused save adds a bill.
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
        // The local save shows its toast, and the test only checks that toast before closing the
        // screen.
        shadowOf(bill).clickMenuItem(R.id.saveLocal);
        assertEquals("已保存到本地", ShadowToast.getTextOfLatestToast());
        // Finishes the first bill, so that the next tile tap opens a fresh screen.
        bill.finish();

        BillActivity next = openBill("ywxs");
        // The menu acts once the bill type's rights have bound the pages (and the local store).
        TextView lines = next.getFragment(1).requireView().findViewById(R.id.countNum);
        waitFor(() -> lines.getText().toString().startsWith("条目数量"));
        shadowOf(next).clickMenuItem(R.id.loadLocal);
        // Loading starts a new bill screen for the saved bill and finishes the empty one.
        Intent loaded = started(next, BillActivity.class);
        assertTrue(next.isFinishing());
        BillActivity saved = Robolectric.buildActivity(BillActivity.class, loaded).setup().get();
        waitFor(() -> false);
        assertEquals("便民便利店", field(saved, "往来单位").getText().toString());
        // Shows the lines page, so its adapter is bound before the lines are counted.
        typeQuantities(saved);
        RecyclerView loadedLines = saved.getFragment(1).requireView().findViewById(R.id.listView);
        waitFor(() -> loadedLines.getAdapter().getItemCount() == 2);
        assertEquals(2, loadedLines.getAdapter().getItemCount());
    }

    /** Opens 设置 › 单据默认设置 from the main screen. */
    private ActivityController<Defult_Order_Set> openBillDefaults() throws Exception {
        Session.login(app, address(), "admin", "123");
        ActivityController<NewMainActivity> controller = Session.openMain();
        main = controller.get();
        // The settings tab is chosen through the activity's own navigation handler, and pager
        // fragment 3 is then taken as the settings page.
        BottomNavigationView nav = main.findViewById(R.id.bottom_navigation_bar);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.menu_set));
        shadowOf(Looper.getMainLooper()).idle();
        MyViewPager pager = main.findViewById(R.id.view_pager);
        ((FragmentListPagerAdapter) pager.getAdapter()).getFragments().get(3).requireView().findViewById(R.id.order_defult).performClick();
        Intent started = started(main, Defult_Order_Set.class);
        return Robolectric.buildActivity(Defult_Order_Set.class, started).setup();
    }

    @Test
    public void billDefaultsStartTheNextBill() throws Exception {
        ActivityController<Defult_Order_Set> defaults = openBillDefaults();
        defaults.get().findViewById(R.id.handin).performClick();
        pick(defaults.get(), EDchoiceActivility.class, "李销售");
        defaults.get().findViewById(R.id.customertext).performClick();
        pick(defaults.get(), Customer_Manage.class, "华联超市");
        defaults.get().findViewById(R.id.outstoretext).performClick();
        pick(defaults.get(), EDchoiceActivility.class, "门店仓");
        ((EditText) defaults.get().findViewById(R.id.defaultnum)).setText("3");
        // The settings screen is taken through pause, stop and destroy before the next bill opens,
        // and the new bill is then expected to show these defaults.
        defaults.pause().stop().destroy();

        BillActivity bill = openBill("ywxs");
        waitFor(() -> "李销售".contentEquals(field(bill, "经手人").getText()));
        assertEquals("李销售", field(bill, "经手人").getText().toString());
        assertEquals("华联超市", field(bill, "往来单位").getText().toString());
        assertEquals("华联超市", field(bill, "结算单位").getText().toString());
        assertEquals("门店仓", field(bill, "出库仓库").getText().toString());
        typeQuantities(bill);
        bill.getFragment(1).requireView().findViewById(R.id.singleadd).performClick();
        pick(bill, GoodsSelectListActivity.class, "矿泉水");
        TextView total = bill.getFragment(1).requireView().findViewById(R.id.total);
        // One line at the default quantity of 3 gives 3.00.
        waitFor(() -> "数量合计:3.00".contentEquals(total.getText()));
        assertEquals("数量合计:3.00", total.getText().toString());
    }

    @Test
    public void aDefaultCustomerWithoutStaffStartsABillWithItsSettlement() throws Exception {
        ActivityController<Defult_Order_Set> defaults = openBillDefaults();
        defaults.get().findViewById(R.id.customertext).performClick();
        pick(defaults.get(), Customer_Manage.class, "华联超市");
        defaults.pause().stop().destroy();

        BillActivity bill = openBill("ywxs");
        // Only the partner was set as a default, yet the settlement row is expected to carry the
        // same partner.
        waitFor(() -> "华联超市".contentEquals(field(bill, "结算单位").getText()));
        assertEquals("华联超市", field(bill, "往来单位").getText().toString());
        assertEquals("华联超市", field(bill, "结算单位").getText().toString());
        // The defaults travel as a Parcelable that declares no file descriptors, which an Intent
        // between activities may not carry.
        assertFalse(bill.getIntent().hasFileDescriptors());
    }

    @Test
    public void aLineEditedInTheLineEditorComesBackIntoTheBill() throws Exception {
        BillActivity bill = openBill("ywxs");
        typeQuantities(bill);
        bill.getFragment(1).requireView().findViewById(R.id.multadd).performClick();
        pick(bill, GoodsSelectListActivity.class, "矿泉水", "可乐");
        typeQuantities(bill, "5", "3");
        RecyclerView lines = bill.getFragment(1).requireView().findViewById(R.id.listView);
        lines.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // A tap on a line's content starts the line editor for a result.
        lines.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.content).performClick();
        Intent started = shadowOf(bill).getNextStartedActivityForResult().intent;
        Goods_Edit_Detail editor = Robolectric.buildActivity(Goods_Edit_Detail.class, started).setup().get();
        waitFor(() -> false);
        // The editor's first fragment is a form page, so field finds its quantity row, which is an
        // EditText.
        EditText quantity = (EditText) field(editor.getSupportFragmentManager().getFragments().get(0), "数量");
        quantity.requestFocus();
        quantity.setText("9");
        quantity.clearFocus();
        // Going back from the editor sets the edited line as its result.
        editor.onBackPressed();
        shadowOf(bill).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        TextView total = bill.getFragment(1).requireView().findViewById(R.id.total);
        waitFor(() -> "数量合计:12.00".contentEquals(total.getText()));
        // The edit replaces the line rather than adding one, so the bill still has two lines, now
        // 9 and 3, totalling 12.
        assertEquals(2, lines.getAdapter().getItemCount());
        assertEquals("数量合计:12.00", total.getText().toString());
        // 9 cans of cola at 3.00 and 3 bottles of water at 2.00, without a partner's price grade.
        TextView money = bill.getFragment(1).requireView().findViewById(R.id.totalmoney);
        // 9 at 3.00 is 27.00 and 3 at 2.00 is 6.00, which makes 33.00.
        assertEquals("金额合计:33.00", money.getText().toString());
    }

    @Test
    public void theUnitChosenFromALinesMenuIsTheLinesUnit() throws Exception {
        BillActivity bill = openBill("ywxs");
        typeQuantities(bill);
        bill.getFragment(1).requireView().findViewById(R.id.singleadd).performClick();
        pick(bill, GoodsSelectListActivity.class, "矿泉水");
        RecyclerView lines = bill.getFragment(1).requireView().findViewById(R.id.listView);
        RecyclerView.ViewHolder line = lines.findViewHolderForAdapterPosition(0);
        ((BaseBillFragment2<?>) bill.getFragment(1)).createItemMenu(line.itemView, line).getMenu().performIdentifierAction(R.id.action_unit, 0);
        // The line's menu is built directly and its unit item run, which starts the line editor
        // for a result.
        Intent started = shadowOf(bill).getNextStartedActivityForResult().intent;
        Goods_Edit_Detail editor = Robolectric.buildActivity(Goods_Edit_Detail.class, started).setup().get();
        waitFor(() -> false);
        field(editor.getSupportFragmentManager().getFragments().get(0), "单位").performClick();
        // The unit row in the editor opens a unit picker, and the pick is passed back to the
        // editor.
        pick(editor, UnitChoose.class, "箱");
        editor.onBackPressed();
        shadowOf(bill).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        waitFor(() -> false);
        // The holder at position 0 is looked up again after the result, and its unit text must
        // match the unit picked.
        TextView unit = lines.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.unit);
        assertEquals("箱", unit.getText().toString());
    }

    @Test
    public void aMemberCardChosenInTheHeaderJoinsTheBill() throws Exception {
        BillActivity bill = openBill("ywxs");
        field(bill, "会员卡").performClick();
        // The card row starts a check form for a result, and that form in turn starts the card
        // search screen.
        Intent check = shadowOf(bill).getNextStartedActivityForResult().intent;
        MemberShipCheck form = Robolectric.buildActivity(MemberShipCheck.class, check).setup().get();
        ((EditText) form.findViewById(R.id.cardno)).setText("VIP0002");
        form.findViewById(R.id.confirm).performClick();
        Intent search = started(form, MemberShipResult.class);
        MemberShipResult cards = Robolectric.buildActivity(MemberShipResult.class, search).setup().get();
        ListView list = cards.findViewById(R.id.containlist);
        // The cards of call 300, with their state.
        waitFor(() -> rowWith(list, "会员卡ID=2") >= 0);
        // Taps the row's background view inside the list, which selects the card before the action
        // confirms the choice.
        list.getChildAt(rowWith(list, "会员卡ID=2")).findViewById(R.id.background).performClick();
        cards.findViewById(R.id.action_view).performClick();
        // Results return in reverse order: the search goes back to the form, then the form goes
        // back to the bill.
        shadowOf(form).receiveResult(search, shadowOf(cards).getResultCode(), shadowOf(cards).getResultIntent());
        shadowOf(bill).receiveResult(check, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        waitFor(() -> "VIP0002".contentEquals(field(bill, "会员卡").getText()));
        assertEquals("VIP0002", field(bill, "会员卡").getText().toString());
        // The bill looks the card up (call 300 by its number) and takes its holder.
        waitFor(() -> "钱程".equals(((app.bill.BaseItemsFragment<?, ?, ?>) bill.getFragment(1)).getSummary().getBundle().getString("持卡人")));
        assertEquals("钱程", ((app.bill.BaseItemsFragment<?, ?, ?>) bill.getFragment(1)).getSummary().getBundle().getString("持卡人"));
        // Only the card's row shows the icon that clears it, also on rows recycled as the header scrolls.
        RecyclerView rows = bill.getFragment(0).requireView().findViewById(R.id.recyclerView);
        // Walks from the last row upward, so that holders recycled while scrolling are checked as
        // well.
        for (int i = rows.getAdapter().getItemCount() - 1; i >= 0; i--) {
            rows.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            View action = row.findViewById(R.id.action);
            if (action != null && action.getVisibility() == View.VISIBLE) {
                assertEquals("会员卡", ((TextView) row.findViewById(R.id.name)).getText().toString());
            }
        }
        // A later header pick keeps the card.
        choose(bill, "经手人", EDchoiceActivility.class, "李销售");
        assertEquals("钱程", ((app.bill.BaseItemsFragment<?, ?, ?>) bill.getFragment(1)).getSummary().getBundle().getString("持卡人"));
        assertEquals("VIP0002", field(bill, "会员卡").getText().toString());
    }
}
