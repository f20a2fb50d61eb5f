/*
 * Drives the Bills-tab query screens end to end against the test server's seeded bills, checking
 * both what the app shows and what ends up in the database. Each test logs in, taps a query tile,
 * fills the date and partner form, searches, and then works on the listed bills: it opens them,
 * copies, edits, deletes, prints, inspects by scanned codes or confirms them. The helpers run in a
 * fixed order: query opens the form, fill sets it up, search waits for the first page, and
 * openBill waits until the detail's lines and accounts have loaded. Results are checked through
 * adapter rows, texts in the view tree, toasts, and SQL counts run through the server.
 */
package com.fensatra.t1fxzyb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.fensatra.light.R;

import app.bill.GoodsItem;
import entry.BillShownItem;
import entry.ShowItemKeys;
import fragments.BaseListFragment2;
import fragments.BaseOrderListFragment;
import fragments.BillReportSearchFragment;
import fragments.HomeFragment;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Bills found through the query tiles of the Bills tab and worked on in the bill detail
 * (Orders_Detail): the stand-in's seed bills (Schema.java), among them the draft XS-0010.
 */
@RunWith(RobolectricTestRunner.class)
public class BillQueryTest extends ScreenTest {

    /**
     * Cached for the test instance, so query logs in and opens the main screen only once and later
     * queries reuse that screen. The boss test sets it directly after its own login.
     */
    private NewMainActivity main;

    /** Logs in and taps the query tile key of the Bills tab (category 1); its filter screen. */
    private BaseFragmentActivity query(String user, String password, String key) throws Exception {
        // The first call logs in and opens the main screen; later calls in the same test only
        // switch tabs.
        if (main == null) {
            Session.login(app, address(), user, password);
            main = Session.openMain().get();
        }
        main.onNavigationItemSelected(main.<BottomNavigationView>findViewById(R.id.bottom_navigation_bar).getMenu().getItem(1));
        HomeFragment tab = (HomeFragment) MainScreenTest.pages(main).get(1);
        // The tile's position is the index of a key built from category 1 and the given key; if no
        // tile matches, indexOf gives -1.
        MainScreenTest.tap(MainScreenTest.grid(tab), tab.getItems().indexOf(new ShowItemKeys(1, key)));
        return opened(main, BaseFragmentActivity.class);
    }

    /** The activity that from started next, of the given class, created and shown. */
    static <T extends Activity> T opened(Activity from, Class<T> screen) throws Exception {
        // A one-element array lets the polling lambda hand the started intent back out.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(from)) != null);
        // Adding the latest toast to the failure message shows why no screen was started, for
        // example an error message.
        assertNotNull(screen.getName() + " " + ShadowToast.getTextOfLatestToast(), next[0]);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        // setup() takes the new activity through create, start and resume with the captured
        // intent, so its views exist when it is returned.
        return Robolectric.buildActivity(screen, next[0]).setup().get();
    }

