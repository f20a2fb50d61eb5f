/*
 * Shows a paged list of query type 3 for the current user, dated with the server date, and opens a
 * detail screen when a row is tapped. loadData packs the query parameters. onDataLoaded appends
 * each new page and advances the page counter; after onRefresh it replaces the head of the list
 * instead. The adapter built in loadContent shows the column 10 value only when the ordergoods
 * permission flag allows it.
 */
package com.fensatra.t1fxzyb.activity;

import adapters.DataAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fensatra.light.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import utils.BillUtils;
import utils.CommonUtils;
import utils.ConfigLoader;
import utils.ConfigLoader.PermissionCallback;

public class OutTimePay extends BaseListActivity2 {
    private DataAdapter<Map<String, String>> productAdapter;
	/**
	 * Rows per request, sent as the second query parameter.
	 */
	private int pageSize = 20;
	/**
	 * Next page to request, starting at 1; onDataLoaded increments it after each appended page, so
	 * after two loads it is 3.
	 */
	private int page = 1;
	
	private void loadData(){
		// Positional parameters, in order: query type 3, page size, page, an empty string, the
		// server date and the user id. Reordering them changes what requestList sends.
		List<Object> params = new ArrayList<>();
		params.add(3);
		params.add(pageSize);
		params.add(page);
		params.add("");
		params.add(BaseApplication.getServerDate());
		params.add(BaseApplication.getUserID());
		loadingCanceller.requestList(this, params);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);

    	titleText = getIntent().getStringExtra("title");
    	
    	searchLayoutVisible = false;
 		actionVisible = false;
        loadData();
	}
	@Override
	protected void onRefresh() {
		super.onRefresh();
		// request the first page again, then restore the current page index
		int index = page;
		page = 1;
		// Tells onDataLoaded to replace the head rows rather than append and advance page.
		productAdapter.setAddToTop(true);
		loadData();
		// page was boxed into the parameter list when loadData ran, so restoring it here does not
		// change the request for page 1. With page 3, the refresh asks for page 1 and the next
		// load-more still asks for page 3.
		page = index;
	}
	@Override
	public void loadContent() {
		// productAdapter exists only after this runs, yet onRefresh, onItemClick, onDataLoaded and
		// setColumns all dereference it.
		productAdapter = new DataAdapter<Map<String, String>>(this) {

			@Override
			public int getLayoutId() {
				return R.layout.product_detail;
			}
			@Override
			public void bindHolder(ViewHolder holder, int index) {
				Map<String, String> item = getItem(index);
				if(item==null) return;
				TextView p_name = holder.findView(R.id.product_name);
				TextView unit = holder.findView(R.id.unit);
				TextView type = holder.findView(R.id.type);
				TextView product_spec = holder.findView(R.id.spec);
				TextView number = holder.findView(R.id.number);
				TextView price = holder.findView(R.id.price);
				TextView total_money = holder.findView(R.id.total_money);
				// Columns 0, 5, 6 and 10 are read by position, so the column array must hold at
				// least 11 names.
				p_name.setText(item.get(getColumns()[0]));
				type.setText(item.get(getColumns()[5]));
				unit.setText(item.get(getColumns()[6]));
				// The selectable flag comes from the permission callback below; without it the
				// value is replaced by asterisks after the column name.
				if(isSelectable())
					number.setText(BillUtils.concatAll(getColumns()[10],":",CommonUtils.formatMoneyDefault(item.get(getColumns()[10]))));
				else
					number.setText(BillUtils.concatAll(getColumns()[10],":***"));
				price.setVisibility(View.GONE);
				total_money.setVisibility(View.GONE);
				product_spec.setVisibility(View.GONE);
			}
		};
		listView.setAdapter(productAdapter);
		ConfigLoader loader = new ConfigLoader(this, "ordergoods") ;
		loader.load(new PermissionCallback() {
			
			@Override
			public void onLoaded(ConfigLoader.ConfigMap permissions) {
				// The permission only toggles the adapter's selectable flag, which bindHolder
				// checks on each bind.
				boolean permis = permissions.get("查看金额权限");
				productAdapter.setSelectable(permis);
				
			}
		});
	}
	@Override
	protected void onItemClick(int position) {
		super.onItemClick(position);
		Intent intent = new Intent(this,OutTimeWarnDetail.class);    
        Map<String, String> item = productAdapter.getItem(position);
        if(item==null) return;	
        Bundle bundle = new Bundle();  
        // Each cell is stored under its column name, and the name list goes under type.
        // OutTimeWarnDetail fills its fields only when that list has at least 14 entries.
        for(String k : productAdapter.getColumns()){
        	bundle.putString(k, item.get(k));
        }
 	    bundle.putStringArray("type", productAdapter.getColumns());
 	    intent.putExtras(bundle);	    
        startActivity(intent);
	}
	@Override
	protected void onLoadMore() {
		super.onLoadMore();
		loadData();
	}
	@Override
	public void onDataLoaded(List<Map<String, String>> result,
			String[] columns, boolean isEmpty) {
		super.onDataLoaded(result, columns, isEmpty);
		if(!isEmpty){
			if(!productAdapter.isAddToTop()){
				page ++ ;
				productAdapter.addAll(result);
			}
			else
				productAdapter.replaceHead(result);
		}
		// This is reset even for an empty result, so a refresh that returns nothing does not make
		// the next load-more replace rows.
		productAdapter.setAddToTop(false);
	}
	@Override
	public void setColumns(String[] columns) {
	    productAdapter.setColumns(columns);
	}
    
}
