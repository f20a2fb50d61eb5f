/*
 * Shows a paged stock list for one goods item, narrowed by the stock and tray ids taken from the
 * launching intent. Each request sends 92, the goods id, the user id, the page size, the page
 * number, the stock id, the tray id and the unit type. Each non-empty page is appended to the list
 * and advances pageNo, and onLoadMore requests the next page. Tapping the title opens a popup
 * built from a date-picker layout; its three entries switch the unit type to 0, 1 or 2, and each
 * switch clears the list and reloads from page 1.
 */
package com.fensatra.t1fxzyb.activity;

import adapters.StockListAdapter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fensatra.light.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import utils.DateFilterPopup;

public class StockListDetal extends BaseListActivity implements View.OnClickListener {
    private StockListAdapter adapter;
    /**
     * Fixed page size. pageNo starts at 1 and goes up once for each non-empty page.
     */
    private int pageSize = 20;
    private int pageNo = 1;
    private String goodsId;
    private int stockId;
    private int trayId;
    private DateFilterPopup popupHelper = DateFilterPopup.create();

    /**
     * Unit choice sent with each request, 0 to 2, matching the popup's three labels. The starting
     * value comes from the dwType extra.
     */
    private int unitType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText = "库存列表";
        goodsId = getIntent().getStringExtra("goodsid");
        // Missing extras give 0 for the ids and the unit type, and null for goodsId.
        stockId = getIntent().getIntExtra("stockID", 0);
        trayId = getIntent().getIntExtra("trayID", 0);
        unitType = getIntent().getIntExtra("dwType", 0);
        actionVisible = false;
        titleClickable = true;
        filterVisible = false;
        pullLoadEnabled = true;
        showSelectLayout = false;
        adapter = new StockListAdapter(this);
        adapter.setGravity(4);
        adapter.setColumnDivisor(4);
        // The today, week and month entries of popdate are relabelled as the three unit choices,
        // and onClick matches them by those ids.
        View popView = getLayoutInflater().inflate(R.layout.popdate, null);
        TextView tvToday = popView.findViewById(R.id.today);
        tvToday.setText("基本单位");
        TextView week = popView.findViewById(R.id.week);
        week.setText("辅助单位1");
        TextView month = popView.findViewById(R.id.month);
        month.setText("辅助单位2");
        popupHelper.setClickListener(this);
        popupHelper.setContentView(popView);
        loadStockList();
    }

    @Override
    public void onDataLoaded(List<Map<String, String>> beans, String[] colNames,
                             boolean isEmpty) {
        super.onDataLoaded(beans, colNames, isEmpty);
        // An empty page leaves pageNo unchanged, so the next load-more asks for the same page
        // again.
        if (!isEmpty) {
            pageNo++;
            adapter.addAll((Collection) beans);
        }
    }

    @Override
    public void setColumns(String[] columns) {
        super.setColumns(columns);
        adapter.updateHeader(columns);
    }

    @Override
    protected void onLoadMore() {
        super.onLoadMore();
        loadStockList();
    }

    //重写父类的loadData（）方法
    @Override
    protected void loadData() {
        adapter.attachListView(listView, false);
        listView.setAdapter(adapter);
    }

    private void loadStockList() {
        List<Object> objs = new ArrayList<>();
        objs.add(92);
        objs.add(goodsId);
        objs.add(BaseApplication.getUserID());
        objs.add(pageSize);
        objs.add(pageNo);
        objs.add(stockId);
        objs.add(trayId);
        objs.add(unitType);
        loadingCanceller.requestList(StockListDetal.this, objs);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Each choice dismisses the popup, clears the rows and resets pageNo to 1 before
        // reloading, so rows in the old unit never mix with the new ones.
        switch (v.getId()) {
            case R.id.today:
                popupHelper.dismiss();
                adapter.clear();
                pageNo = 1;
                //切换为基本单位
                unitType = 0;
                loadStockList();
                break;
            case R.id.week:
                popupHelper.dismiss();
                adapter.clear();
                pageNo = 1;
                //切换为辅助单位1
                unitType = 1;
                loadStockList();
                break;
            case R.id.month:
                popupHelper.dismiss();
                adapter.clear();
                pageNo = 1;
                //切换为辅助单位2
                unitType = 2;
                loadStockList();
                break;
        }
    }

    @Override
    protected void onTitleClick() {
        super.onTitleClick();
        popupHelper.showAtAnchor(titleView);
    }
}
