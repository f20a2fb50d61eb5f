/*
 * Drives the Reports tab of the main screen under Robolectric: each test logs a user in against
 * the local ERP server, selects the third bottom-navigation page, taps a tile and follows the
 * activities that the tap starts, checking totals, list rows, charts and toasts against the seeded
 * bills. reports() stores the main activity in the main field, and main(), tapTile() and the
 * warning tests read it, so reports() must run first in every test. opened() takes the next intent
 * a screen started and builds that activity, so each tap or click has to come before the matching
 * opened() call. rows() and column() turn a list's adapter into its row maps and one column of
 * them, while waitFor() keeps the main looper running as requests finish on other threads.
 */
package com.fensatra.t1fxzyb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.Fragment;

import com.fensatra.light.R;

import adapters.TableAdapter;
import entry.ShowItemKeys;
import entry.BillShownItem;
import fragments.BarGraphFragment;
import fragments.BillReportSearchFragment;
import fragments.GoodsStatisticsFragment;
import fragments.HomeFragment;
import fragments.LedgerFragment;
import fragments.LineGraphFragment;
import fragments.SalesStatisticFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The report and warning tiles of the Reports tab, each opened from its tile and filled from the
 * stand-in's seed bills (Schema.java): today 3 sales and a return, 1 purchase, 1 receipt.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest extends ScreenTest {

    /**
     * Assigned by reports(); JUnit makes a new test instance for each test, so it never carries
     * over between tests.
     */
    private NewMainActivity main;

    /** Logs in, opens the main screen and shows the Reports tab. */
    private HomeFragment reports(String user, String password) throws Exception {
        // Login comes first because openMain() waits on loads that need the session values and the
        // user that login sets.
        Session.login(app, address(), user, password);
        main = Session.openMain().get();
        // Menu item 2 is the third bottom-navigation entry; the activity's own selection handler
        // is called directly rather than clicking the bar.
        main.onNavigationItemSelected(main.<com.google.android.material.bottomnavigation.BottomNavigationView>findViewById(
                R.id.bottom_navigation_bar).getMenu().getItem(2));
        // Page 2 of the main pager is expected to be the HomeFragment holding the tiles; any other
        // page type fails this cast.
        return (HomeFragment) MainScreenTest.pages(main).get(2);
    }

    /**
     * The tile's grid position is its index in the tab's item list, found by comparing a fresh
     * ShowItemKeys of category and key; with no equal item, indexOf gives -1.
     */
    private void tapTile(HomeFragment tab, int category, String key) {
        MainScreenTest.tap(MainScreenTest.grid(tab), tab.getItems().indexOf(new ShowItemKeys(category, key)));
    }

    /** The activity that from started next, of the given class, created and shown. */
    private static <T extends Activity> T opened(Activity from, Class<T> screen) throws Exception {
        // A one-element array lets the lambda store the intent, since a lambda can only capture
        // effectively final locals.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so an intent reaches one opened()
        // call only; if nothing starts within waitFor's tries, next[0] stays null and the next
        // line throws.
        waitFor(() -> (next[0] = nextStarted(from)) != null);
        // Checks the started class by name before building, so a tap that opened the wrong screen
        // fails here rather than in a later cast.
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        // setup() takes the new activity through create, start and resume and makes it visible, so
        // its views can be found and clicked.
        return Robolectric.buildActivity(screen, next[0]).setup().get();
    }

    private static List<Map<String, String>> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Lists with header or footer views wrap their real adapter; unwrapping keeps those views
        // out of the count and the items.
        if (adapter instanceof HeaderViewListAdapter) adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        List<Map<String, String>> out = new ArrayList<>();
        // Each item is cast to a map of column title to text; a list with no adapter yet gives an
        // empty result, which lets waitFor keep polling.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) out.add((Map<String, String>) adapter.getItem(i));
        return out;
    }

    /**
     * One value per row in row order; a row without the column adds null.
     */
    private static List<String> column(List<Map<String, String>> rows, String name) {
        List<String> out = new ArrayList<>();
        for (Map<String, String> row : rows) out.add(row.get(name));
        return out;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The ranking row views of a rankings tab for today, by their type name. */
    private static View todayRow(Fragment tab, String type) throws Exception {
        // Today's ranking rows are the children of todaylayout, each with its type name in a
        // typename TextView.
        ViewGroup today = tab.requireView().findViewById(R.id.todaylayout);
        View[] row = new View[1];
        // The scan repeats on every poll because the rows are added after the tab's request
        // answers; if several rows share the type, the last one wins.
        waitFor(() -> {
            for (int i = 0; i < today.getChildCount(); i++) {
                View child = today.getChildAt(i);
                if (type.contentEquals(((TextView) child.findViewById(R.id.typename)).getText())) row[0] = child;
            }
            return row[0] != null;
        });
        // Null if no row with that type appeared before waitFor gave up.
        return row[0];
    }

    @Test
    public void dailyReportShowsTheDaysTotalsItsBillsAndASalesChart() throws Exception {
        // Tile "rb" of category 2 opens Daily_Report; the argument reports(...) is evaluated
        // before main() runs, so the main field is set before the tap.
        Daily_Report daily = opened(main(reports("admin", "123"), 2, "rb"), Daily_Report.class);
        // Sales 134.40 + 138.40 + 24.00 less the return 9.60; received 100 + 138.40 + 24 + 200.
        waitFor(() -> text(daily, R.id.today_sales).contains("287.20"));
        // Repeats the check as an assertion so a timeout fails with the shown text as its message.
        assertTrue(text(daily, R.id.today_sales), text(daily, R.id.today_sales).contains("287.20"));
        // 100 + 138.40 + 24 + 200 = 462.40, the day's receipts.
        assertTrue(text(daily, R.id.today_in).contains("462.40"));
        // The single purchase seeded for today.
        assertTrue(text(daily, R.id.today_purchase).contains("480.00"));

        // The sales button starts Today_Sale_Pur, the list of today's bills.
        daily.findViewById(R.id.today_sale_btn).performClick();
        Today_Sale_Pur bills = opened(daily, Today_Sale_Pur.class);
        ListView list = bills.findViewById(R.id.listView);
        // Four rows: the three sales bills and the return.
        waitFor(() -> rows(list).size() == 4);
        assertEquals(List.of("XS-0001", "XS-0002", "XS-0003", "XT-0001"), column(rows(list), "单据编号"));

        // 销售日报: the day's goods by sales amount, drawn as bars.
        ListView side = daily.findViewById(R.id.listView);
        // Row 3 of the side list; performItemClick with a null view still runs the list's
        // item-click listener.
        side.performItemClick(null, 3, 3);
        // The fragment shown for a side row is tagged with that row's adapter item as text, so the
        // lookup uses the same text.
        waitFor(() -> daily.getSupportFragmentManager().findFragmentByTag(side.getAdapter().getItem(3).toString()) != null);
        BarGraphFragment chart = (BarGraphFragment) daily.getSupportFragmentManager().findFragmentByTag(side.getAdapter().getItem(3).toString());
        // Four goods sold today; the raw data arrives only after the chart's request answers.
        waitFor(() -> chart.getRawData() != null && chart.getRawData().size() == 4);
        assertEquals(List.of("矿泉水", "红烧牛肉面", "可乐", "夹心饼干"), column(chart.getRawData(), "名称"));
        ViewGroup bars = chart.requireView().findViewById(R.id.layout);
        // The chart view is expected as the last child of the fragment's layout.
        assertTrue(bars.getChildAt(bars.getChildCount() - 1) instanceof GraphicalView);
    }

    @Test
    public void bankButtonListsTheBankAccountsWithTheirTotals() throws Exception {
        Daily_Report daily = opened(main(reports("admin", "123"), 2, "rb"), Daily_Report.class);
        daily.findViewById(R.id.bank_btn).performClick();
        Cash_List banks = opened(daily, Cash_List.class);
        ListView list = banks.findViewById(R.id.listView);
        // The three seeded accounts.
        waitFor(() -> rows(list).size() == 3);
        assertEquals(List.of("工商银行", "微信收款", "支付宝收款"), column(rows(list), "账户名称"));
    }

    @Test
    public void aTapOnTheFooterLoadsTheNextPageOfBankAccounts() throws Exception {
        // A recursive CTE counts i from 1 to 20 and inserts 20 more bank accounts with IDs 101 to
        // 120, giving 23 in all.
        server.rows("WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 20) INSERT INTO CashBank"
                + " (s_ID, Act_Code, Act_Name, Kind) SELECT 100 + i, '1003' || (10 + i), '备用账户' || i, '银行' FROM n RETURNING s_ID");
        Daily_Report daily = opened(main(reports("admin", "123"), 2, "rb"), Daily_Report.class);
        daily.findViewById(R.id.bank_btn).performClick();
        Cash_List banks = opened(daily, Cash_List.class);
        ListView list = banks.findViewById(R.id.listView);
        // The first page holds 20 rows; the other 3 wait behind the footer.
        waitFor(() -> rows(list).size() == 20);
        ListAdapter all = list.getAdapter();
        View footer = null;
        // Walks back from the last adapter position until getView returns the footer view, which
        // the wrapping adapter hands out for positions after the rows.
        for (int i = all.getCount() - 1; !(footer instanceof views.FooterView); i--) footer = all.getView(i, null, list);
        // Clicking the footer requests the next page.
        footer.performClick();
        // 20 + the remaining 3 = 23.
        waitFor(() -> rows(list).size() == 23);
        assertEquals(23, rows(list).size());
    }

    @Test
    public void dailyPurchasesOpenTheLinesBoughtFromASupplier() throws Exception {
        Daily_Report daily = opened(main(reports("admin", "123"), 2, "rb"), Daily_Report.class);
        ListView side = daily.findViewById(R.id.listView);
        // Row 4 of the side list: the day's purchases as a bar chart.
        side.performItemClick(null, 4, 4);
        waitFor(() -> daily.getSupportFragmentManager().findFragmentByTag(side.getAdapter().getItem(4).toString()) != null);
        BarGraphFragment chart = (BarGraphFragment) daily.getSupportFragmentManager().findFragmentByTag(side.getAdapter().getItem(4).toString());
        // One raw row for today's single purchase.
        waitFor(() -> chart.getRawData() != null && chart.getRawData().size() == 1);
        // The action button opens Purchase_Daily from the chart.
        daily.findViewById(R.id.action_view).performClick();
        Purchase_Daily suppliers = opened(daily, Purchase_Daily.class);
        ListView list = suppliers.findViewById(R.id.listView);
        // One supplier row.
        waitFor(() -> rows(list).size() == 1);
        ((TableAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).onRowClick(0);
        // Today's purchase JH-0001 from the supplier of the row: its two goods lines.
        List_Item_Detail lines = opened(suppliers, List_Item_Detail.class);
        ListView detail = lines.findViewById(R.id.listView);
        waitFor(() -> rows(detail).size() == 2);
        assertEquals(List.of("JH-0001", "JH-0001"), column(rows(detail), "单据编号"));
    }

    /**
     * Taps the tile and returns the main activity for opened() to read the started intent from;
     * this method shares its name with the field it returns.
     */
    private Activity main(HomeFragment tab, int category, String key) {
        tapTile(tab, category, key);
        return main;
    }

    @Test
    public void rankingsOrderGoodsAndStaffByTodaysSales() throws Exception {
        // Tile "ph" opens Ranking, whose pager hosts the ranking tabs.
        Ranking ranking = opened(main(reports("admin", "123"), 2, "ph"), Ranking.class);
        // The pager's adapter is set only after the screen's setup, so the fragments are read
        // after it appears.
        waitFor(() -> ranking.viewPager.getAdapter() != null);
        // Fragment 0 in the manager is the goods tab, the first page added.
        Fragment goods = ranking.getSupportFragmentManager().getFragments().get(0);
        // The image button of the "金额最大" row opens RankingMore with the full list.
        todayRow(goods, "金额最大").findViewById(R.id.imageButton).performClick();
        RankingMore more = opened(ranking, RankingMore.class);
        ListView list = more.findViewById(R.id.listView);
        waitFor(() -> rows(list).size() == 4);
        // Same goods in the same order as the daily bar chart.
        assertEquals(List.of("矿泉水", "红烧牛肉面", "可乐", "夹心饼干"), column(rows(list), "商品名称"));
        // The top row's amount, swiped into view beside the fixed rank column, shows on screen.
        View top = list.getChildAt(list.getHeaderViewsCount());
        TextView amount = top.findViewById(R.id.textview);
        // Scrolling the row's horizontal view to the amount's left edge brings the amount into its
        // window.
        top.findViewById(R.id.horizontalScrollView).scrollTo(amount.getLeft(), 0);
        Rect shown = new Rect();
        // getGlobalVisibleRect is true when some part is visible; a positive width rules out a
        // zero-width clip.
        assertTrue(amount.getGlobalVisibleRect(shown) && shown.width() > 0);
        assertEquals("91.20", amount.getText().toString());

        // Page 2 is the staff tab; the pager creates its fragment only when it comes near, hence
        // the wait for a third fragment.
        ranking.viewPager.setCurrentItem(2);
        waitFor(() -> ranking.getSupportFragmentManager().getFragments().size() == 3);
        // Index 2 relies on the fragments being added in page order.
        Fragment staff = ranking.getSupportFragmentManager().getFragments().get(2);
        // The "成单最多" row's button opens the staff ranking.
        todayRow(staff, "成单最多").findViewById(R.id.imageButton).performClick();
        RankingMore staffMore = opened(ranking, RankingMore.class);
        ListView staffList = staffMore.findViewById(R.id.listView);
        waitFor(() -> rows(staffList).size() == 2);
        // Today's sales bills: 李销售 158.40 (XS-0001, XS-0003), 张经理 138.40 (XS-0002).
        assertEquals(List.of("李销售", "张经理"), column(rows(staffList), "职员名称"));
    }

    @Test
    public void warningBadgesCountTheirListsRows() throws Exception {
        HomeFragment tab = reports("admin", "123");
        // Three goods under their lower stock limit, matching the list below.
        assertEquals("3", badge(tab, "下限报警"));
        // Two overdue receivables, matching the second list.
        assertEquals("2", badge(tab, "超期应收款"));

        // Warning tiles are category 3 and keyed by their titles.
        tapTile(tab, 3, "下限报警");
        Stock_down low = opened(main, Stock_down.class);
        ListView lows = low.findViewById(R.id.containlist);
        // containlist holds the warning rows; three rows match the badge.
        waitFor(() -> rows(lows).size() == 3);
        assertEquals(List.of("夹心饼干", "香皂", "可乐"), column(rows(lows), "商品名称"));

        tapTile(tab, 3, "超期应收款");
        OutTimeRec overdue = opened(main, OutTimeRec.class);
        ListView late = overdue.findViewById(R.id.containlist);
        // Two overdue sales bills, matching the badge of 2.
        waitFor(() -> rows(late).size() == 2);
        assertEquals(List.of("XS-0006", "XS-0008"), column(rows(late), "单据编号"));
    }

    @Test
    public void reportCentreDrawsTheProfitLineAndSearchesTheLedger() throws Exception {
        // Tile "bb" opens Report, the report centre.
        Report centre = opened(main(reports("admin", "123"), 2, "bb"), Report.class);
        // 利润变动分析 (first row): this year's profit by month, drawn as a line.
        waitFor(() -> centre.getSupportFragmentManager().findFragmentById(R.id.frame) != null);
        // The frame starts with the fragment of the first side row.
        Fragment line = centre.getSupportFragmentManager().findFragmentById(R.id.frame);
        assertTrue(line instanceof LineGraphFragment);
        // The chart may sit deep in the fragment's views, so graph() searches the whole tree.
        waitFor(() -> graph(line.requireView()) != null);
        assertTrue(graph(line.requireView()) instanceof GraphicalView);

        // 应收总账 (last row): receivables per customer, then searched by name.
        ListView side = centre.findViewById(R.id.listView);
        // Row 3 is the last side row; picking it swaps a LedgerFragment into the frame.
        side.performItemClick(null, 3, 3);
        waitFor(() -> centre.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof LedgerFragment);
        ListView ledger = centre.getSupportFragmentManager().findFragmentById(R.id.frame).requireView().findViewById(R.id.listView);
        // Four customers with receivables before the search.
        waitFor(() -> rows(ledger).size() == 4);
        // The action button opens the query dialog, taken below as the latest shown dialog.
        centre.onActionViewClick();
        AlertDialog query = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) query.findViewById(R.id.accountno)).setText("华联");
        // The positive button runs the search with the entered name.
        query.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // One customer matches; its closing receivable is 368.40 − 9.60 − 200 = 158.80, which the
        // ledger shows without the trailing zero.
        waitFor(() -> rows(ledger).size() == 1);
        // 34.40 + 211.20 + 122.80 owed on sales, less the return 9.60 and the receipt 200.
        assertEquals("158.8", rows(ledger).get(0).get("期末应收"));

        // Picking the shown report again keeps it on screen with its rows.
        Fragment shown = centre.getSupportFragmentManager().findFragmentById(R.id.frame);
        // The same row is picked again.
        side.performItemClick(null, 3, 3);
        // Idles so any fragment transaction the click queued runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown.isAdded());
        // The same instance stays in the frame, and the filtered row with it.
        assertEquals(shown, centre.getSupportFragmentManager().findFragmentById(R.id.frame));
        assertEquals(1, rows(ledger).size());
    }

    /** The first chart view under root, or null. */
    private static View graph(View root) {
        // Depth-first, so the first chart in child order is returned; a view that is neither a
        // chart nor a group ends its branch.
        if (root instanceof GraphicalView) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = graph(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void salesDetailListsTheLinesOfTheDatesAndSaysWhenThereAreNone() throws Exception {
        HomeFragment tab = reports("admin", "123");
        // The form starts at the server date: today's lines.
        tapTile(tab, 2, "xs");
        // The "xs" tile opens BaseFragmentActivity with a search form in fragment_container.
        BaseFragmentActivity today = opened(main, BaseFragmentActivity.class);
        // Search on the form's initial dates replaces the form with the results fragment.
        today.getSupportFragmentManager().findFragmentById(R.id.fragment_container).requireView().findViewById(R.id.search).performClick();
        waitFor(() -> today.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SalesStatisticFragment);
        SalesStatisticFragment lines = (SalesStatisticFragment) today.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Six lines: two each for XS-0001 and XS-0002, one each for XS-0003 and XT-0001.
        waitFor(() -> lines.getAdapter().getCount() == 6);
        assertEquals(List.of("XS-0001", "XS-0001", "XS-0002", "XS-0002", "XS-0003", "XT-0001"),
                column(lines.getAdapter().getItems(), "单据编号"));

        // A month without bills: the app's empty message.
        tapTile(tab, 2, "xs");
        // A second form, started from the main screen again, for a range without bills.
        BaseFragmentActivity empty = opened(main, BaseFragmentActivity.class);
        View form = empty.getSupportFragmentManager().findFragmentById(R.id.fragment_container).requireView();
        ((TextView) form.findViewById(R.id.starttime)).setText("2000-01-01");
        ((TextView) form.findViewById(R.id.endtime)).setText("2000-01-31");
        form.findViewById(R.id.search).performClick();
        // With no lines found the app shows this toast and no list.
        waitFor(() -> "没有找到符合条件的条目数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("没有找到符合条件的条目数据", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the branch list of the form's field key, taps the given rows (several are confirmed
     * with the action button) and hands the choice back to the form.
     */
    private void pickBranches(BaseFragmentActivity screen, BillReportSearchFragment form, String key, int... picked) throws Exception {
        // Every item with the key gets the click; handleClick starts BranchGroupChoice from the
        // screen.
        for (BillShownItem item : form.getShowItems()) {
            if (key.equals(item.getKey())) form.handleClick(form.requireView(), item);
        }
        // The intent is kept because the result must be delivered against that same intent.
        Intent pick = nextStarted(screen);
        BranchGroupChoice branches = Robolectric.buildActivity(BranchGroupChoice.class, pick).setup().get();
        ListView list = branches.findViewById(R.id.containlist);
        // Two branches are listed.
        waitFor(() -> rows(list).size() == 2);
        // Rows are tapped in the order given.
        for (int row : picked) branches.onItemClick(row);
        if (picked.length > 1) branches.onActionViewClick();
        // Delivers the chooser's result code and data to screen as the answer to pick, as
        // returning from that activity would.
        shadowOf(screen).receiveResult(pick, shadowOf(branches).getResultCode(), shadowOf(branches).getResultIntent());
    }

    @Test
    public void branchStockShowsEachGoodsPerChosenBranch() throws Exception {
        // The "boss" user opens tile "jgkcfb" of category 2.
        tapTile(reports("boss", "321"), 2, "jgkcfb");
        BaseFragmentActivity screen = opened(main, BaseFragmentActivity.class);
        BillReportSearchFragment form = (BillReportSearchFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Both branches, 0 and 1, so the action button confirms the choice.
        pickBranches(screen, form, "branchid", 0, 1);
        form.requireView().findViewById(R.id.search).performClick();
        waitFor(() -> screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof GoodsStatisticsFragment);
        GoodsStatisticsFragment stock = (GoodsStatisticsFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Five goods, one row each.
        waitFor(() -> stock.getAdapter().getCount() == 5);
        // Row 0 is 矿泉水; its total column is the sum of the branch columns, 528 + 120 = 648.
        Map<String, String> water = stock.getAdapter().getItems().get(0);
        assertEquals("矿泉水", water.get("商品名称"));
        // 480 + 48 at headquarters, 120 at the west branch.
        assertEquals(List.of("648", "528", "120"),
                List.of(water.get("合计数量"), water.get("星河商贸总部（数量）"), water.get("星河商贸城西分店（数量）")));
        // Back on the form, the list's columns are kept as shown: all ten.
        screen.onBackPressed();
        // Back returns to the form and removes the results fragment; the column setting is read
        // once it is gone.
        waitFor(() -> !stock.isAdded());
        // 1023 = 2^10 − 1, ten set bits, one for each kept column, stored as a user value.
        assertEquals(1023L, (long) utils.PreferenceHelper.getUserValue(app, "GoodsStatisticsFragmentconfig", 0L));
    }

    @Test
    public void requisitionExecutionTotalsEachLineOnce() throws Exception {
        // Tile "jgyhqrdzxqk" of category 2, with the start date moved back seven days.
        tapTile(reports("boss", "321"), 2, "jgyhqrdzxqk");
        BaseFragmentActivity screen = opened(main, BaseFragmentActivity.class);
        BillReportSearchFragment form = (BillReportSearchFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ((TextView) form.requireView().findViewById(R.id.starttime)).setText(java.time.LocalDate.now().minusDays(7).toString());
        // A single branch, so the one tap ends the choice without the action button.
        pickBranches(screen, form, "organizeid_fh", 0);
        form.requireView().findViewById(R.id.search).performClick();
        waitFor(() -> screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof fragments.BillStatisticFragment2);
        fragments.BillStatisticFragment2 lines = (fragments.BillStatisticFragment2) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The two lines of requisition YH-0001.
        waitFor(() -> lines.getAdapter().getCount() == 2);
        // The requisition YH-0001 asks for 132.00 + 129.60: the 合计 row's 要货金额, counted once.
        List<String> shown = BillQueryTest.texts(lines.requireView());
        // 523.20 is twice 261.60, the figure a sum row counting each line twice would show; the
        // shown texts form the failure message.
        assertTrue(shown.toString(), shown.contains("261.60") && !shown.contains("523.20"));
    }

    @Test
    public void aReportTileWithoutItsRightIsRefused() throws Exception {
        // The "sales" user lacks the right to the "bb" tile.
        HomeFragment tab = reports("sales", "456");
        // Clears earlier toasts so only the tap's toast is read.
        ShadowToast.reset();
        tapTile(tab, 2, "bb");
        // The refusal toast is the author_forbidden string.
        assertEquals(main.getString(R.string.author_forbidden), ShadowToast.getTextOfLatestToast());
    }

    private static String badge(HomeFragment tab, String warning) throws Exception {
        androidx.recyclerview.widget.RecyclerView grid = MainScreenTest.grid(tab);
        int at = tab.getItems().indexOf(new ShowItemKeys(3, warning));
        String[] count = new String[1];
        waitFor(() -> {
            // Scrolling on each poll lets the grid bind the tile's holder, which is null while off
            // screen or not yet laid out.
            grid.scrollToPosition(at);
            if (grid.findViewHolderForAdapterPosition(at) == null) return false;
            TextView number = grid.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.number);
            // A hidden number counts as empty.
            count[0] = number.getVisibility() == View.VISIBLE ? number.getText().toString() : "";
            // Polling goes on while the badge is empty or "0", since counts arrive after their
            // requests; after the last try the value last read is returned.
            return !count[0].isEmpty() && !"0".equals(count[0]);
        });
        return count[0];
    }
}
