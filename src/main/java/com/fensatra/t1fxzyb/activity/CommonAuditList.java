/*
 * Shows a paged, searchable list of documents for the order type passed in the "ordertypeid"
 * intent extra, and opens AuditDetail for a tapped row. loadData sends a fixed parameter list with
 * the keyword and page number to loadingCanceller.requestList. onDataLoaded then either appends a
 * page and advances pageIndex, or, after a pull refresh, replaces the head of the list. Row
 * binding, sorting and the detail bundle all read the column-name array from setColumns by
 * position. A search started from a scanned value opens the detail screen directly when exactly
 * one row comes back, and amounts are masked with "***" unless the configuration loaded in
 * loadContent grants the permission.
 */
package com.fensatra.t1fxzyb.activity;

import adapters.DataAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fensatra.light.R;

import fragments.ScanSheetFragment;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import utils.BillUtils;
import utils.CommonUtils;
import utils.ConfigLoader;
import utils.DataProviderFactory;
import utils.DateFilterPopup;
import utils.DialogUtils;

/**
 * Reuses the list, search box, title and loading plumbing of BaseListActivity2; the flags set in
 * onCreate turn on its pull refresh, load more and title click.
 */
public class CommonAuditList extends BaseListActivity2 {

    private DataAdapter<Map<String,String>> adapter;
    /**
     * Order type read from the "ordertypeid" extra (default 0); it picks the search hint, the row
     * layout branch and the permission rule, and is sent as the second request parameter.
     */
    private int orderTypeId = 0;
    /**
     * Column names of the current result; also the keys copied from a row into the detail bundle.
     */
    private String[] keywords;
    private String keyword = "";
    /**
     * Next page to request; starts at 1 and only advances when a non-empty page is appended in
     * onDataLoaded.
     */
    private int pageIndex = 1;
    private int pageSize = 20;

