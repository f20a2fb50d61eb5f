/*
 * Base screen for report-style lists. Subclasses set the protected flags and texts; onPostCreate
 * then wires the XListView and the row of period tabs and calls loadData. Each inherited load
 * callback (data, columns, error, key name) stops the list's refresh and load-more spinners.
 * Switching tabs updates selectedIndex and resets the wrapped table adapter's footer, and the help
 * action shows helpText in a dialog.
 */
package com.fensatra.t1fxzyb.activity;

import adapters.TableAdapter;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.fensatra.light.R;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import utils.DialogUtils;

import views.XListView;

public abstract class BaseListActivity extends BaseActivity {

    protected String helpText = "";
    /**
     * Bound in onPostCreate, so it is null before then; the callbacks check for that.
     */
    protected XListView listView;
    /**
     * Read in onPostCreate and again on every showLoading, so a subclass must set it before
     * onPostCreate runs.
     */
    protected boolean pullLoadEnabled;
    protected boolean showSelectLayout = true;
    protected int selectedIndex = 0;
    protected String hintText = "";
    /**
     * View id of the highlighted tab, set to R.id.today once the tabs are wired; the first switch
     * clears that view's background, so the layout must contain it.
     */
    private int selectedId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleClickable = false;
        actionVisible = true;
        filterVisible = true;
        actionIconRes = R.drawable.helpicon;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Each D-pad step scrolls by one row: up targets the first visible position minus one (4
        // goes to 3) and is skipped at the top; down targets the last visible position plus one.
        // The key is still passed to super.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {

            // 焦点上移
            if (listView != null && listView.getFirstVisiblePosition() > 0)
                listView.smoothScrollToPosition(listView.getFirstVisiblePosition() - 1);

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {

            // 焦点下移
            if (listView != null
                    && listView.getLastVisiblePosition() < listView.getCount())
                listView.smoothScrollToPosition(listView.getLastVisiblePosition() + 1);
        }

        return super.onKeyUp(keyCode, event);
    }


    @Override
    protected void initLayout() {
        setContentView(R.layout.basic_statistic);
    }

    @Override
    protected void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setToolbar(toolbar);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        listView = (XListView) findViewById(R.id.listView);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(pullLoadEnabled);
        // Only load-more is forwarded, to the overridable onLoadMore; pull-to-refresh is off and
        // its callback does nothing.
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                BaseListActivity.this.onLoadMore();
            }
        });

        LinearLayout selectLayout = (LinearLayout) findViewById(R.id.select_layout);
        if (!showSelectLayout)
            selectLayout.setVisibility(View.GONE);
        else {
            selectedId = R.id.today;
            for (int i = 0; i < selectLayout.getChildCount(); i++) {
                final int index = i;
                selectLayout.getChildAt(i).setOnClickListener(view -> {
                    // The tapped tab is always painted; the old tab is cleared and the adapter
                    // reset only when the id changes, so tapping the selected tab again does
                    // nothing more.
                    view.setBackgroundColor(0xfff3f3f3);
                    if (view.getId() != selectedId) {
                        findViewById(selectedId).setBackgroundColor(0);
                        selectedId = view.getId();
                        selectedIndex = index;
                        resetAdapterState();
                    }
                });
            }
        }
        // Runs after the list and tabs are ready, so loadData can use listView and selectedIndex.
        loadData();
    }

    @Override
    public void setColumns(String[] columns) {
        super.setColumns(columns);
        if (listView != null) {
            listView.stopRefresh();
            listView.stopLoadMore();
        }
    }

    protected void resetAdapterState() {

        // 标题切换时时标题栏当页数据复位
        if (listView != null && listView.getAdapter() instanceof HeaderViewListAdapter) {
            // The XListView wraps the real adapter in a HeaderViewListAdapter, whose private
            // mAdapter field is read by reflection to reach a TableAdapter. Any reflection
            // failure, such as a missing field, is caught and only printed, leaving the footer
            // unchanged.
            HeaderViewListAdapter adapter = (HeaderViewListAdapter) listView.getAdapter();
            try {
                Class<?> clazz = adapter.getClass();
                Field mAdapterField = clazz.getDeclaredField("mAdapter");
                mAdapterField.setAccessible(true);
                Object wrappedAdapter = mAdapterField.get(adapter);
                // Only a TableAdapter is reset, with an empty footer map and 1.
                if (wrappedAdapter instanceof TableAdapter) {
                    ((TableAdapter) wrappedAdapter).updateFooter(new SparseArray<String>(), 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void onLoadMore() {

    }

    @Override
    public void showErrorMessage(String error) {
        super.showErrorMessage(error);
        if (listView != null) {
            listView.stopRefresh();
            listView.stopLoadMore();
        }
    }

    /*
     * 重新加载数据
     */
    protected abstract void loadData();

    @Override
    public void showLoading() {
        super.showLoading();
        if (listView != null) {
            // Load-more and its footer text are re-applied at the start of each load, because
            // setKeyName replaces the footer text once the data ends.
            listView.setPullLoadEnable(pullLoadEnabled);
            if (pullLoadEnabled) listView.setFootText("查看更多");
        }
    }

    @Override
    protected void onActionViewClick() {
        super.onActionViewClick();

        // A fresh view and dialog are built on each tap, so a changed helpText appears the next
        // time.
        View currentView = View.inflate(this, R.layout.helpinfolayout, null);
        ((TextView) currentView.findViewById(R.id.textView2)).setText(helpText);
        androidx.appcompat.app.AlertDialog.Builder mBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        mBuilder.setView(currentView);
        mBuilder.show();
    }

    @Override
    public void onDataLoaded(List<Map<String, String>> data, String[] columns, boolean isEmpty) {
        super.onDataLoaded(data, columns, isEmpty);
        if (listView != null) {
            listView.stopRefresh();
            listView.stopLoadMore();
        }
    }

    @Override
    public void setKeyName(String keyname) {

        // getCount includes header and footer views, so a count of at most 1 is treated as no data
        // and reported with a toast of keyname.
        if (listView != null && listView.getCount() <= 1) {
            listView.setFootText("未能查询到需求数据");
            DialogUtils.showToast(this, keyname);
        }
        // Loading always stops here, and the footer ends on the no-data or no-more-rows text.
        if (listView != null) {
            listView.stopRefresh();
            listView.stopLoadMore();
            // Data rows exclude headers and footers: a count of 5 with one header and one footer
            // gives 3 rows and the no-more-rows text; 2 views with one of each gives 0 rows and
            // the no-data text.
            int rows = listView.getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
            listView.setFootText(rows <= 0 ? "未能查询到需求数据" : "下面已经没有了");
        }
    }
}
