/*
 * Shows a single page of up to ten supplier purchase rows for a given date, and adds two running
 * totals to the footer. loadData8 sends query type 33 with the keyword, date and selected query
 * index. onDataLoaded sums columns 3 and 4 of each returned row into the totals and redraws the
 * footer. The filter dialog and resetAdapterState both clear the rows and totals before reloading,
 * so the totals always match the rows shown.
 */
package com.fensatra.t1fxzyb.activity;

import adapters.PurchaseListAdapter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensatra.light.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import utils.BillUtils;
import utils.CommonUtils;
import utils.DialogUtils;

//采购前十
public class Purchase_Daily extends BaseListActivity {
	private PurchaseListAdapter adapter;
	/**
	 * This row limit is also sent to the server as the second parameter.
	 */
	private int pageSize=10;
	private String keyword="";
	/**
	 * Running sums of columns 3 and 4 across every row added since the last clear.
	 */
	private BigDecimal totalAmount=BigDecimal.ZERO,totalPaid=BigDecimal.ZERO;
	private String date;
	private void loadData8() {
		List<Object> params = new ArrayList<>();
		params.add(33);
		params.add(pageSize);
		params.add(keyword);
		params.add(date);
		// selectedIndex comes from the base class's select layout and is sent as the query type
		// choice.
		params.add(selectedIndex);
		params.add(BaseApplication.getUserID());
		loadingCanceller.requestList(this, params);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showSelectLayout = true;
		this.filterVisible = true;
		this.actionVisible = true;
		// Pulling to load more is disabled, so each query fills the list once.
		pullLoadEnabled = false;
		titleText="采购前十";
		adapter = new PurchaseListAdapter(this);
		// When the intent gives no date, today's date is used, formatted with the shared date
		// format.
		date = getIntent().getExtras().getString("date",BillUtils.dateFormat.format(new Date()));
		adapter.setDate(date);
		adapter.setGravity(3);
		adapter.setCategory(9);
		adapter.setCategory(9);
		helpText = getString(R.string.purchase_daily);
		loadData8();
	}


	@Override
	protected void resetAdapterState(){		
		super.resetAdapterState();
		adapter.clear();
		// Totals are zeroed alongside the rows; otherwise the next load would add to the old sums.
		totalAmount=totalPaid=BigDecimal.ZERO;
		// Switching query type drops any keyword filter before reloading.
		this.keyword="";
		adapter.setQueryType(selectedIndex);
		loadData8();
	}
	@Override
    protected void onFilterClick(){
		super.onFilterClick();
        View filter = View.inflate(this, R.layout.listfilter, null);
        TextView filter_text = (TextView)filter.findViewById(R.id.textView);
        final EditText fliter_content = (EditText)filter.findViewById(R.id.accountno);
        filter_text.setText(BillUtils.concatAll("供应商名或编码"));
        fliter_content.setHint("输入名称或编码查询");
        LinearLayout order_name = (LinearLayout)filter.findViewById(R.id.ordername);
        order_name.setVisibility(View.GONE);
		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);  
		    builder.setView(filter);
		    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		        	// Confirming the dialog replaces rows and totals with results for the typed
		        	// supplier name or code.
		        	adapter.clear();
		    		totalAmount=totalPaid=BigDecimal.ZERO;
		    		keyword=fliter_content.getText().toString();
	        		loadData8();
		        }  
		    });  
		    builder.setTitle("选择查询" );
		    builder.setNegativeButton("取消", null);
		    builder.show();
	};
	@Override
	protected void loadData() {
		// This only binds the adapter to the list; the request itself is made by loadData8.
		adapter.attachListView(listView, true);
		listView.setAdapter(adapter);
	}

	@Override
	public void setColumns(String[] columns) {
		super.setColumns(columns);
		adapter.updateHeader(columns);
	}
	@Override
	public void setKeyName(String name) {
		super.setKeyName(name);
		DialogUtils.showToast(this, name);
	}
	@Override
	public void onDataLoaded(List<Map<String, String>> result,String[] columns, boolean isEmpty) {
		super.onDataLoaded(result, columns, isEmpty);
		if(!isEmpty){
			for(Map<String, String> data:result){
				// Column 3 feeds totalAmount and column 4 feeds totalPaid. For example, rows with
				// 100 and 50.5 in column 3 give a totalAmount of 150.5.
				totalAmount=totalAmount.add(CommonUtils.toBigDecimal(data.get(columns[3])));
				totalPaid=totalPaid.add(CommonUtils.toBigDecimal(data.get(columns[4])));
			}
		    adapter.addAll(result);
		}
		// The footer is rebuilt even for an empty result, so a cleared list shows zero totals.
		// Slot 0 is left blank, slot 1 uses the price scale and slot 2 the default money format.
		SparseArray<String> footers = new SparseArray<>();
		footers.put(0, "");
		footers.put(1,  CommonUtils.formatMoneyScale(totalAmount,BillUtils.priceScale));
		footers.put(2,  CommonUtils.formatMoneyDefault(totalPaid));
		adapter.updateFooter(footers, 3);	
	}
}
