/*
 * Shows a pageable, searchable list of records chosen by a numeric call code, and returns the
 * tapped row to the caller as the activity result. onCreate reads the call code from the intent
 * extras, configures the base list screen and requests page 1. fetchPage builds a positional
 * parameter list whose layout depends on callNo, and onDataLoaded appends the rows and advances
 * pageNo. Search and menu clicks clear the list and restart from page 1, while load-more requests
 * the next page. Side-menu nodes are expanded lazily through a separate loader, whose columns are
 * kept for onMenuItemClick.
 */
package com.fensatra.t1fxzyb.activity;

import adapters.DataAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.calc.TreeNode;

import capture.DataCallback;
import capture.DataLoader;

import com.fensatra.light.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import utils.BillUtils;
import utils.CommonUtils;
import utils.DataProviderFactory;
import utils.DialogUtils;

/**
 * 单选页面
 */
public class EDchoiceActivility extends BaseListActivity2 {

    /**
     * 关键字
     */
    private String keyword = "";
    /**
     * 功能
     */
    private int callNo = 0;
    /**
     * 菜单父id
     */
    private int parentId = 0;
    /**
     * 菜单子id
     */
    private int childId = 0;
    /**
     * Sent in the generic page request layout. It is reset to 1 after every load, on menu clicks
     * and in setKeyName.
     */
    private int inOut = 1;
    /**
     * 订单类型编号
     */
    private int orderTypeId;
    /**
     * 分页大小
     */
    private int pageSize = 20;
    /**
     * 当前页
     */
    private int pageNo = 1;
    /**
     * 数据加载器
     */
    private DataLoader loader;
    /**
     * 适配器
     */
    private DataAdapter<Map<String, String>> adapter;
    /**
     * 数据列
     */
    private String[] columns;

    /**
     * Reads the launch configuration from the intent extras before the first fetch, so the
     * base-class flags set here are in place when the first page arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle ext = getIntent().getExtras();
        this.titleText = ext.getString("title", "");
        this.callNo = ext.getInt("callno");
        // Call 98 hides both the drawer and the search bar, and reads an order type id that
        // defaults to 1. Every other call shows the search bar, and 113 also turns the drawer off.
        if (this.callNo == 98) {
            this.drawerEnabled = false;
            this.searchLayoutVisible = false;
            this.orderTypeId = ext.getInt("ordertypeid", 1);
        } else {
            this.searchLayoutVisible = true;
            this.drawerEnabled = this.callNo != 113;
        }
        this.filterVisible = false;
        this.titleClickable = false;
        this.actionVisible = false;
        this.pullLoadEnabled = true;
        this.pullRefreshEnabled = false;
        // This loader serves only the side-menu requests in onMenuSelected. List pages go through
        // loadingCanceller instead.
        this.loader = DataProviderFactory.createDataProvider(this, 1);
        this.setSearchHint("输入名称查询");
        // Requests page 1 right away, passing this activity as the callback.
        this.fetchPage();
    }

    /**
     * 获取分页内容
     */
    private void fetchPage() {
        // The first element is always the call code. The rest are positional, so changing their
        // order changes what each value means in the request.
        List<Object> list = new ArrayList<>();
        list.add(callNo);
        // With the defaults, call 98 sends [98, 20, pageNo, orderTypeId, userId]. The search
        // keyword is not sent for this call.
        if (callNo == 98) {
            list.add(pageSize);
            list.add(pageNo);
            list.add(orderTypeId);
            list.add(BaseApplication.getUserID());
        } else if (callNo == 113) {
            list.add(pageSize);
            list.add(pageNo);
            list.add(getIntent().getIntExtra("stockid", 0));
            list.add(getIntent().getIntExtra("goodsid", 0));
            list.add(keyword);
            list.add(getIntent().getIntExtra("isStop", 1));
            list.add(1);
            list.add(BaseApplication.getUserID());
        } else {
            list.add(keyword);
            // Call 64 sends parentId before childId. All other generic calls send them the other
            // way round.
            if (callNo == 64) {
                list.add(parentId);
                list.add(childId);
            } else {
                list.add(childId);
                list.add(parentId);
            }

            list.add(inOut);
            list.add(BaseApplication.getUserID());
            list.add(pageSize);
            list.add(pageNo);
            // Call 63 inserts a permission flag (true becomes 1) before the include-stop flag,
            // while 65 and 62 append their values after it. For call 62 the full list is [62,
            // keyword, childId, parentId, inOut, userId, 20, pageNo, includestop, ordertypeid,
            // inorout, userAuth].
            if (callNo == 63) {
                list.add(getIntent().getBooleanExtra("haspermiss", false) ? 1 : 0);
            }
            list.add(getIntent().getIntExtra("includestop", 1)); // 是否包含停用
            if (callNo == 65) {
                list.add(getIntent().getIntExtra("ss_ID", 0));
            }
            if (callNo == 62) {
                list.add(getIntent().getIntExtra("ordertypeid", 0));
                list.add(getIntent().getIntExtra("inorout", 1));
                list.add(getIntent().getIntExtra("userAuth", 1));
            }
        }
        // pageNo is not advanced here. onDataLoaded raises it only when rows arrive, so an empty
        // load asks for the same page again on the next load-more.
        loadingCanceller.requestList(this, list);
    }

