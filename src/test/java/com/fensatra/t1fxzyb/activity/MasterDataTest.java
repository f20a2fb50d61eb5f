/*
 * Exercises the master-data screens reached from report tiles, end to end. openTile logs in as
 * admin, switches to the reports page and taps a tile, and open builds whatever activity a screen
 * started, from its intent. Separately built activities do not exchange results, so returnTo hands
 * a finished screen's result back to the screen that started it. Lists are read by binding adapter
 * views directly through rows, row and text, whose "|" separators let a test match whole field
 * texts. Tests add, edit, search, filter and scan records, then re-read the lists, waiting with
 * await because the server's answers come later.
 */
package com.fensatra.t1fxzyb.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fensatra.light.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import adapters.FragmentListPagerAdapter;
import entry.ShowItemKeys;
import fragments.HomeFragment;
import fragments.ScanSheetFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.renlalix.scanner.ResourceIds;
import com.renlalix.scanner.ScannerView;

import views.HeaderView;
import views.MyViewPager;

/**
 * The master-data screens behind the report tiles: partners (kh), goods with pictures (sp),
 * real-time stock (kc) and member cards (vip), with the birthday warning.
 */
@RunWith(RobolectricTestRunner.class)
public class MasterDataTest extends ScreenTest {

    /** Logs in as admin and taps a tile of the report page; returns the screen it starts. */
    private Activity openTile(int category, String key) throws Exception {
        // Each call logs in again and builds a new main screen, so one test may open several tiles
        // one after another.
        Session.login(app, address(), "admin", "123");
        NewMainActivity main = Session.openMain().get();
        main.onNavigationItemSelected(((BottomNavigationView) main.findViewById(R.id.bottom_navigation_bar)).getMenu().getItem(2));
        MyViewPager pager = main.findViewById(R.id.view_pager);
        // Page 2 of the pager is the reports HomeFragment, the same one the bottom menu item 2
        // selects.
        HomeFragment reports = (HomeFragment) ((FragmentListPagerAdapter) pager.getAdapter()).getFragments().get(2);
        RecyclerView grid = reports.requireView().findViewById(R.id.recyclerView);
        int position = reports.getItems().indexOf(new ShowItemKeys(category, key));
        grid.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        return open(main);
    }

