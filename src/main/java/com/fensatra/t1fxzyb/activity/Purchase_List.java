/*
 * Shows a paged, searchable list of orders for one order type, lets the user sort the loaded rows,
 * and lets the user open a row in AuditDetail. onCreate sets the base-list flags and calls
 * loadPurchases, which sends a positional request through loadingCanceller. The server's column
 * names arrive in setColumns, and both the row binder and the item click read them by index or
 * name. Rows arrive in onDataLoaded, which appends them and advances pageNo, while a search clears
 * the list and restarts at page 1. ConfigLoader permission lookups decide whether amounts are
 * shown and whether a row may be opened.
 */
package com.fensatra.t1fxzyb.activity;

import adapters.DataAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fensatra.light.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import utils.BillUtils;
import utils.CommonUtils;
import utils.ConfigLoader;
import utils.DateFilterPopup;
import utils.DialogUtils;

public class Purchase_List extends BaseListActivity2 implements View.OnClickListener {
    private DataAdapter<Map<String, String>> listAdapter;
    private int orderTypeId;
    /**
     * First request parameter, defaulting to 5; the value 5 also gives the sort popup the supplier
     * title, and any other value gives it the customer title.
     */
    private int callNo;
    private DateFilterPopup popupHelper;
    private int pageSize = 20;
    /**
     * Next page to request, starting at 1; it is incremented only when a non-empty page is
     * appended, so an empty reply makes the next load ask for the same page again.
     */
    private int pageNo = 1;
    /**
     * Search text as last submitted, copied in onSearch so that load-more requests keep using the
     * same filter even if the search box is edited afterwards.
     */
    private String searchText2="";
    /**
     * Column names from the last setColumns call; onItemClick iterates over them, so they must
     * have arrived before a row is opened.
     */
    private String[] keywords;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化控件属性
        pullRefreshEnabled = true;
        actionVisible = false;
        titleClickable = true;
        filterVisible = false;
        pullLoadEnabled = false;
        // 设置搜索栏可见
        searchLayoutVisible = true;
        setSearchHint("输入往来单位/制单人查询");

        // 读取传入的参数
        Intent intent = getIntent();

