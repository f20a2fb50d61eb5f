/*
 * Tests NewMainActivity after Session.login, which returns a map of rights per module key and sets
 * up the session that Session.openMain then opens. Each test reads the view pager's fragment list,
 * the home grid's items and the toasts shown for refused actions. A second login replaces the
 * session, and the main screen is built again so its tabs and tiles follow the new rights. The
 * static helpers pages, grid and tap read pages and grids and click grid cells after scrolling
 * them into view.
 */
package com.fensatra.t1fxzyb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.fensatra.light.R;

import adapters.FragmentListPagerAdapter;
import entry.ShowItemKeys;
import fragments.BillFragment;
import fragments.BillSearchFragment2;
import fragments.BillSearchFragment4;
import fragments.HomeFragment;
import fragments.ReportFormFragment;
import fragments.SettingsFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import views.MyViewPager;

/** The main screen that a finished login opens, its home grid and what the tiles open. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends ScreenTest {

    /**
     * The list comes from the pager's adapter, so its order is the tab order: home, bills,
     * reports, then settings when the user holds that right.
     */
    static List<Fragment> pages(NewMainActivity main) {
        MyViewPager pager = main.findViewById(R.id.view_pager);
        return ((FragmentListPagerAdapter) pager.getAdapter()).getFragments();
    }

    /**
     * Section titles are left out, so the result holds only module keys in grid order.
     */
    private static List<String> tiles(HomeFragment home) {
        List<String> keys = new ArrayList<>();
        for (ShowItemKeys item : home.getItems()) if (!item.isTitle()) keys.add(item.getModelKey());
        return keys;
    }

    /** Taps the grid cell at position, after scrolling it into view. */
    static void tap(RecyclerView grid, int position) {
        // A RecyclerView only binds holders for laid-out positions. Scrolling and then idling the
        // main looper lets the layout run, so findViewHolderForAdapterPosition finds the cell
        // instead of returning null.
        grid.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static RecyclerView grid(Fragment page) {
        return page.requireView().findViewById(R.id.recyclerView);
    }

    @Test
    public void tabsShowAndSettingsNeedsTheRight() throws Exception {
        // The returned map is used below to check that every tile shown is one the user may open.
        Map<String, Boolean> rights = Session.login(app, address(), "admin", "123");
        NewMainActivity main = Session.openMain().get();
        List<Fragment> pages = pages(main);
        assertEquals(4, pages.size());
        assertTrue(pages.get(0) instanceof HomeFragment && pages.get(1) instanceof BillFragment);
        assertTrue(pages.get(2) instanceof ReportFormFragment && pages.get(3) instanceof SettingsFragment);
        HomeFragment home = (HomeFragment) pages.get(0);
        // New bills and queries start with the default modules, all of which admin may open.
        List<String> defaults = List.of(app.getResources().getStringArray(R.array.default_order));
        // The tile keys hold the default order twice, once for new bills and once for queries. The
        // head and the tail are each compared with it.
        assertEquals(defaults, tiles(home).subList(0, defaults.size()));
        assertEquals(defaults, tiles(home).subList(defaults.size(), tiles(home).size()));
        // The key is passed as the message, so a failure names the module. A key missing from the
        // map would throw on unboxing.
        for (String key : tiles(home)) assertTrue(key, rights.get(key));
        // The grid reads top-down: the first section title heads the page, above its first tile.
        RecyclerView grid = grid(home);
        // The looper is idled so the grid is laid out before any item tops are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getItems().get(0).isTitle());
        View title = grid.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(title.getTop() <= 0);
        assertTrue(title.getTop() < grid.findViewHolderForAdapterPosition(1).itemView.getTop());

        // The sales user lacks the settings right ("sz"). The screen is opened again, so its tabs
        // drop the settings page and only three pages remain.
        Map<String, Boolean> sales = Session.login(app, address(), "sales", "456");
        assertFalse(sales.get("sz"));
        main = Session.openMain().get();
        pages = pages(main);
        assertEquals(3, pages.size());
        for (Fragment page : pages) assertFalse(page instanceof SettingsFragment);
        BottomNavigationView nav = main.findViewById(R.id.bottom_navigation_bar);
        // Selecting the settings menu item returns false, so the selection is refused and the
        // forbidden toast is shown instead.
        assertFalse(main.onNavigationItemSelected(nav.getMenu().findItem(R.id.menu_set)));
        assertEquals(main.getString(R.string.author_forbidden), ShadowToast.getTextOfLatestToast());
        // The same tiles, but a module without the right (purchase orders) is refused.
        home = (HomeFragment) pages.get(0);
        assertEquals(defaults, tiles(home).subList(0, defaults.size()));
        // The toast is reset so the assertion below sees the toast caused by the tap.
        ShadowToast.reset();
        // indexOf finds the cell through ShowItemKeys.equals with a newly made key of category 0
        // and key "ddjh".
        tap(grid(home), home.getItems().indexOf(new ShowItemKeys(0, "ddjh")));
        assertEquals(main.getString(R.string.author_forbidden), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeGridIsChosenInAddModelAndKept() throws Exception {
        Session.login(app, address(), "admin", "123");
        ActivityController<NewMainActivity> controller = Session.openMain();
        NewMainActivity main = controller.get();
        // The action view opens a popup whose add_common_modules entry starts AddModelActivity.
        // The intent is kept, both to build the picker and to route its result back.
        main.findViewById(R.id.action_view).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.add_common_modules).performClick();
        Intent pick = nextStarted(main);
        assertEquals(AddModelActivity.class.getName(), pick.getComponent().getClassName());

        AddModelActivity picker = Robolectric.buildActivity(AddModelActivity.class, pick).setup().get();
        RecyclerView list = picker.findViewById(R.id.list);
        int kc = -1;
        // Rows are bound one at a time by scrolling, until the row titled with the stock query is
        // found. If none matches, kc stays -1 and tap fails.
        for (int i = 0; i < list.getAdapter().getItemCount() && kc < 0; i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            TextView title = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv);
            if (title != null && "实时库存查询".contentEquals(title.getText())) kc = i;
        }
        tap(list, kc);
        picker.findViewById(R.id.action_view).performClick();
        assertTrue(picker.isFinishing());
        // Separately built Robolectric activities do not pass results to each other, so the
        // picker's result code and intent are delivered to main by hand, against the original
        // request intent.
        shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        HomeFragment home = (HomeFragment) pages(main).get(0);
        assertEquals("kc", tiles(home).get(tiles(home).size() - 1));

        // Saved when the screen closes, and shown at the next start.
        controller.pause().stop().destroy();
        main = Session.openMain().get();
        home = (HomeFragment) pages(main).get(0);
        assertEquals("kc", tiles(home).get(tiles(home).size() - 1));
    }

    @Test
    public void homeTileAndReportEntryOpenTheirScreens() throws Exception {
        Session.login(app, address(), "admin", "123");
        NewMainActivity main = Session.openMain().get();
        List<Fragment> pages = pages(main);
        // 业务查询 › 销售单: the bill query form.
        HomeFragment home = (HomeFragment) pages.get(0);
        // Category 1 with key "ywxs" is the sales bill tile under queries. It must open the bill
        // search form titled as asserted.
        tap(grid(home), home.getItems().indexOf(new ShowItemKeys(1, "ywxs")));
        assertOpens(main, BillSearchFragment4.class, "销售单查询");
        // 报表 › 销售明细查询: the sales detail form.
        main.onNavigationItemSelected(((BottomNavigationView) main.findViewById(R.id.bottom_navigation_bar)).getMenu().getItem(2));
        HomeFragment reports = (HomeFragment) pages.get(2);
        // Shown, the tab loads the warning counts (call 0): one goods lies above its stock limit.
        RecyclerView grid = grid(reports);
        // The warning cell is scrolled into view before waiting, because only a bound holder has a
        // number view to read. The count "1" arrives after the tab loads it.
        int above = reports.getItems().indexOf(new ShowItemKeys(3, "上限报警"));
        grid.scrollToPosition(above);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> "1".contentEquals(((TextView) grid.findViewHolderForAdapterPosition(above).itemView.findViewById(R.id.number)).getText()));
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(above).itemView.findViewById(R.id.number).getVisibility());
        tap(grid(reports), reports.getItems().indexOf(new ShowItemKeys(2, "xs")));
        assertOpens(main, BillSearchFragment2.class, "销售明细查询");
    }

    /**
     * Every entry checked here starts BaseFragmentActivity. The activity is built from the started
     * intent, then the fragment in fragment_container and the title text are compared with the
     * expected ones.
     */
    private void assertOpens(NewMainActivity main, Class<?> fragment, String title) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(main)) != null);
        assertEquals(BaseFragmentActivity.class.getName(), next[0].getComponent().getClassName());
        BaseFragmentActivity screen = Robolectric.buildActivity(BaseFragmentActivity.class, next[0]).setup().get();
        assertTrue(fragment.isInstance(screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container)));
        assertEquals(title, ((TextView) screen.findViewById(R.id.title)).getText().toString());
    }
}