    /** Builds the next screen that from started, as the system would. */
    static Activity open(Activity from) throws Exception {
        // The one-slot array carries the polled intent out of the lambda.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        // The class is looked up by the component's name, and asSubclass makes sure it is an
        // Activity. setup then takes it through create, start and resume with the intent as its
        // own.
        return Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName())
                .asSubclass(Activity.class), next[0]).setup().get();
    }

    /** Hands the result that screen finished with back to from. */
    static void returnTo(Activity from, Activity screen) {
        // The screen's own intent serves as the request intent, which Robolectric matches against
        // the activities from started for a result. Idling runs any UI work the result triggers.
        shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the condition, which must come. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // The extra assert makes the test fail right here if waitFor returns while the condition
        // is still false.
        waitFor(condition);
        assertTrue(condition.getAsBoolean());
    }

    static int rows(ListView list) {
        // The adapter count includes the pull-to-refresh header and any footers. For example, a
        // count of 8 with one header and one footer gives 6 data rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The texts of data row i, as the list's adapter binds it. */
    static String row(ListView list, int i) {
        // Binding with a null convertView builds a fresh row, so the text does not depend on which
        // rows are on screen. Data row i sits after the header views.
        return text(list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list));
    }

    private static void tapRow(ListView list, int i) {
        int position = list.getHeaderViewsCount() + i;
        // performItemClick gets the bound row, its adapter position and its id, as a real tap
        // would supply.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /** Waits until the screen's list holds one row showing shown, taps it and opens its screen. */
    private static Activity openOnlyRow(Activity screen, String shown) throws Exception {
        ListView list = screen.findViewById(R.id.containlist);
        await(() -> rows(list) == 1);
        assertTrue(row(list, 0), row(list, 0).contains(shown));
        tapRow(list, 0);
        return open(screen);
    }

    private static String text(View view) {
        // Each TextView adds its text followed by "|", and groups are walked depth first in child
        // order. A row therefore reads like "name|balance|", and a pattern ending in "|" matches a
        // whole field.
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder all = new StringBuilder();
        // Views that are neither TextViews nor groups add nothing.
        if (view instanceof ViewGroup group) for (int i = 0; i < group.getChildCount(); i++) all.append(text(group.getChildAt(i)));
        return all.toString();
    }

    private static void search(Activity list, String text) {
        ((TextView) list.findViewById(R.id.search_text)).setText(text);
        list.findViewById(R.id.search_button).performClick();
    }

    private static void save(Activity screen) {
        // The toast is reset first, so toast assertions after a save see only what that save
        // produced.
        ShadowToast.reset();
        screen.findViewById(R.id.action_view).performClick();
    }

    /** Ticks the radio of row i of a category tree (CustTypeChoose) and confirms it. */
    private static void chooseCategory(Activity from, int i) throws Exception {
        // The category tree is the screen the previous click started, and its list fills only once
        // the categories arrive.
        Activity tree = open(from);
        ListView list = tree.findViewById(R.id.listView);
        await(() -> rows(list) > i);
        // The radio is clicked on a freshly bound row view. The action view then confirms and
        // finishes the tree, and its result is handed back to from.
        list.getAdapter().getView(i, null, list).findViewById(R.id.ratio).performClick();
        tree.findViewById(R.id.action_view).performClick();
        returnTo(from, tree);
    }

    private static void chooseInDialog(int which) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item which of the latest AlertDialog is clicked as if tapped, and idling runs the work
        // the choice triggers.
        items.performItemClick(items.getAdapter().getView(which, null, items), which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void partnerIsFoundOpenedAddedAndEdited() throws Exception {
        Activity partners = openTile(ShowItemKeys.REPORT, "kh");
        ListView list = partners.findViewById(R.id.containlist);
        // All six partners are listed before the search narrows them.
        await(() -> rows(list) == 6);
        // The pull-to-refresh header takes no room until the list is pulled.
        assertEquals(0, list.getChildAt(0).getHeight());
        search(partners, "华联");
        Activity detail = openOnlyRow(partners, "华联超市|");
        await(() -> "名称:华联超市".contentEquals(((TextView) detail.findViewById(R.id.custname)).getText()));
        // The pattern accepts the balance with or without a thousands comma, as 1,200.00 or
        // 1200.00.
        assertTrue(((TextView) detail.findViewById(R.id.gainbalance)).getText().toString().matches("应收余额:1,?200\\.00"));

        // A new partner under 批发客户 gets the category's next code; a name is required.
        partners.findViewById(R.id.action_view).performClick();
        Activity add = open(partners);
        add.findViewById(R.id.category).performClick();
        chooseCategory(add, 0);
        // Choosing category row 0 fills the code field from the server. The wait ends when it
        // shows 01001.
        await(() -> "01001".contentEquals(((TextView) add.findViewById(R.id.custno)).getText()));
        save(add);
        assertEquals("名称不能为空！", ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(R.id.custname)).setText("晨光便利店");
        ((TextView) add.findViewById(R.id.contact)).setText("周店长");
        save(add);
        // isFinishing is polled, because the screen closes only after the server accepts the save.
        await(add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        search(partners, "晨光");

        // Edited from its detail: the detail and the list show the new name.
        Activity newDetail = openOnlyRow(partners, "晨光便利店|");
        newDetail.findViewById(R.id.action_view).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.edit).performClick();
        Activity edit = open(newDetail);
        assertEquals("周店长", ((TextView) edit.findViewById(R.id.contact)).getText().toString());
        ((TextView) edit.findViewById(R.id.custname)).setText("晨光便利店二店");
        save(edit);
        await(edit::isFinishing);
        assertEquals("编辑成功", ShadowToast.getTextOfLatestToast());
        // The edit's result goes to the detail, which reloads and shows the new name. Pressing
        // back finishes the detail, and its result reaches the partner list, which reloads.
        returnTo(newDetail, edit);
        await(() -> "名称:晨光便利店二店".contentEquals(((TextView) newDetail.findViewById(R.id.custname)).getText()));
        newDetail.onBackPressed();
        returnTo(partners, newDetail);
        await(() -> row(list, 0).contains("晨光便利店二店|"));
        // The earlier search still applies, so the renamed partner is the only row.
        assertEquals(1, rows(list));
    }

    @Test
    public void aPullOnThePartnerListReloadsItAndOpensNoRow() throws Exception {
        Activity partners = openTile(ShowItemKeys.REPORT, "kh");
        ListView list = partners.findViewById(R.id.containlist);
        await(() -> rows(list) == 6);
        // Child 0 of the list is the HeaderView that drives pull-to-refresh.
        HeaderView header = (HeaderView) list.getChildAt(0);
        // Down on the first row, then dragged well past the header's height and let go.
        float y = list.getChildAt(1).getTop() + 5;
        // Ten moves of 40 px drag 400 px, which the header comment calls well past the header's
        // height, so the release starts a refresh.
        drag(list, y, 10);
        assertEquals(HeaderView.STATE_REFRESHING, header.getState());
        // Idling for a second lets the delayed refresh request and the header's collapse run on
        // the paused main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The list's answer ends the refresh; no row was tapped.
        await(() -> header.getVisibleHeight() == 0);
        // No activity was started, so the pull was not taken as a tap on the row under the finger.
        assertEquals(null, nextStarted(partners));
        // A tap that doesn't pull still opens its row.
        drag(list, y, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(CustomerDetail.class.getName(), nextStarted(partners).getComponent().getClassName());
        assertEquals(6, rows(list));
    }

    /** A finger down at y on the list, moved down 40 px moves times, then lifted. */
    private static void drag(ListView list, float y, int moves) {
        // Events 0 to moves+1 share one down time and are 20 ms apart. Event 0 is DOWN, events 1
        // to moves are MOVE, and the last is UP. The y offset is 40 times min(i, moves), so the UP
        // lands where the last move ended. For moves 10 that makes 12 events, the last at y+400.
        // For moves 0, DOWN and UP both land at y.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= moves + 1; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > moves ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + 20L * i, action, 5, y + 40 * Math.min(i, moves), 0));
        }
    }

    @Test
    public void aNewPartnerWithoutCategoryIsRefused() throws Exception {
        Activity partners = openTile(ShowItemKeys.REPORT, "kh");
        partners.findViewById(R.id.action_view).performClick();
        Activity add = open(partners);
        ((TextView) add.findViewById(R.id.custname)).setText("晨光便利店");
        // Only a name is given, so the save is refused for the missing category before the screen
        // can finish.
        save(add);
        assertEquals("请先选择所属分类！", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    /** From the goods list's add action to a goods add screen whose units and code are loaded. */
    private static Activity openGoodsAdd(Activity goods) throws Exception {
        goods.findViewById(R.id.action_view).performClick();
        // The cast is needed for getUnitList, which the waits here read.
        GoodsAddActivity add = (GoodsAddActivity) open(goods);
        RecyclerView units = add.findViewById(R.id.recyclerView);
        // The add screen is ready only once two unit rows are shown, the unit list is loaded and a
        // code has been filled in, all of which arrive after it opens.
        await(() -> units.getAdapter().getItemCount() == 2 && !add.getUnitList().isEmpty()
                && ((TextView) add.findViewById(R.id.code)).length() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The base unit's first cell picks its unit of measure (call 128): 瓶.
        ViewGroup cells = units.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.scrolllayout);
        cells.getChildAt(0).performClick();
        chooseInDialog(0);
        return add;
    }

    @Test
    public void goodsAreAddedWithAPictureAndFound() throws Exception {
        Activity goods = openTile(ShowItemKeys.REPORT, "sp");
        ListView list = goods.findViewById(R.id.containlist);
        await(() -> rows(list) == 5);
        Activity add = openGoodsAdd(goods);
        add.findViewById(R.id.category).performClick();
        chooseCategory(add, 0);
        await(() -> "01001".contentEquals(((TextView) add.findViewById(R.id.code)).getText()));
        ((TextView) add.findViewById(R.id.name)).setText("新品绿茶");
        ((TextView) add.findViewById(R.id.barCode)).setText("6901234500001");

        // A picture from the gallery goes into the first slot.
        File picked = new File(app.getFilesDir(), "picked.jpg");
        // A 64×48 JPEG is written to app files to act as the gallery's chosen file.
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        GridView slots = add.findViewById(R.id.pic_gridview);
        // Tapping slot 0 opens a dialog, and entry 1 starts a picker activity. Its answer is
        // supplied directly as RESULT_OK with the file's Uri.
        slots.getAdapter().getView(0, null, slots).findViewById(R.id.pic).performClick();
        chooseInDialog(1);
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The form copies the picture to 1.jpg in the external cache, or in the internal cache
        // when there is none, and this path follows the same rule.
        File slot = new File(add.getExternalCacheDir() != null ? add.getExternalCacheDir() : add.getCacheDir(), "1.jpg");
        await(slot::exists);
        save(add);
        await(add::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        search(goods, "绿茶");
        Activity detail = openOnlyRow(goods, "新品绿茶|");
        await(() -> "新品绿茶".contentEquals(((TextView) detail.findViewById(R.id.name)).getText()));
        assertEquals("编码:01001", ((TextView) detail.findViewById(R.id.no)).getText().toString());
        // The detail's picture fragment gets its URLs as the "urlPaths" argument. Exactly one is
        // expected, and its bytes must equal the file the form uploaded.
        String[] pictures = ((FragmentActivity) detail).getSupportFragmentManager()
                .findFragmentById(R.id.imageLayout).requireArguments().getStringArray("urlPaths");
        assertEquals(1, pictures.length);
        try (InputStream in = new URL(pictures[0]).openStream()) {
            assertArrayEquals(Files.readAllBytes(slot.toPath()), in.readAllBytes());
        }

        // Edited from the detail, which reloads with the new name; the form fetches the picture into
        // its slot again (its earlier file gone), so the edit keeps it.
        assertTrue(slot.delete());
        detail.findViewById(R.id.action_view).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.mmslayout).performClick();
        GoodsAddActivity edit = (GoodsAddActivity) open(detail);
        await(() -> !edit.getUnitList().isEmpty() && slot.exists());
        assertEquals("01001", ((TextView) edit.findViewById(R.id.code)).getText().toString());
        ((TextView) edit.findViewById(R.id.name)).setText("新品绿茶（大）");
        save(edit);
        await(edit::isFinishing);
        returnTo(detail, edit);
        await(() -> "新品绿茶（大）".contentEquals(((TextView) detail.findViewById(R.id.name)).getText()));
        // The edited goods still has exactly one picture.
        assertEquals(1, ((FragmentActivity) detail).getSupportFragmentManager()
                .findFragmentById(R.id.imageLayout).requireArguments().getStringArray("urlPaths").length);
    }

    /** Opens the list's category drawer (as a finished swipe) and picks the entry named name. */
    private static void pickCategory(Activity screen, String name) throws Exception {
        ListView menu = screen.findViewById(R.id.menulist);
        ((androidx.drawerlayout.widget.DrawerLayout) screen.findViewById(R.id.drawerlayout)).openDrawer(menu, false);
        int[] at = {-1};
        // The category entries arrive later, so the search for one whose bound text contains name
        // is retried. at holds its index out of the lambda.
        await(() -> {
            for (int i = 0; i < menu.getAdapter().getCount() && at[0] < 0; i++) if (text(menu.getAdapter().getView(i, null, menu)).contains(name)) at[0] = i;
            return at[0] >= 0;
        });
        View entry = menu.getAdapter().getView(at[0], null, menu);
        View label = entry.findViewById(R.id.itemName);
        // A label with its own click listener handles the tap itself. Otherwise the tap is
        // delivered as a list item click.
        if (label.hasOnClickListeners()) label.performClick();
        else menu.performItemClick(entry, at[0], at[0]);
    }

    @Test
    public void memberCardsOfAPartnerPickedFromTheCustomerList() throws Exception {
        Activity search = openTile(ShowItemKeys.REPORT, "vip");
        // contactlayout opens the customer picker. Its first row is returned to the search form,
        // which fills business with that row's name.
        search.findViewById(R.id.contactlayout).performClick();
        Activity picker = open(search);
        ListView customers = picker.findViewById(R.id.containlist);
        await(() -> rows(customers) == 4);
        assertTrue(row(customers, 0), row(customers, 0).contains("华联超市|"));
        tapRow(customers, 0);
        returnTo(search, picker);
        assertEquals("华联超市", ((TextView) search.findViewById(R.id.business)).getText().toString());
        search.findViewById(R.id.search).performClick();
        // The search starts the card list, which is built and read right away.
        ListView cards = open(search).findViewById(R.id.containlist);
        await(() -> rows(cards) == 1);
        assertTrue(row(cards, 0), row(cards, 0).contains("卡号:VIP0001|"));
    }

    @Test
    public void partnersAndGoodsAreFilteredByCategory() throws Exception {
        Activity partners = openTile(ShowItemKeys.REPORT, "kh");
        ListView list = partners.findViewById(R.id.containlist);
        await(() -> rows(list) == 6);
        pickCategory(partners, "供应商");
        await(() -> rows(list) == 2);
        // (?s) lets .* run across line breaks in the joined row texts. The pattern also fixes the
        // order of the two rows.
        assertTrue(row(list, 0) + row(list, 1), (row(list, 0) + row(list, 1)).matches("(?s).*清泉饮品经销部.*华东食品批发公司.*"));

        Activity goods = openTile(ShowItemKeys.REPORT, "sp");
        ListView goodsList = goods.findViewById(R.id.containlist);
        await(() -> rows(goodsList) == 5);
        pickCategory(goods, "食品");
        await(() -> rows(goodsList) == 2);
        assertTrue(row(goodsList, 0) + row(goodsList, 1), (row(goodsList, 0) + row(goodsList, 1)).matches("(?s).*红烧牛肉面.*夹心饼干.*"));
    }

    @Test
    public void goodsAreFoundByScanningTheirBarcode() throws Exception {
        Activity goods = openTile(ShowItemKeys.REPORT, "sp");
        ListView list = goods.findViewById(R.id.containlist);
        await(() -> rows(list) == 5);
        // Tapping the title shows a popup, and its qrscan entry adds the scanner sheet tagged
        // "scanner".
        goods.findViewById(R.id.title).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.qrscan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ScanSheetFragment sheet = (ScanSheetFragment) ((FragmentActivity) goods).getSupportFragmentManager().findFragmentByTag("scanner");
        ScannerView scanner = sheet.requireView().findViewById(R.id.scannerView);
        // The camera sees the barcode of 可乐 once its preview surface is up.
        BitMatrix bars = new MultiFormatWriter().encode("6900000000035", BarcodeFormat.CODE_128, 400, 120);
        Bitmap frame = Bitmap.createBitmap(bars.getWidth(), bars.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < bars.getWidth(); x++) for (int y = 0; y < bars.getHeight(); y++) frame.setPixel(x, y, bars.get(x, y) ? Color.BLACK : Color.WHITE);
        // The bitmap is handed to the scanner's camera manager as the frame the preview sees.
        scanner.getCameraManager().setPreviewFrame(frame);
        // Emitting surfaceChanged with format 0 and 400×120 reports the preview surface as ready,
        // at the barcode's size.
        shadowOf((SurfaceView) scanner.findViewById(ResourceIds.preview_view)).getFakeSurfaceHolder().emitSurfaceChanged(0, 400, 120);
        // A successful scan searches the goods list, and the wait ends when only the scanned goods
        // remains.
        sheet.startScanning();
        await(() -> rows(list) == 1 && row(list, 0).contains("可乐|"));
    }

    @Test
    public void goodsWithoutANameOrWithATakenCodeAreRefused() throws Exception {
        Activity goods = openTile(ShowItemKeys.REPORT, "sp");
        Activity add = openGoodsAdd(goods);
        save(add);
        assertEquals("请输入商品名称", ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(R.id.name)).setText("矿泉水（大瓶）");
        ((EditText) add.findViewById(R.id.code)).setText("SP001");
        save(add);
        // The code check answers later, so the toast is waited for before it is compared.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("商品编码SP001已存在", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    /** Opens a tile's search form, fills in one field and searches; returns the result screen. */
    private Activity searchForm(String tile, int field, String value) throws Exception {
        Activity form = openTile(ShowItemKeys.REPORT, tile);
        ((TextView) form.findViewById(field)).setText(value);
        // The toast is reset, so a later toast assertion sees only what this search produces.
        ShadowToast.reset();
        form.findViewById(R.id.search).performClick();
        return open(form);
    }

    /** The real-time stock (kc) of 矿泉水, picked from the goods list, showing total; its stock per warehouse. */
    private ListView waterStock(String total) throws Exception {
        Activity search = openTile(ShowItemKeys.REPORT, "kc");
        // imageView opens the goods picker, where row 0 is the water that the search form then
        // shows.
        search.findViewById(R.id.imageView).performClick();
        Activity picker = open(search);
        ListView goods = picker.findViewById(R.id.containlist);
        await(() -> rows(goods) == 5);
        tapRow(goods, 0);
        returnTo(search, picker);
        assertEquals("矿泉水", ((TextView) search.findViewById(R.id.goodsname)).getText().toString());
        search.findViewById(R.id.search).performClick();
        // The search opens a result list with one row showing total in 瓶. That row opens a screen
        // whose listView holds the stock per warehouse.
        return openOnlyRow(open(search), "现存量:" + total + "瓶").findViewById(R.id.listView);
    }

    @Test
    public void stockOfOneGoodsIsShownPerWarehouse() throws Exception {
        // 480 + 48 + 120 = 648 in all.
        ListView rows = waterStock("648.00");
        await(() -> rows(rows) == 3);
        // The stand-in's stock rows of 矿泉水: 480 in 主仓库, 48 in 门店仓, 120 in 城西分店仓.
        assertTrue(row(rows, 0), row(rows, 0).matches(".*主仓库\\|+480\\.00\\|.*"));
        assertTrue(row(rows, 1), row(rows, 1).matches(".*门店仓\\|+48\\.00\\|.*"));
        assertTrue(row(rows, 2), row(rows, 2).matches(".*城西分店仓\\|+120\\.00\\|.*"));
    }

    @Test
    public void aPostedSaleLowersTheStockOfItsWarehouse() throws Exception {
        Session.login(app, address(), "admin", "123");
        // BillEntryTest's static helpers enter a sale from the 主仓库 warehouse with water and 可乐 and
        // save it, before the stock query is opened.
        BillActivity bill = BillEntryTest.tapTile(Session.openMain().get(), "ywxs");
        BillEntryTest.fillHeader(bill);
        BillEntryTest.field(bill, "出库仓库").performClick();
        BillEntryTest.pick(bill, EDchoiceActivility.class, "主仓库");
        BillEntryTest.typeQuantities(bill);
        bill.getFragment(1).requireView().findViewById(R.id.multadd).performClick();
        BillEntryTest.pick(bill, GoodsSelectListActivity.class, "矿泉水", "可乐");
        BillEntryTest.typeQuantities(bill, "10", "5");
        BillEntryTest.save(bill, 1);
        // 5 bottles of water sold from 主仓库: 480 there, 648 in all, before.
        ListView rows = waterStock("643.00");
        await(() -> rows(rows) == 3);
        assertTrue(row(rows, 0), row(rows, 0).matches(".*主仓库\\|+475\\.00\\|.*"));
    }

    @Test
    public void memberCardIsLookedUpByNumberAndBirthdaysAreListed() throws Exception {
        Activity card = openOnlyRow(searchForm("vip", R.id.cardno, "VIP0001"), "卡号:VIP0001|");
        // The card's fields fill in after its details load, so the wait is on the balance text.
        await(() -> ((TextView) card.findViewById(R.id.cardmoney)).length() > 0);
        assertEquals("储值余额:860.50", ((TextView) card.findViewById(R.id.cardmoney)).getText().toString());
        assertEquals("有效积分:1280", ((TextView) card.findViewById(R.id.point)).getText().toString());

        // An unknown number finds no card.
        ListView none = searchForm("vip", R.id.cardno, "VIP9999").findViewById(R.id.containlist);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("没有找到符合的内容", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(none));

        // The birthday warning lists the two members due this week.
        Activity birthdays = openTile(ShowItemKeys.WARNING, "过生日会员查询");
        ListView due = birthdays.findViewById(R.id.containlist);
        await(() -> rows(due) == 2);
        assertTrue(row(due, 0), row(due, 0).contains("会员名称:赵敏"));
        assertTrue(row(due, 1), row(due, 1).contains("会员名称:钱程"));
        // Tapping the second row opens that member's screen, showing the same member name.
        tapRow(due, 1);
        Activity member = open(birthdays);
        assertEquals("会员名称:钱程", ((TextView) member.findViewById(R.id.membername)).getText().toString());
    }
}