    private DateFilterPopup sortHelper;
    /**
     * Set once a child screen returns RESULT_OK, so onBackPressed passes RESULT_OK on to this
     * screen's caller.
     */
    private boolean resultChanged = false;
    /**
     * True only for a search started by setEditTextValue with a non-empty value; cleared after
     * each load.
     */
    private boolean searching = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A change reported by the detail screen reloads the list from page 1 through onSearch,
        // keeping the current keyword.
        if (resultCode == Activity.RESULT_OK){
            resultChanged = true;
            onSearch();
        }
    }

    @Override
    public void onBackPressed() {
        if (resultChanged){
            setResult(Activity.RESULT_OK);
        }
        super.onBackPressed();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Comparator<Map<String,String>> comparator;
        // The Chinese-locale collator orders text by that locale's collation rules rather than by
        // raw char codes.
        Collator cmp = Collator.getInstance(Locale.CHINA);
        String key;
        switch (v.getId()){
            case R.id.name:
                // Columns arrive with the data; before that there is nothing to sort by, so the
                // click is ignored.
                if (adapter.getColumns() == null) {
                    return;
                }
                key = adapter.getColumns()[7];
                // Sorts loaded rows by column 7, the column the default layout shows as the name;
                // Integer.compare against 0 maps the collator result to -1, 0 or 1.
                comparator = (Comparator<Map<String, String>>) (lhs, rhs) -> Integer.compare(cmp.compare(lhs.get(key),rhs.get(key)),0);
                adapter.sort(comparator);
                sortHelper.dismiss();
                break;
            case R.id.date:
                if (adapter.getColumns() == null) {
                    return;
                }
                // Same sort on column 5, which default rows show as the document date, compared as
                // text.
                key = adapter.getColumns()[5];
                comparator = (Comparator<Map<String, String>>) (lhs, rhs) -> Integer.compare(cmp.compare(lhs.get(key),rhs.get(key)),0);
                adapter.sort(comparator);
                sortHelper.dismiss();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        orderTypeId = getIntent().getIntExtra("ordertypeid",0);
        titleText = getIntent().getStringExtra("title");
        titleClickable = true;
        pullRefreshEnabled = true;
        pullLoadEnabled = true;
        actionVisible = false;
        sortHelper = DateFilterPopup.create();
        // The title picks the hint and the popup's sort title; titleText must not be null here, so
        // the "title" extra is required.
        if (titleText.contains("进货")){
            setSearchHint("输入供应商/制单人查询");
            sortHelper.setTitle("按供应商");
        }else if (titleText.contains("销售")){
            setSearchHint("输入客户/制单人查询");
            sortHelper.setTitle("按客户");
        }else {
            // For types 7, 8, 102 and 105 the hint names only the document maker and the popup's
            // title is set to null.
            if (orderTypeId == 7 || orderTypeId == 102 || orderTypeId == 105 || orderTypeId == 8){
                setSearchHint("输入制单人查询");
                sortHelper.setTitle(null);
            }else {
                setSearchHint("输入往来单位/制单人查询");
                sortHelper.setTitle("按往来单位");
            }
        }
        // First request goes out with pageIndex 1 and an empty keyword.
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Popup layout and click listener are rebound on every resume; onClick handles the name
        // and date buttons of R.layout.purchase_pop.
        sortHelper.inflateLayout(this,R.layout.purchase_pop);
        sortHelper.setClickListener(this);
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        // loadData copies pageIndex into its parameter list at call time, so restoring it
        // afterwards keeps the paging position. Example: after two pages pageIndex is 3; refresh
        // fetches page 1 and pageIndex returns to 3. setAddToTop makes onDataLoaded replace the
        // head instead of appending.
        int index = pageIndex;
        pageIndex = 1;
        adapter.setAddToTop(true);
        loadData();
        pageIndex = index;
    }

    @Override
    protected void setEditTextValue(String value) {
        // Marks the search as coming from a scanned value so a single hit opens directly.
        searching = true;
        searchText.setText(value);
        onSearch();
    }

    @Override
    public void onSearch() {
        super.onSearch();
        // A new search drops old rows and restarts at page 1 with the text now in the box.
        adapter.clear();
        keyword = searchText.getText().toString();
        pageIndex = 1;
        // searching stays true only if it was already set and the keyword is non-empty, so a typed
        // search or an empty scan never auto-opens a row.
        searching &= !keyword.isEmpty();
        loadData();
    }

    @Override
    public void loadContent() {
        adapter = new DataAdapter<Map<String, String>>(this) {
            @Override
            public int getLayoutId() {
                return R.layout.business_item;
            }

            @Override
            public void bindHolder(ViewHolder holder, int position) {
                Map<String,String> item = getItem(position);
                if (item == null){
                    return;
                }
                TextView date = holder.findView(R.id.date);
                TextView name = holder.findView(R.id.purch_name);
                TextView money1 = holder.findView(R.id.money);
                TextView money2 = holder.findView(R.id.out_money);
                TextView no = holder.findView(R.id.no);
                TextView auditStatus = holder.findView(R.id.auditStatus);
                auditStatus.setText(item.get("单据状态"));
                // Each order type lays out the same six views differently, reading row values by
                // the column name at fixed positions of getColumns().
                switch (orderTypeId){
                    case 7:
                    case 8:
                        name.setText(item.get(getColumns()[6]));
                        name.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                        money1.setText(BillUtils.concatAll("入库仓库",':',item.get(getColumns()[10])));
                        date.setText(BillUtils.concatAll("出库仓库",':',item.get(getColumns()[11])));
                        no.setText(item.get(getColumns()[5]));
                        // isSelectable holds the permission result applied in loadContent; without
                        // it the amount shows as ***.
                        if (isSelectable()){
                            money2.setText(BillUtils.concatAll("调拨金额",':',CommonUtils.formatMoneyDefault(item.get(getColumns()[12]))));
                        }else {
                            money2.setText(BillUtils.concatAll("调拨金额",':',"***"));
                        }
                        break;
                    // Types 9, 10, 113 and 114 hide the name view and drop its drawable, then fall
                    // through to the default layout.
                    case 9:
                    case 10:
                    case 113:
                    case 114:
                        name.setVisibility(View.GONE);
                        name.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                    // Default: name from column 7, date label from 5, number from 6, amount from
                    // 12, money1 hidden. Case 13 below still matches directly; label order in a
                    // switch does not affect matching.
                    default:
                        name.setText(item.get(getColumns()[7]));
                        date.setText(BillUtils.concatAll("单据日期",':',item.get(getColumns()[5])));
                        no.setText(item.get(getColumns()[6]));
                        if (isSelectable()){
                            money2.setText(BillUtils.concatAll("金额",':',CommonUtils.formatMoneyDefault(item.get(getColumns()[12]))));
                        }else {
                            money2.setText(BillUtils.concatAll("金额",':',"***"));
                        }
                        money1.setVisibility(View.GONE);
                        break;
                    // Type 13 puts the date in the name view, the two warehouses in money1 and
                    // date, and labels column 12 as a difference.
                    case 13:
                        name.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                        name.setText(BillUtils.concatAll("单据日期",':',item.get(getColumns()[5])));
                        no.setText(item.get(getColumns()[6]));
                        money1.setText(BillUtils.concatAll("入库仓库",':',item.get(getColumns()[10])));
                        date.setText(BillUtils.concatAll("出库仓库",':',item.get(getColumns()[11])));
                        if (isSelectable()){
                            money2.setText(BillUtils.concatAll("差额",':',CommonUtils.formatMoneyDefault(item.get(getColumns()[12]))));
                        }else {
                            money2.setText(BillUtils.concatAll("差额",':',"***"));
                        }
                        break;
                    // Types 14 and 61 label their two amounts with the names of columns 15 and 16
                    // instead of fixed text.
                    case 14:
                    case 61:
                        name.setText(item.get(getColumns()[7]));
                        date.setText(item.get(getColumns()[5]));
                        no.setText(item.get(getColumns()[6]));
                        if (isSelectable()){
                            money2.setText(BillUtils.concatAll(getColumns()[15],":",CommonUtils.formatMoneyDefault(item.get(getColumns()[15]))));
                            money1.setText(BillUtils.concatAll(getColumns()[16],":",CommonUtils.formatMoneyDefault(item.get(getColumns()[16]))));
                        }else {
                            money2.setText(BillUtils.concatAll(getColumns()[15],":***"));
                            money1.setText(BillUtils.concatAll(getColumns()[16],":***"));
                        }
                        break;
                    // Type 105 moves the amount into the name view and the date and column 6 into
                    // the money views, hiding date and no.
                    case 105:
                        if (isSelectable()){
                            name.setText(BillUtils.concatAll("转款金额",':',CommonUtils.formatMoneyDefault(item.get(getColumns()[12]))));
                        }else {
                            name.setText(BillUtils.concatAll("转款金额",':',"***"));
                        }
                        money1.setText(BillUtils.concatAll("单据日期",':',item.get(getColumns()[5])));
                        money2.setText(item.get(getColumns()[6]));
                        date.setVisibility(View.GONE);
                        no.setVisibility(View.GONE);
                        break;
                    case 102:
                        if (isSelectable()){
                            money2.setText(BillUtils.concatAll("费用金额",':',CommonUtils.formatMoneyDefault(item.get(getColumns()[12]))));
                        }else {
                            money2.setText(BillUtils.concatAll("费用金额",':',"***"));
                        }
                        name.setText(BillUtils.concatAll("单据日期",':',item.get(getColumns()[5])));
                        money1.setText(item.get(getColumns()[6]));
                        date.setVisibility(View.GONE);
                        no.setVisibility(View.GONE);
                        name.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                        break;
                    case 103:
                        name.setText(item.get(getColumns()[7]));
                        if (isSelectable()){
                            money2.setText(BillUtils.concatAll("费用金额",':',CommonUtils.formatMoneyDefault(item.get(getColumns()[12]))));
                        }else {
                            money2.setText(BillUtils.concatAll("费用金额",':',"***"));
                        }
                        money1.setText(BillUtils.concatAll("单据日期",':',item.get(getColumns()[5])));
                        no.setText(item.get(getColumns()[6]));
                        date.setVisibility(View.GONE);
                        break;
                    // Type 119 shows no amount, so it ignores the permission; columns 10 and 8 go
                    // under fixed labels.
                    case 119:
                        name.setVisibility(View.GONE);
                        date.setText(item.get(getColumns()[5]));
                        money1.setText(item.get(getColumns()[6]));
                        money2.setText(BillUtils.concatAll("仓库",':',item.get(getColumns()[10])));
                        no.setText(BillUtils.concatAll("经手人",':',item.get(getColumns()[8])));
                        break;
                }
            }
        };
        adapter.setKeyName("单据ID");
        // The "ordergoods" configuration decides amount visibility; the adapter's flag is set
        // inside the load callback.
        new ConfigLoader(this,"ordergoods").load((permissions -> {
            boolean selectable = permissions.get("查看金额权限");
            // for these order types the cost permission is required as well
            if ((orderTypeId == 0 || orderTypeId == 3 || orderTypeId == 5 || orderTypeId == 17 || orderTypeId == 61) && selectable){
                selectable = permissions.get("查看成本权限");
            }
            // Example: with the amount permission granted and the cost permission denied, type 3
            // gets false and type 7 gets true.
            adapter.setSelectable(selectable);
        }));
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(int position) {
        super.onItemClick(position);
        // View permission is checked per order type through data provider 3 before each open; the
        // row is fetched by position only once the callback runs.
        ConfigLoader loader = new ConfigLoader(this,"order_type_conf");
        loader.setClient(DataProviderFactory.createDataProvider(this,3));
        loader.setTypeId(orderTypeId);
        loader.load(permissions -> {
            Map<String, String> item = adapter.getItem(position);
            if (permissions.get("查看")&&item!=null){
                Intent intent = new Intent(this, AuditDetail.class);
                Bundle bundle = new Bundle();
                // The detail screen gets the column-name array under "keyword" plus this row's
                // value for each column under that column's name.
                bundle.putStringArray("keyword",keywords);
                for (String key : keywords){
                    bundle.putString(key,item.get(key));
                }
                bundle.putInt("ordertypeid",orderTypeId);
                bundle.putBoolean("iswaring",false);
                intent.putExtras(bundle);
                // Request code 0; a RESULT_OK reply triggers the reload in onActivityResult.
                startActivityForResult(intent,0);
            }else {
                DialogUtils.showToast(this, "您尚未被授权执行该功能！");
            }
        });
    }

    @Override
    public void setColumns(String[] columns) {
        // One array serves both the adapter's column lookups and the detail bundle keys.
        adapter.setColumns(columns);
        keywords = columns;
    }

    public void loadData() {
        List<Object> params = new ArrayList<>();
        // Parameters are positional: 74, order type, 4, keyword, user ID, 0, page, page size.
        params.add(74);
        params.add(orderTypeId);
        params.add(4);
        params.add(keyword);
        params.add(BaseApplication.getUserID());
        params.add(0);
        params.add(pageIndex);
        params.add(pageSize);
        // The response comes back through onDataLoaded.
        loadingCanceller.requestList(this,params);
    }

    @Override
    protected void onLoadMore() {
        // Requests the current pageIndex; an empty page does not advance it, so the next load more
        // asks for the same page again.
        super.onLoadMore();
        loadData();
    }

    @Override
    public void onTitleClick() {
        super.onTitleClick();
        sortHelper.showWithTitle(titleView);
    }

    @Override
    protected void onActionViewClick() {
        super.onActionViewClick();
        // Scanned text goes through setEditTextValue, so a scan matching exactly one row opens it
        // directly.
        ScanSheetFragment scanSheetFragment = new ScanSheetFragment();
        scanSheetFragment.setResultListener(result -> {
            this.setEditTextValue(result.getText());
            scanSheetFragment.dismiss();
            return false;
        });
        scanSheetFragment.show(getSupportFragmentManager(),"scanner");
    }

    @Override
    public void onDataLoaded(List<Map<String, String>> data, String[] columns, boolean isEmpty) {
        super.onDataLoaded(data, columns, isEmpty);
        // An empty result leaves the rows and pageIndex unchanged.
        if (!isEmpty){
            // Append mode adds the page at the end and moves to the next page; refresh mode
            // replaces the head rows and leaves pageIndex alone.
            if (!adapter.isAddToTop()){
                pageIndex++;
                adapter.addAll(data);
            }else {
                adapter.replaceHead(data);
            }
            // A scan search returning one row opens it as if tapped; after onSearch's clear,
            // getCount covers only this page.
            if (searching && adapter.getCount()==1)
                onItemClick(0);
        }
        // Both flags reset after every response, empty or not, so the next load appends and no
        // later load auto-opens.
        adapter.setAddToTop(false);
        searching = false;
    }
}
