/*
 * Base screen for searchable, paged lists with an optional filter drawer. onCreate binds the views
 * and wires the list, the search box and the tree menu adapter; onPostCreate applies the subclass
 * flags (drawer, search layout, pull load and refresh) and calls loadContent. Row, header and
 * footer taps and pull gestures go to the overridable onItemClick, onRefresh and onLoadMore; the
 * search button runs onSearch after a character check. The drawer tree is seeded on its first
 * opening, and node taps flow through MenuAnimatorListener to onMenuSelected. Each load outcome
 * ends in finishLoading and sets the footer text.
 */
package com.fensatra.t1fxzyb.activity;

import adapters.DataAdapter;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import app.calc.TreeNode;

import com.fensatra.light.R;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

import kotlin.collections.MapsKt;

import utils.BillUtils;
import utils.DialogUtils;

import views.FooterView;
import views.HeaderView;
import views.XListView;

public abstract class BaseListActivity2 extends BaseActivity implements View.OnClickListener {

    protected XListView listView;
    /**
     * Root of the drawer tree; onCreate creates it with an empty map, and children are added on
     * demand.
     */
    protected TreeNode.RootNode<Map<String, String>> menuData;
    protected DataAdapter<TreeNode<Map<String, String>>> menuAdapter;
    protected boolean pullLoadEnabled = true;
    protected boolean searchLayoutVisible = true;
    protected boolean pullRefreshEnabled = true;
    /**
     * Read in onPostCreate, onBackPressed and onKeyUp; a subclass must set it before onPostCreate,
     * and when it is false the drawer is locked closed.
     */
    protected boolean drawerEnabled = false;

    private DrawerLayout drawerLayout;
    private ListView menuList;
    private ImageButton menuButton;
    protected AutoCompleteTextView searchText;
    private Button searchButton;
    private ImageButton clearButton;
    /**
     * Hint restored whenever the search box is emptied, because a tap on the box blanks the hint.
     */
    private String searchHint = "";

    private void setupDrawer() {

        // A drawer row tap passes the adapter position straight to onMenuItemClick.
        menuList.setOnItemClickListener((parent, view, position, id) -> onMenuItemClick(position));

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Each opening calls loadMenuData, which only seeds the tree while it has no
                // usable first child.
                loadMenuData();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; otherwise the normal back handling runs.
        if (drawerEnabled && drawerLayout.isDrawerOpen(menuList))
            drawerLayout.closeDrawer(menuList);
        else super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        int vId = v.getId();

        // Tapping the box shows the search button, blanks the hint and restarts input on the box.
        if (vId == R.id.search_text) {
            searchButton.setVisibility(View.VISIBLE);
            searchText.setHint("");
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.restartInput(searchText);
            }
        } else if (vId == R.id.search_button) {
            //过滤特殊字符
            char[] c_char = searchText.getText().toString().toCharArray();
            // Input that contains the character 0x0027 is rejected with a toast showing that
            // character, and onSearch is not called.
            for (char c : c_char) {
                if (c == 0x0027) {
                    DialogUtils.showToast(this, "非法的录入字符\"" + c + "\"");
                    return;
                }
            }
            onSearch();
        } else if (vId == R.id.imageButton) {
            // Emptying the text also fires the watcher, which restores searchHint and hides this
            // button.
            searchText.setText("");
        } else if (vId == R.id.menu) {

            if (drawerLayout.isDrawerOpen(menuList))
                drawerLayout.closeDrawer(menuList);
            else
                drawerLayout.openDrawer(menuList);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view is wired, so the adapter and the change listener below always
        // have a root.
        menuData = new TreeNode.RootNode<>(Collections.emptyMap());

        clearButton = findViewById(R.id.imageButton);
        searchButton = findViewById(R.id.search_button);
        searchText = findViewById(R.id.search_text);
        menuList = findViewById(R.id.menulist);
        listView = findViewById(R.id.containlist);
        drawerLayout = findViewById(R.id.drawerlayout);
        menuButton = findViewById(R.id.menu);

        clearButton.setOnClickListener(this);

        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                BaseListActivity2.this.onRefresh();
            }

