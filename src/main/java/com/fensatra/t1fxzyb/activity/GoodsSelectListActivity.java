package com.fensatra.t1fxzyb.activity;

import adapters.DataAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensatra.light.R;

import app.bill.BillData;
import app.calc.TreeNode;

import capture.DataCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import utils.BillUtils;
import utils.CommonUtils;
import utils.DialogUtils;
import utils.ListParcelable;

/**
 * Goods picker of the bill goods pages (single and multi add). The options come in
 * BillUtils.pendingBundle (the bill's bundle with "single" and "includestop"). The
 * goods list is the generic picker call 60, searchable by keyword and filtered by the goods
 * category chosen in the drawer (call 76). A single pick returns at once; in multi mode rows are
 * ticked and the action icon returns them. The picked rows go back as "selectedList" with
 * RESULT_OK.
 */
public class GoodsSelectListActivity extends BaseListActivity2 {
    private DataAdapter<Map<String, String>> adapter;
    private boolean single = true;
    private int includeStop = 0;
    private int categoryId = 0;
    private int stockId = 0;
    private int pageNo = 1;
    private final int pageSize = 20;
    private String keyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle options = BillUtils.pendingBundle != null ? BillUtils.pendingBundle : getIntent().getExtras();
        // Taken once, so a picker left without a pick leaves no bundle for the next screen.
        BillUtils.pendingBundle = null;
        if (options != null) {
            single = options.getBoolean("single", true);
            includeStop = options.getInt("includestop", 0);
            // The bill's warehouse of the list the lines go to, as the caller's bundle holds it.
            stockId = new BillData(options).getLimitFor(options.getInt("fmPov", 0));
        }
        titleText = single ? "商品选择" : "商品多选";
        drawerEnabled = true;
        pullRefreshEnabled = false;
        pullLoadEnabled = true;
        actionVisible = !single;
        actionIconRes = R.drawable.editok;
        setSearchHint("输入商品名称/条码/编码查询");
    }

    private void loadGoods() {
        // The goods layout of call 60 (as NowStockList sends it and the offline bs60 binds it):
        // keyword, 0, warehouse, 1, 1, 2, category, 1, include stopped goods, user, page size, page,
        // then fixed flags.
        loadingCanceller.requestObjects(this, 60, keyword, 0, stockId, 1, 1, 2, categoryId, 1, includeStop,
                BaseApplication.getUserID(), pageSize, pageNo, "0,1,2,3", 0, 0, 1, 1);
    }

    @Override
    protected void loadContent() {
        adapter = new DataAdapter<Map<String, String>>(this) {
            @Override
            public int getLayoutId() {
                return R.layout.edchoice;
            }

            @Override
            public void bindHolder(ViewHolder holder, int position) {
                Map<String, String> item = getItem(position);
                if (item == null) return;
                TextView number = holder.findView(R.id.number);
                TextView name = holder.findView(R.id.name);
                TextView notes = holder.findView(R.id.notes);
                ImageView indicator = holder.findView(R.id.indicator);
                number.setText(BillUtils.concatAll("编码", ':', item.get("编码")));
                name.setText(BillUtils.concatAll("名称", ':', item.get("名称")));
                notes.setVisibility(View.VISIBLE);
                notes.setText(BillUtils.concatAll("规格", ':', item.get("规格"), "  单位", ':', item.get("单位")));
                indicator.setVisibility(single ? View.GONE : View.VISIBLE);
                indicator.setImageDrawable(resolveDrawable(CommonUtils.isTrue(item.get("choice"))
                        ? R.drawable.goods_cb_checked : R.drawable.goods_cb_default));
                indicator.setOnClickListener(v -> onItemClick(position));
            }
        };
        listView.setAdapter(adapter);
        loadGoods();
    }

    @Override
    protected void onSearch() {
        super.onSearch();
        keyword = searchText.getText().toString();
        pageNo = 1;
        adapter.clear();
        loadGoods();
    }

    @Override
    protected void onLoadMore() {
        super.onLoadMore();
        loadGoods();
    }

    @Override
    protected void onItemClick(int position) {
        super.onItemClick(position);
        Map<String, String> item = adapter.getItem(position);
        if (item == null) return;
        if (single) {
            List<Map<String, String>> picked = new ArrayList<>();
            picked.add(item);
            returnSelected(picked);
        } else {
            item.put("choice", String.valueOf(!CommonUtils.isTrue(item.get("choice"))));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActionViewClick() {
        super.onActionViewClick();
        List<Map<String, String>> picked = new ArrayList<>();
        for (Map<String, String> item : adapter.getItems()) {
            if (CommonUtils.isTrue(item.get("choice"))) picked.add(item);
        }
        returnSelected(picked);
    }

    private void returnSelected(List<Map<String, String>> picked) {
        if (picked.isEmpty()) {
            DialogUtils.showToast(this, "请选择商品");
            return;
        }
        for (Map<String, String> item : picked) item.remove("choice");
        Intent data = new Intent();
        data.putExtra("selectedList", new ListParcelable<>(picked));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onMenuItemClick(int position) {
        super.onMenuItemClick(position);
        TreeNode<Map<String, String>> node = menuAdapter.getItem(position);
        if (node == null) return;
        // A new category starts again at page 1 without a keyword.
        categoryId = CommonUtils.toInt(node.getValue().get("s_ID"));
        keyword = "";
        pageNo = 1;
        adapter.clear();
        loadGoods();
    }

    @Override
    protected void onMenuSelected(final TreeNode<Map<String, String>> node) {
        super.onMenuSelected(node);
        // The goods categories below node (call 76) become its children in the drawer.
        loadingCanceller.requestObjects(new DataCallback() {
            @Override
            public void onDataLoaded(List<Map<String, String>> data, String[] columns, boolean isEmpty) {
                menuAdapter.setColumns(columns);
                List<TreeNode<Map<String, String>>> children = new ArrayList<>();
                for (Map<String, String> row : data) children.add(new TreeNode<>(row));
                node.addChildren(children);
            }

            @Override
            public void onError(String msg, Exception e) {
                DialogUtils.showToast(GoodsSelectListActivity.this, msg);
            }
        }, 76, 1000, 0, BaseApplication.getUserID(), CommonUtils.toInt(node.getValue().get("s_ID")));
    }

    @Override
    public void onDataLoaded(List<Map<String, String>> data, String[] columns, boolean isEmpty) {
        super.onDataLoaded(data, columns, isEmpty);
        // Only a non-empty page is appended and moves the page on.
        if (!isEmpty) {
            adapter.setColumns(columns);
            adapter.addAll(data);
            pageNo++;
        }
    }
}
