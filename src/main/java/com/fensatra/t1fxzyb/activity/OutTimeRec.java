/*
 * Lists query type 4 for the current user page by page, using the device's current date as the
 * date parameter. It follows the same flow as the other paged list: each page is appended and
 * advances the counter, a refresh swaps fresh rows in at the head, and tapping a row passes all
 * its columns to OutTimeWarnDetail. The column 10 value is shown formatted only when the
 * ordergoods permission flag is set, and masked otherwise.
 */
package com.fensatra.t1fxzyb.activity;

import adapters.DataAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fensatra.light.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import utils.BillUtils;
import utils.CommonUtils;
import utils.ConfigLoader;
import utils.ConfigLoader.PermissionCallback;

public class OutTimeRec extends BaseListActivity2 {
    private DataAdapter<Map<String, String>> productAdapter;
	private int pageSize = 20;
	/**
	 * Next page to fetch; it grows by one for each non-empty appended page.
	 */
	private int page = 1;
	
	private void loadData(){
		List<Object> params = new ArrayList<>();
		// The parameter order is positional: type 4, page size, page, an empty string, the date
		// and the user id.
		params.add(4);
		params.add(pageSize);
		params.add(page);
		params.add("");
		// The device clock is used here, not the server date.
		params.add(new Date());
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
	public void onDataLoaded(List<Map<String, String>> result,
			String[] columns, boolean isEmpty) {
		super.onDataLoaded(result, columns, isEmpty);
		if(!isEmpty){
			// Outside a refresh, rows go to the end and the counter moves on. For example, page 1
			// with 20 rows loaded makes page 2.
			if(!productAdapter.isAddToTop()){
				page ++ ;
				productAdapter.addAll(result);
			}
			else
				productAdapter.replaceHead(result);
		}
		// This always clears the refresh mode, including when the result is empty.
		productAdapter.setAddToTop(false);
	}
	@Override
	protected void onRefresh() {
		super.onRefresh();
		// request the first page again, then restore the current page index
		int index = page;
		page = 1;
		productAdapter.setAddToTop(true);
		loadData();
		page = index;
	}
	@Override
	public void loadContent() {
		// The adapter is created here. Callbacks that use productAdapter rely on this having run
		// first.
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
				// Indices 0, 5, 6 and 10 are fixed positions, so fewer than 11 columns would break
				// binding.
				p_name.setText(item.get(getColumns()[0]));
				type.setText(item.get(getColumns()[5]));
				unit.setText(item.get(getColumns()[6]));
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
		ConfigLoader loader = new ConfigLoader(this, "ordergoods");
		loader.load(new PermissionCallback() {
			
			@Override
			public void onLoaded(ConfigLoader.ConfigMap permissions) {
				// The flag decides whether bindHolder shows the formatted column 10 value or
				// asterisks.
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
        // Every column value is copied under its own name, plus the ordered name list under type
        // for the detail screen.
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
	public void setKeyName(String name) {
		// This only delegates, so the key name is handled by the base class alone.
		super.setKeyName(name);

	}
	@Override
	public void setColumns(String[] columns) {
	    productAdapter.setColumns(columns);
	}
    
}