            @Override
            public void onLoadMore() {
                BaseListActivity2.this.onLoadMore();
            }
        });

        // Header and footer views are rows too. A footer tap loads more (also after the 点击重试 text)
        // and a header tap refreshes; other positions are shifted by the header count, so with one
        // header, list position 3 becomes item 2.
        listView.setOnItemClickListener((p, v, i, el) -> {
            if (v instanceof FooterView) onLoadMore();
            else if (v instanceof HeaderView) onRefresh();
            else  onItemClick(i - listView.getHeaderViewsCount());
        });

        menuAdapter = new DataAdapter<TreeNode<Map<String, String>>>(this) {
            // Icon indent step, cached from the first bound icon's left padding times two.
            int indent = 0;

            @Override
            public void bindHolder(ViewHolder holder, int position) {

                final TreeNode<Map<String, String>> item = (TreeNode<Map<String, String>>) getItem(position);
                if (item == null) return;

                TextView view = (TextView) holder.findView(R.id.itemName);
                ImageView iconView = (ImageView) holder.findView(R.id.icon);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iconView.getLayoutParams();
                iconView.setImageDrawable(BaseListActivity2.this.resolveDrawable(R.drawable.ic_keyboard_arrow_right_white_36pt));
                // Recycled icons are snapped to the node's state (90 degrees expanded, 0
                // collapsed) with a 1 ms animation, only when their rotation differs.
                float rotation = item.isExpanded() ? 90 : 0;
                if (iconView.getRotation() != rotation) {
                    iconView.animate()
                            .rotation(rotation)
                            .setDuration(1)
                            .setListener(null)
                            .start();
                }

                if (indent <= 0) indent = iconView.getPaddingLeft() * 2;
                // The margin is indent times (level minus one), never below zero: with padding 8
                // the indent is 16, so level 3 gets 32 and levels 0 and 1 get 0.
                params.leftMargin = indent * (item.getLevel() - 1 >= 0 ? item.getLevel() - 1 : 0);
                iconView.setLayoutParams(params);

                // The 名称 key wins, as on the seeded 全部 node. Otherwise the select mode picks the
                // column: 60 uses columns[4], 64 uses columns[2] and any other mode columns[1], so
                // the column array must be that long.
                if (item.getValue().get("名称") != null) {
                    view.setText(item.getValue().get("名称"));
                } else if (getSelectMode() == 60) {
                    view.setText(item.getValue().get(getColumns()[4]));
                } else if (getSelectMode() == 64) {
                    view.setText(item.getValue().get(getColumns()[2]));
                } else {
                    view.setText(item.getValue().get(getColumns()[1]));
                }

                // The icon turns toward the opposite state over 200 ms; MenuAnimatorListener flips
                // the node's expanded flag when the animation ends or is cancelled.
                iconView.setOnClickListener(view1 -> view1.animate()
                        .rotation(item.isExpanded() ? 0 : 90)
                        .setInterpolator(new AccelerateInterpolator())
                        .setDuration(200)
                        .setListener(new MenuAnimatorListener(BaseListActivity2.this, item))
                        .start());
            }

            @Override
            public int getLayoutId() {
                return R.layout.menu_item;
            }
        };

        searchText.setOnClickListener(this);
        searchText.setImeOptions(EditorInfo.IME_ACTION_GO);
        // The GO key reuses the search button path, so the same character check applies; returning
        // false leaves the event unconsumed.
        searchText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO) {
                onClick(searchButton);
            }
            return false;
        });
        searchText.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Empty text restores the hint and hides the clear button; any text shows the
                // button.
                if (BillUtils.isEmptyValue(charSequence)) {
                    searchText.setHint(searchHint);
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        menuData.setMultiSelect(true);
        menuAdapter.setItems(menuData.getAllNodes());
        // Any change in the tree refreshes the drawer list.
        menuData.setChangeListener(menuAdapter::notifyDataSetChanged);
        menuList.setAdapter(menuAdapter);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back with an open drawer is consumed here, so it only closes the drawer.
            if (drawerEnabled && drawerLayout.isDrawerOpen(menuList)) {
                drawerLayout.closeDrawer(menuList);
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {

            // 焦点上移
            if (listView != null && listView.getFirstVisiblePosition() > 0) {
                listView.smoothScrollToPosition(listView.getFirstVisiblePosition() - 1);
            }
            // Each D-pad scroll also hides the soft keyboard opened from the search box.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0); //强制隐藏键盘
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {

            // 焦点下移
            if (listView != null && listView.getLastVisiblePosition() < listView.getCount()) {
                listView.smoothScrollToPosition(listView.getLastVisiblePosition() + 1);
            }
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0); //强制隐藏键盘
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The menu button gets its listener only when the drawer is enabled; otherwise the drawer
        // is locked closed so a swipe cannot open it.
        if (drawerEnabled) {
            menuButton.setVisibility(View.VISIBLE);
            menuButton.setOnClickListener(this);
            setupDrawer();
        } else
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0); //强制隐藏键盘

        if (!searchLayoutVisible)
            findViewById(R.id.SearchLayout).setVisibility(View.GONE);

        listView.setPullLoadEnable(pullLoadEnabled);
        listView.setPullRefreshEnable(pullRefreshEnabled);

        loadContent();
    }

    protected void onRefresh() {
        listView.setRefreshTime(new Date());
    }

    @Override
    public void showErrorMessage(String error) {
        super.showErrorMessage(error);
        finishLoading();
        // With no data rows the footer offers a retry; tapping it reaches onLoadMore through the
        // item click listener.
        if (listView.getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount() <= 0)
            listView.setFootText("点击重试");
    }

    /**
     * Called on each load outcome so that neither spinner stays visible.
     */
    public void finishLoading() {
        listView.stopLoadMore();
        listView.stopRefresh();
    }

    /*
     * 重新加载数据
     */
    protected abstract void loadContent();

    protected void onSearch() {
    }

    protected void onLoadMore() {
    }

    protected void onItemClick(int position) {

    }

    /*
     * 设置搜索框的提示文字
     */
    public void setSearchHint(String hint) {
        searchHint = hint;
        searchText.setHint(hint);
    }

    protected void onMenuItemClick(int position) {
        // Closes the drawer, empties and unfocuses the search box, and gives focus to the list
        // with the keyboard hidden; in this class it selects nothing.
        drawerLayout.closeDrawer(menuList);
        if (searchText.findFocus() != null) {
            searchText.findFocus().clearFocus();
        }
        searchText.setText("");

        listView.setFocusable(true);
        listView.setFocusableInTouchMode(true);
        listView.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0); //强制隐藏键盘
        }
    }

    protected void onMenuSelected(TreeNode<Map<String, String>> menuItem) {

    }

    protected void loadMenuData() {

        // Runs only while the root has no children or a null first child, so after the first
        // seeding, later openings return here.
        if (!(BillUtils.isEmptyValue(menuData.getChildren())
                || menuData.getChildren().get(0) == null)) return;

        TreeNode<Map<String, String>> treeNode = new TreeNode<>(MapsKt.mapOf(
                new Pair<>("名称", "全部")));
        menuData.addChildren(Collections.singletonList(treeNode));
        // The 全部 node is expanded and passed straight to onMenuSelected as the first selection.
        treeNode.setExpanded(true);
        onMenuSelected(menuData.getChildren().get(0));
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.business_list);
    }

    @Override
    protected void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setToolbar(toolbar);
    }

    @Override
    public void setKeyName(String keyname) {
        // Rows exclude headers and footers: when there are none, keyname is shown as a toast with
        // the no-data text; otherwise the no-more-rows text is set.
        if (listView.getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount() <= 0) {
            DialogUtils.showToast(this, keyname);
            listView.setFootText("未能查询到需求数据");
        } else
            listView.setFootText("下面已经没有了");
        finishLoading();
    }

    @Override
    public void onDataLoaded(List<Map<String, String>> data, String[] columns, boolean isEmpty) {
        super.onDataLoaded(data, columns, isEmpty);
        if (!isEmpty) {
            // A page is taken as 20 rows: 12 rows marks the last page, while 20 rows offers more.
            // An empty result leaves the footer unchanged.
            if (data.size() < 20)
                listView.setFootText("下面已经没有了");
            else
                listView.setFootText("点击或上拉加载更多");
        }
        finishLoading();

    }

    @Override
    public void setColumns(String[] columns) {
        super.setColumns(columns);
        finishLoading();
    }
}