    @Override
    protected void onSearch() {
        super.onSearch();
        adapter.clear();
        pageNo = 1;
        keyword = searchText.getText().toString();
        this.fetchPage();
    }

    @Override
    public void loadContent() {
        if (callNo != 98)
            menuAdapter.setSelectMode(callNo);
        listView.setPadding(0, 0, 0, 0);
        adapter = new DataAdapter<Map<String, String>>(this) {
            @Override
            public int getLayoutId() {
                return R.layout.edchoice;
            }

            @Override
            public void bindHolder(ViewHolder holder, int position) {
                Map<String, String> map = getItem(position);
                if (map == null) {
                    return;
                }
                TextView number = (TextView)holder.findView(R.id.number);
                TextView storeName = (TextView)holder.findView(R.id.name);
                TextView notes = (TextView)holder.findView(R.id.notes);
                // Calls 113 and 75 read fixed keys. Calls 98 and 64 label each line with the
                // column name itself, taken by index from the columns passed to setColumns, so 98
                // needs at least 3 columns and 64 needs at least 5. The default case reads columns
                // 0 and 1 but uses fixed labels.
                switch (callNo) {
                    case 113:
                        number.setText(BillUtils.concatAll("货位编码", ':', map.get("编码")));
                        storeName.setText(BillUtils.concatAll("货位名称", ':', map.get("名称")));
                        break;
                    case 75:
                        number.setText(BillUtils.concatAll("账户编码", ':', map.get("账户编码")));
                        storeName.setText(BillUtils.concatAll("账户名称", ':', map.get("账户名称")));
                        break;
                    case 98:
                        number.setText(BillUtils.concatAll(getColumns()[1], ":", map.get(getColumns()[1])));
                        storeName.setText(BillUtils.concatAll(getColumns()[2], ":", map.get(getColumns()[2])));
                        break;
                    case 64:
                        // Only call 64 shows the notes line, filled from column 2, while the name
                        // line shows column 4.
                        notes.setVisibility(View.VISIBLE);
                        number.setText(BillUtils.concatAll(getColumns()[1], ":", map.get(getColumns()[1])));
                        notes.setText(BillUtils.concatAll(getColumns()[2], ":", map.get(getColumns()[2])));
                        storeName.setText(BillUtils.concatAll(getColumns()[4], ":", map.get(getColumns()[4])));
                        break;
                    default:
                        number.setText(BillUtils.concatAll("编码", ':', map.get(getColumns()[0])));
                        storeName.setText(BillUtils.concatAll("名称", ':', map.get(getColumns()[1])));
                        break;
                }
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    protected void onItemClick(int position) {
        super.onItemClick(position);
        Map<String, String> map = adapter.getItem(position);
        if (map == null) {
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        for (String key : adapter.getColumns()) {
            bundle.putString(key, map.get(key));
        }
        intent.putExtras(bundle);
        setResult(callNo, intent);
        finish();
    }

    @Override
    protected void onMenuItemClick(int position) {
        super.onMenuItemClick(position);
        final TreeNode<Map<String, String>> node = menuAdapter.getItem(position);
        if (node == null) {
            return;
        }
        this.keyword = "";
        this.pageNo = 1;
        this.childId = 0;
        this.inOut = 1;
        adapter.clear();
        if (callNo != 64) {
            this.parentId = CommonUtils.toInt(node.getValue().get(columns[2]));
        } else {
            this.parentId = CommonUtils.toInt(node.getValue().get(columns[0]));
        }

        this.fetchPage();
    }

    @Override
    protected void onLoadMore() {
        super.onLoadMore();
        this.fetchPage();
    }

    @Override
    public void setKeyName(String keyName) {
        super.setKeyName(keyName);
        this.inOut = 1;
        if (adapter.getCount() <= 0) {
            DialogUtils.showToast(this, keyName);
        } else {
            listView.setFootText("下面已经没有了");
        }
    }

    @Override
    protected void onMenuSelected(final TreeNode<Map<String, String>> node) {
        super.onMenuSelected(node);
        DataCallback callback = new DataCallback() {
            @Override
            public void onDataLoaded(List<Map<String, String>> items, String[] columns, boolean isEmpty) {
                EDchoiceActivility.this.columns = columns;
                menuAdapter.setColumns(columns);
                List<TreeNode<Map<String, String>>> nodes = new ArrayList<>();
                for (Map<String, String> item : items) {
                    nodes.add(new TreeNode<>(item));
                }
                node.addChildren(nodes);
            }

            @Override
            public void onError(String message, Exception e) {
                if (e != null) {
                    e.printStackTrace();
                }
                DialogUtils.showToast(EDchoiceActivility.this, message);
            }
        };

        List<Object> params = new ArrayList<>();
        params.add(callNo);
        // Menu requests always ask for page 0. Call 98 adds the keyword at the end, which
        // fetchPage does not send for 98.
        if (callNo == 98) {
            params.add(pageSize);
            params.add(0);
            params.add(orderTypeId);
            params.add(BaseApplication.getUserID());
            params.add(keyword);
        } else {
            params.add("");
            // The id key read from the node depends on the call: 62 and 63 use their own column
            // names, and every other call uses s_ID. For 64 the id comes before the fixed 2 and
            // for the rest after it, matching the parentId/childId slots in fetchPage.
            String name = "s_ID";
            if (callNo == 62) {
                name = "仓库ID";
            } else if (callNo == 63) {
                name = "职员ID";
            }
            if (callNo == 64) {
                params.add(CommonUtils.toInt(node.getValue().get(name)));
                params.add(2);
            } else {
                params.add(2);
                params.add(CommonUtils.toInt(node.getValue().get(name)));
            }
            // The inOut and page slots are sent as 0 here, where fetchPage sends inOut 1 and the
            // current page. The extra values that fetchPage adds for 62 and 65 are not sent.
            params.add(0);
            params.add(BaseApplication.getUserID());
            params.add(pageSize);
            params.add(0);
            if (callNo == 63) {
                params.add(0);// 是否获取已经授权的人员
            }
            params.add(getIntent().getIntExtra("includestop", 1)); // 是否包含停用
        }
        this.loader.requestList(callback, params);
    }

    @Override
    public void onDataLoaded(List<Map<String, String>> items, String[] columns, boolean isEmpty) {
        super.onDataLoaded(items, columns, isEmpty);
        // Items are appended and the page advances only when isEmpty is false. childId and inOut
        // are reset in both cases.
        if (!isEmpty) {
            this.pageNo++;
            adapter.addAll(items);
        }
        this.childId = 0;
        this.inOut = 1;
    }

    @Override
    public void setColumns(String[] columns) {
        super.setColumns(columns);
        adapter.setColumns(columns);
    }

}