        titleText = intent.getStringExtra("title");
        orderTypeId = intent.getIntExtra("ordertypeid", 0);
        callNo = intent.getIntExtra("callno", 5);
        popupHelper = DateFilterPopup.create();
        popupHelper.setTitle(callNo == 5 ? "按供应商" : "按客户");
        loadPurchases();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 载入弹窗布局
        popupHelper.inflateLayout(this, R.layout.purchase_pop);
        popupHelper.setClickListener(this);
    }



    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.name:
                // Sorting needs the column names, so before setColumns has run a tap does nothing
                // and the popup stays open.
                if (listAdapter.getColumns() != null) {
                    // A Collator for Locale.CHINA orders the names by that locale's collation
                    // rather than by raw character codes.
                    Collator c = Collator.getInstance(Locale.CHINA);
                    final String name = listAdapter.getColumns()[0];
                    Comparator<Map<String, String>> comp = (t0, t1) -> {
                        String a = t0.get(name);
                        String b = t1.get(name);
                        // Comparing against 0 only normalises the collator result to -1, 0 or 1,
                        // giving an ascending sort.
                        return Integer.compare(c.compare(a, b), 0);
                    };
                    listAdapter.sort(comp);
                    popupHelper.dismiss();
                }
                break;
            case R.id.date:
                if (listAdapter.getColumns() != null) {
                    Collator c = Collator.getInstance(Locale.CHINA);
                    // Sorts on the column at index 5, the same column that bindHolder shows in the
                    // unit view.
                    final String date = listAdapter.getColumns()[5];
                    Comparator<Map<String, String>> comp = (t0, t1) -> {
                        String a = t0.get(date);
                        String b = t1.get(date);
                        return Integer.compare(c.compare(a, b), 0);
                    };
                    listAdapter.sort(comp);
                    popupHelper.dismiss();
                }
                break;
        }
    }

    @Override
    public void onSearch() {
        super.onSearch();
        // The adapter is cleared and paging restarts at 1 so that the filtered results replace the
        // list instead of being appended to it.
        listAdapter.clear();
        pageNo = 1;
        searchText2 = searchText.getText().toString();
        loadPurchases();
    }

    @Override
    public void loadContent() {
        listAdapter = new DataAdapter<Map<String, String>>(this) {

            @Override
            public void bindHolder(ViewHolder holder, int position) {
                Map<String, String> purchase = getItem(position);
                if (purchase == null) {
                    return;
                }

                TextView tvProductName = (TextView) holder.findView(R.id.product_name);
                TextView tvUnit = (TextView) holder.findView(R.id.unit);
                TextView tvSpec = (TextView) holder.findView(R.id.spec);
                TextView tvType = (TextView) holder.findView(R.id.type);
                TextView tvNumber = (TextView) holder.findView(R.id.number);
                TextView tvPrice = (TextView) holder.findView(R.id.price);
                TextView tvTotalMoney = (TextView) holder.findView(R.id.total_money);

                // Columns are used by fixed position: index 0 for the name, 1 for the amount, and
                // 5 and 6 for the unit and type views, so each row needs at least seven columns.
                tvProductName.setText(purchase.get(getColumns()[0]));

                // With the amount permission the cell shows the column name, a colon and the
                // formatted value (header 金额 gives "金额:" plus the money text); without it the
                // value is masked as "***".
                if (isSelectable()) {
                    tvNumber.setText(BillUtils.concatAll(new String[]{getColumns()[1], ":",
                            CommonUtils.formatMoneyDefault(purchase.get(getColumns()[1]))}));
                } else {
                    tvNumber.setText(BillUtils.concatAll(new String[]{getColumns()[1], ":***"}));
                }

                tvUnit.setText(purchase.get(getColumns()[5]));
                tvType.setText(purchase.get(getColumns()[6]));

                tvPrice.setVisibility(View.GONE);
                tvSpec.setVisibility(View.GONE);

                tvTotalMoney.setVisibility(View.GONE);
            }

            @Override
            public int getLayoutId() {
                return R.layout.product_detail;
            }
        };

        // 载入权限信息
        ConfigLoader configLoader = new ConfigLoader(this, "ordergoods");
        configLoader.load(permissions -> {
            // For order type 5 the amount is shown only when both 查看金额权限 and 查看成本权限 are granted;
            // for any other type the first permission alone decides.
            boolean bSelect = permissions.get("查看金额权限");
            if (orderTypeId == 5 && bSelect) {
                bSelect = permissions.get("查看成本权限");
            }
            listAdapter.setSelectable(bSelect);
        });

        listAdapter.setKeyName("单据ID");
        listView.setAdapter(listAdapter);
    }

    @Override
    public void onItemClick(int position) {
        super.onItemClick(position);

        // 加载权限
        ConfigLoader configLoader = new ConfigLoader(this, "order_type_conf");
        configLoader.setTypeId(orderTypeId);
        configLoader.load(permissions -> {
            // A row opens only if the 查看 permission is granted for this order type; otherwise a
            // toast is shown.
            if (permissions.get("查看")) {

                Map<String, String> purchase = listAdapter.getItem(position);

                if (purchase == null) {
                    return;
                }
                Intent intent = new Intent(this, AuditDetail.class);

                Bundle bundle = new Bundle();
                // Passes the full column list, then each column's value for this row stored under
                // the column's own name, so that AuditDetail can look the values up by name.
                bundle.putStringArray("keyword", keywords);
                for (String keyword : keywords) {
                    bundle.putString(keyword, purchase.get(keyword));
                }
                bundle.putInt("ordertypeid", orderTypeId);
                bundle.putBoolean("iswaring", true);
                intent.putExtras(bundle);

                startActivity(intent);
            } else {
                DialogUtils.showToast(Purchase_List.this, "你没有权限执行该动作");
            }
        });

    }

    // 加载订单列表
    public void loadPurchases() {
        // Parameters are positional, in the order callNo, pageSize, pageNo, current date, search
        // text and user ID.
        List<Object> params = new ArrayList<>();
        params.add(callNo);
        params.add(pageSize);
        params.add(pageNo);
        params.add(new Date());
        params.add(searchText2);
        params.add(BaseApplication.getUserID());

        loadingCanceller.requestList(this, params);
    }

    @Override
    protected void onLoadMore() {
        super.onLoadMore();
        loadPurchases();
    }

    @Override
    protected void onTitleClick() {
        super.onTitleClick();
        // Anchors the sort popup to the title view, and its name and date entries are handled in
        // onClick.
        popupHelper.showWithTitle(titleView);
    }

    @Override
    public void setColumns(String[] columns) {
        listAdapter.setColumns(columns);
        keywords=columns;
    }

    @Override
    public void onDataLoaded(List<Map<String, String>> data, String[] columns, boolean isEmpty) {
        super.onDataLoaded(data, columns, isEmpty);
        if (!isEmpty) {
            // In add-to-top mode the new rows replace the head of the list and pageNo is left as
            // it is; otherwise they are appended and pageNo moves on to the next page.
            if (!listAdapter.isAddToTop()) {
                ++pageNo;
                listAdapter.addAll(data);
            } else {
                listAdapter.replaceHead(data);
            }
        }
    }
}