    static Fragment shown(BaseFragmentActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * An ISO yyyy-MM-dd date counted back from today, so the seeded bills' relative dates fall
     * inside the range; 0 gives today.
     */
    private static String daysAgo(int days) {
        return LocalDate.now().minusDays(days).toString();
    }

    /** Sets the form's date range and, when partner is given, picks it in the partner list. */
    private void fill(BaseFragmentActivity screen, String start, String end, String partner) throws Exception {
        BillReportSearchFragment form = (BillReportSearchFragment) shown(screen);
        ((TextView) form.requireView().findViewById(R.id.starttime)).setText(start);
        ((TextView) form.requireView().findViewById(R.id.endtime)).setText(end);
        // With no partner, the form keeps whatever partner default it already has.
        if (partner == null) return;
        for (BillShownItem item : form.getShowItems()) {
            // Only the item whose key is partnerid opens the partner list that pick then chooses
            // from.
            if ("partnerid".equals(item.getKey())) form.handleClick(form.requireView(), item);
        }
        BillEntryTest.pick(screen, Customer_Manage.class, partner);
    }

    /** Searches from the form and waits for the list's first page: its rows, or the footer's end. */
    private static <T extends BaseListFragment2> T search(BaseFragmentActivity screen, Class<T> kind) throws Exception {
        shown(screen).requireView().findViewById(R.id.search).performClick();
        // The search swaps the fragment in the container, so the code waits until the expected
        // list class replaces the form.
        waitFor(() -> kind.isInstance(shown(screen)));
        T list = kind.cast(shown(screen));
        ListView rows = list.requireView().findViewById(R.id.containlist);
        // An empty result never adds rows, so the wait also ends when the footer shows either the
        // end-of-list text or the no-data text.
        waitFor(() -> list.adapter.getCount() > 0
                || texts(rows).stream().anyMatch(t -> t.contains("下面已经没有了") || t.contains("未能查询到需求数据")));
        return list;
    }

    private static List<String> column(BaseListFragment2 list, String name) {
        List<String> out = new ArrayList<>();
        // Each adapter item is a map from column title to text, and an unknown name puts null in
        // the result.
        for (int i = 0; i < list.adapter.getCount(); i++) out.add(((Map<String, String>) list.adapter.getItem(i)).get(name));
        return out;
    }

    /** Every text shown under view. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // The walk is depth-first with a parent's own text before its children's, and any TextView
        // subclass such as a button counts.
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** Taps the row of the list whose bill number is number; the bill detail it opens. */
    private static Orders_Detail openBill(BaseFragmentActivity screen, BaseListFragment2 list, String number) throws Exception {
        ListView rows = list.requireView().findViewById(R.id.containlist);
        // The index is taken among data rows only, and -1 fails the assertion with the number as
        // its message.
        int at = column(list, "单据编号").indexOf(number);
        assertTrue(number, at >= 0);
        // performItemClick counts header views in its position, while the id argument stays the
        // data index.
        rows.performItemClick(null, at + rows.getHeaderViewsCount(), at);
        Orders_Detail detail = opened(screen, Orders_Detail.class);
        // Print, edit and copy wait for the bill's accounts (call 137) as well as its lines.
        waitFor(() -> !lines(detail).isEmpty() && loaded(detail));
        return detail;
    }

    private static boolean loaded(Orders_Detail detail) {
        try {
            // The flag is private, so it is read by reflection; a renamed field surfaces as an
            // AssertionError instead of a silent false.
            java.lang.reflect.Field field = Orders_Detail.class.getDeclaredField("dataLoaded");
            field.setAccessible(true);
            return field.getBoolean(detail);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The goods lines the detail's first tab shows. */
    private static List<GoodsItem> lines(Orders_Detail detail) {
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            // Only a fragment whose view exists counts, and the first one found supplies the
            // lines.
            if (f instanceof BaseOrderListFragment && f.getView() != null) return ((BaseOrderListFragment) f).getItems();
        }
        // An empty list keeps openBill's wait polling until the tab has been built.
        return List.of();
    }

    private static List<String> names(List<GoodsItem> lines) {
        List<String> out = new ArrayList<>();
        for (GoodsItem line : lines) out.add(line.getString("商品名称", ""));
        return out;
    }

    private int count(String sql) throws Exception {
        // The scalar in the first column of the first row, which fits the COUNT(*) queries below.
        return server.rows(sql).get(0).getAsJsonArray().get(0).getAsInt();
    }

    @Test
    public void salesBillsAreFoundByDateAndPartnerAndShowTheirLines() throws Exception {
        BaseFragmentActivity screen = query("admin", "123", "ywxs");
        fill(screen, daysAgo(7), daysAgo(0), "华联超市");
        BaseListFragment2 list = search(screen, BaseListFragment2.class);
        // Only XS-0001 and XS-0004 fall inside the last seven days for that partner, and they are
        // listed in that order.
        assertEquals(List.of("XS-0001", "XS-0004"), column(list, "单据编号"));
        Orders_Detail detail = openBill(screen, list, "XS-0004");
        assertEquals(List.of("可乐", "香皂"), names(lines(detail)));
    }

    @Test
    public void aBillPrintedWithoutAPrinterTakesThePartnersBalanceToThePrinterChoice() throws Exception {
        BaseFragmentActivity screen = query("admin", "123", "ywxs");
        fill(screen, daysAgo(7), daysAgo(0), "华联超市");
        Orders_Detail detail = openBill(screen, search(screen, BaseListFragment2.class), "XS-0004");
        detail.findViewById(R.id.button).performClick();
        BillEntryTest.started(detail, BluetoothMain.class);
        // 华联超市 owes 134.40 + 211.20 + 172.80 on sales, less the return 9.60 and 100 + 50 + 200 paid.
        assertEquals("158.80", utils.BillUtils.pendingBundle.getString("累计应收"));
        // pendingBundle is static, so clearing it keeps this value away from any test that runs
        // after this one.
        utils.BillUtils.pendingBundle = null;
    }

    @Test
    public void aSearchWithoutHitsSaysSo() throws Exception {
        BaseFragmentActivity screen = query("admin", "123", "ywxs");
        // A month long past, so the search returns no rows and the list shows only its no-data
        // footer.
        fill(screen, "2000-01-01", "2000-01-31", null);
        BaseListFragment2 list = search(screen, BaseListFragment2.class);
        assertEquals(0, list.adapter.getCount());
        assertTrue(texts(list.requireView()).contains("未能查询到需求数据"));
    }

    @Test
    public void aCopiedBillIsPostedAndADraftIsDeleted() throws Exception {
        BaseFragmentActivity screen = query("admin", "123", "ywxs");
        // Sixty days, so the range also takes in the draft XS-0010 that is opened further down.
        fill(screen, daysAgo(60), daysAgo(0), null);
        BaseListFragment2 list = search(screen, BaseListFragment2.class);
        Orders_Detail detail = openBill(screen, list, "XS-0004");
        int before = count("SELECT COUNT(*) FROM BillIndex");
        detail.findViewById(R.id.actionbtn).performClick();
        BillActivity copy = opened(detail, BillActivity.class);
        waitFor(() -> false);
        BillEntryTest.save(copy, 1);
        // Posting the copy adds exactly one BillIndex row, and the next assertion checks that the
        // newest row is posted and carries 211.2.
        assertEquals(before + 1, count("SELECT COUNT(*) FROM BillIndex"));
        assertEquals(1, count("SELECT COUNT(*) FROM BillIndex WHERE s_ID = (SELECT MAX(s_ID) FROM BillIndex)"
                + " AND BillType_ID = 1 AND Unit_ID = 1 AND IsPost = 1 AND TotalMoney = 211.2"));
        // The copy is a new bill: a number of its own (call 96) and today's date.
        assertEquals(1, count("SELECT COUNT(*) FROM BillIndex WHERE BillSN = 'XS-0004'"));
        // The newest row has a number starting XS-1- and today's date, not the source bill's date.
        assertEquals(1, count("SELECT COUNT(*) FROM BillIndex WHERE s_ID = (SELECT MAX(s_ID) FROM BillIndex)"
                + " AND BillSN LIKE 'XS-1-%' AND BillDate = '" + daysAgo(0) + "'"));

        Orders_Detail draft = openBill(screen, list, "XS-0010");
        draft.findViewById(R.id.delbtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(draft::isFinishing);
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("SELECT COUNT(*) FROM BillIndex WHERE BillSN = 'XS-0010'"));
        // The deletion happened in the detail screen, so the list is reloaded before its rows are
        // checked again.
        list.resetAndLoad();
        waitFor(() -> list.adapter.getCount() > 0);
        assertTrue(column(list, "单据编号").contains("XS-0004"));
        assertTrue(!column(list, "单据编号").contains("XS-0010"));
    }

    @Test
    public void anEditedDraftReplacesTheStoredBill() throws Exception {
        BaseFragmentActivity screen = query("admin", "123", "ywxs");
        fill(screen, daysAgo(60), daysAgo(0), null);
        Orders_Detail draft = openBill(screen, search(screen, BaseListFragment2.class), "XS-0010");
        int before = count("SELECT COUNT(*) FROM BillIndex");
        waitFor(() -> false);
        draft.findViewById(R.id.action_view).performClick();
        BillActivity bill = opened(draft, BillActivity.class);
        waitFor(() -> false);
        // 4 bottles of water instead of 2, repriced for the partner at 2.00: the amount follows.
        BillEntryTest.typeQuantities(bill, "4");
        waitFor(() -> false);
        BillEntryTest.save(bill, 0);
        assertEquals("保存成功：XS-0010", ShadowToast.getTextOfLatestToast());
        // Saving a draft rewrites the stored bill, so the BillIndex count stays the same.
        assertEquals(before, count("SELECT COUNT(*) FROM BillIndex"));
        assertEquals(1, count("SELECT COUNT(*) FROM BillIndex WHERE s_ID = 19 AND IsPost = 0 AND Unit_ID = 2 AND TotalMoney = 10.4"));
        assertEquals(2, count("SELECT COUNT(*) FROM BillDetail WHERE Bill_ID = 19"));
        assertEquals(1, count("SELECT COUNT(*) FROM BillDetail WHERE Bill_ID = 19 AND Prod_ID = 1 AND Qty = 4 AND Money = 8"));
    }

    @Test
    public void editWithoutTheRightIsRefused() throws Exception {
        BaseFragmentActivity screen = query("sales", "456", "ywxs");
        fill(screen, daysAgo(60), daysAgo(0), null);
        Orders_Detail draft = openBill(screen, search(screen, BaseListFragment2.class), "XS-0010");
        waitFor(() -> false);
        // Clearing earlier toasts makes the wait below end only on a toast raised by this click.
        ShadowToast.reset();
        draft.findViewById(R.id.action_view).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Two toasts appear: the latest one gives the status message, and showedToast confirms
        // that the permission message was also shown.
        assertEquals("当前单据状态不允许编辑", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.showedToast("无权限执行该动作"));
        // No edit screen is started for the refused user.
        assertEquals(null, nextStarted(draft));
    }

    @Test
    public void stockCountAndRequisitionListsShowTheirBills() throws Exception {
        BaseFragmentActivity counts = query("admin", "123", "pdcjd");
        fill(counts, daysAgo(7), daysAgo(0), null);
        assertEquals(List.of("PD-0001"), column(search(counts, BaseListFragment2.class), "单据编号"));

        BaseFragmentActivity requests = query("admin", "123", "ckyhd");
        fill(requests, daysAgo(7), daysAgo(0), null);
        BaseListFragment2 list = search(requests, fragments.OrderListFragment4.class);
        assertEquals(List.of("CY-0001"), column(list, "单据编号"));
        // The quantity can arrive as 72.0, and removing .0 lets it compare as 72.
        assertEquals("72", ((Map<String, String>) list.adapter.getItem(0)).get("要货数量").replace(".0", ""));

        // Its warehouse is 门店仓: none of 主仓库.
        BaseFragmentActivity main = query("admin", "123", "ckyhd");
        fill(main, daysAgo(7), daysAgo(0), null);
        BillReportSearchFragment form = (BillReportSearchFragment) shown(main);
        for (BillShownItem item : form.getShowItems()) {
            // The storeid item opens the warehouse choice that pick then selects from.
            if ("storeid".equals(item.getKey())) form.handleClick(form.requireView(), item);
        }
        BillEntryTest.pick(main, EDchoiceActivility.class, "主仓库");
        assertEquals(List.of(), column(search(main, fragments.OrderListFragment4.class), "单据编号"));
    }

    /** The hardware scanner's broadcast of code (a Sunmi scanner's). */
    private void scan(String code, java.util.function.BooleanSupplier until) throws Exception {
        // The scanner's broadcast intent with the code in its data extra, which the inspection
        // screen picks up like a real scan.
        app.sendBroadcast(new Intent("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED").putExtra("data", code));
        waitFor(until);
    }

    private static List<GoodsItem> checked(Activity_Verification check) {
        return ((adapters.VerificationAdapter) ((androidx.recyclerview.widget.RecyclerView) check.findViewById(R.id.listView))
                .getAdapter()).getItems();
    }

    @Test
    public void aDraftIsInspectedByScannedCodesAndTheResultSaved() throws Exception {
        BaseFragmentActivity screen = query("admin", "123", "xsdyh");
        fill(screen, daysAgo(60), daysAgo(0), null);
        BaseListFragment2 list = search(screen, fragments.OrderVerifyFragment.class);
        assertEquals(List.of("XS-0010"), column(list, "单据编号"));
        ListView rows = list.requireView().findViewById(R.id.containlist);
        rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.id.imageView).performClick();
        Activity_Verification check = opened(screen, Activity_Verification.class);
        List<String> shown = new ArrayList<>();
        for (GoodsItem line : checked(check)) shown.add(line.getString("名称", "") + line.getString("单位名称", ""));
        assertEquals(List.of("矿泉水瓶", "可乐罐"), shown);

        ShadowToast.reset();
        // A code that matches no line of the bill raises the not-found toast and counts nothing.
        scan("6900000000099", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("未找到符合的商品", ShadowToast.getTextOfLatestToast());
        List<String> counts = new ArrayList<>();
        // Besides testing, the supplier refills counts, so the assertion message below shows the
        // last quantities it saw.
        java.util.function.BooleanSupplier scanned = () -> {
            counts.clear();
            for (GoodsItem line : checked(check)) counts.add(line.getString("商品名称", "") + line.getString("验货数量", ""));
            return counts.containsAll(List.of("矿泉水1.00", "可乐1.00"));
        };
        // Waits until any line's inspected quantity is not zero, where the pattern accepts 0, 0.
        // and 0.00 as zero.
        scan("6900000000011", () -> checked(check).stream().anyMatch(l -> !l.getString("验货数量", "0").matches("0(\\.0*)?")));
        scan("6900000000035", scanned);
        assertTrue(counts.toString(), scanned.getAsBoolean());

        check.findViewById(R.id.action_view).performClick();
        AlertDialog kind = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the first entry of the dialog's list of submit kinds.
        kind.getListView().performItemClick(null, 0, 0);
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // Quantities stored as 1.0 are turned into 1 by the replace before the rows are compared.
        assertEquals("[[\"矿泉水\",\"1\"],[\"可乐\",\"1\"]]", server.rows("SELECT p.Prod_Name, i.Qty FROM BillInspect i"
                + " JOIN BillDetail d ON d.s_ID = i.Detail_ID JOIN products p ON p.s_ID = d.Prod_ID ORDER BY d.s_ID").toString()
                .replace(".0\"", "\""));
        // Back to the bills to inspect: the drafts, searched for the inspected one.
        BaseFragmentActivity back = opened(check, BaseFragmentActivity.class);
        waitFor(() -> shown(back) instanceof BaseListFragment2 && ((BaseListFragment2) shown(back)).adapter.getCount() > 0);
        assertEquals(List.of("XS-0010"), column((BaseListFragment2) shown(back), "单据编号"));
    }

    @Test
    public void aSplitInspectionIsListedAndOpensForInspection() throws Exception {
        BaseFragmentActivity screen = query("admin", "123", "flyhd");
        fill(screen, daysAgo(7), daysAgo(0), null);
        shown(screen).requireView().findViewById(R.id.search).performClick();
        // For this tile the search starts a separate list activity instead of swapping in a
        // fragment.
        FlpddSearchList split = opened(screen, FlpddSearchList.class);
        ListView rows = split.findViewById(R.id.containlist);
        waitFor(() -> BillEntryTest.rowWith(rows, "FL-0001") >= 0);
        int at = BillEntryTest.rowWith(rows, "FL-0001");
        // The split entry and the sales bill it comes from share one row.
        assertTrue(BillEntryTest.rowWith(rows, "XS-0010") == at);
        rows.performItemClick(null, at, at);
        Activity_Verification check = opened(split, Activity_Verification.class);
        GoodsItem line = checked(check).get(0);
        // Removing .0 lets a quantity of 2.0 compare as 2.
        assertEquals(List.of("矿泉水", "2"), List.of(line.getString("名称", ""), line.getString("验货数量", "").replace(".0", "")));
    }

    @Test
    public void theAuditListOpensABillWaitingForAudit() throws Exception {
        Session.login(app, address(), "admin", "123");
        // The audit list is opened directly with the title and the order type as extras, without
        // going through a tile.
        Intent tile = new Intent(app, CommonAuditList.class).putExtra("title", "销售单").putExtra("ordertypeid", 1);
        CommonAuditList audits = Robolectric.buildActivity(CommonAuditList.class, tile).setup().get();
        ListView rows = audits.findViewById(R.id.containlist);
        waitFor(() -> BillEntryTest.rowWith(rows, "XS-0001") >= 0);
        assertTrue(BillEntryTest.rowWith(rows, "XS-0001") >= 0);
        // XS-0004 is not among the bills waiting for audit.
        assertEquals(-1, BillEntryTest.rowWith(rows, "XS-0004"));
        // onItemClick expects a data index, so the header rows are subtracted from the list
        // position.
        audits.onItemClick(BillEntryTest.rowWith(rows, "XS-0001") - rows.getHeaderViewsCount());
        AuditDetail detail = opened(audits, AuditDetail.class);
        TextView number = detail.findViewById(R.id.docno);
        waitFor(() -> number.getText().toString().contains("XS-0001"));
        assertEquals("单据编号:XS-0001", number.getText().toString());
    }

    @Test
    public void aBranchRequisitionIsConfirmedInItsBill() throws Exception {
        Session.login(app, address(), "boss", "321");
        main = Session.openMain().get();
        main.onNavigationItemSelected(main.<BottomNavigationView>findViewById(R.id.bottom_navigation_bar).getMenu().getItem(2));
        HomeFragment tab = (HomeFragment) MainScreenTest.pages(main).get(2);
        // This tile sits under category 2 of the third tab, unlike the category-1 tiles that query
        // opens.
        MainScreenTest.tap(MainScreenTest.grid(tab), tab.getItems().indexOf(new ShowItemKeys(2, "jgyhqrdcl")));
        BaseFragmentActivity screen = opened(main, BaseFragmentActivity.class);
        fill(screen, daysAgo(7), daysAgo(0), null);
        BaseListFragment2 list = search(screen, fragments.OrderConfirmFragment.class);
        assertEquals(List.of("YH-0001"), column(list, "单据编号"));
        // The 合计 row sums the one requisition once.
        List<String> shown = texts(list.requireView());
        // The total of 168.00 appears once and never doubled to 336.00, and the row is still
        // marked unconfirmed.
        assertTrue(shown.toString(), shown.contains("168.00") && !shown.contains("336.00") && shown.contains("未确认"));
        ListView rows = list.requireView().findViewById(R.id.containlist);
        // The first data row sits after the header views, and its data id is 0.
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        screen.findViewById(R.id.action_view).performClick();
        BillActivity bill = opened(screen, BillActivity.class);
        waitFor(() -> false);
        assertEquals("YH-0001", BillEntryTest.field(bill, "单据编号").getText().toString());
        assertEquals("星河商贸城西分店", BillEntryTest.field(bill, "要货机构").getText().toString());
        assertEquals("销售部", BillEntryTest.field(bill, "部门").getText().toString());
        // The confirmed quantities give the lines' amounts at the prices the bill sets (2.00 and 4.50).
        BillEntryTest.typeQuantities(bill, "100", "40");
        androidx.recyclerview.widget.RecyclerView lines = bill.getFragment(1).requireView().findViewById(R.id.listView);
        assertEquals(2, lines.getAdapter().getItemCount());
        lines.scrollToPosition(0);
        // Running the main looper lets the list lay out its rows, so the view holder at position 0
        // exists.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("瓶", ((TextView) lines.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.unit)).getText().toString());
        TextView money = bill.getFragment(1).requireView().findViewById(R.id.totalmoney);
        // Worked: 100 × 2.00 + 40 × 4.50 = 200 + 180 = 380.00.
        waitFor(() -> "金额合计:380.00".contentEquals(money.getText()));
        assertEquals("金额合计:380.00", money.getText().toString());
        // 过账 (first: the requisition is posted, so there is no draft) stores a bill of its own of the
        // requesting branch; the requisition stays, and the list shows it confirmed.
        BillEntryTest.save(bill, 0);
        assertEquals(1, count("SELECT COUNT(*) FROM BillIndex WHERE BillType_ID = 159 AND Src_ID = 16 AND ToOrg_ID = 2 AND TotalMoney = 380"));
        assertEquals(1, count("SELECT COUNT(*) FROM BillIndex WHERE s_ID = 16 AND BillType_ID = 158"));
        // Activities built separately do not deliver results to each other, so the bill's result
        // is handed to the query screen by hand to make the list refresh.
        shadowOf(screen).receiveResult(bill.getIntent(), shadowOf(bill).getResultCode(), shadowOf(bill).getResultIntent());
        waitFor(() -> texts(list.requireView()).contains("已确认"));
        assertEquals(List.of("YH-0001"), column(list, "单据编号"));
        assertTrue(texts(list.requireView()).contains("已确认"));
    }
}
