/*
 * Lays out sales tables differently per category. Categories 16, 17, 19 and 20 have their own row
 * layouts; other categories get generic headers, and bindRow sets no cells for them. Clicking a
 * row in category 16 opens receivable details. Category 19 first loads a permission config
 * asynchronously and opens the order detail only if viewing is allowed. Other categories except 17
 * and 20 open the order detail at once, and 17 and 20 do nothing beyond the base class.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;

import com.fensatra.t1fxzyb.activity.Daily_Pay_In_ItemDetail;
import com.fensatra.t1fxzyb.activity.Sales_Order_Detail;

import java.util.Map;

import utils.BillUtils;
import utils.CommonUtils;
import utils.ConfigLoader;
import utils.DialogUtils;

public class SalesOrderAdapter extends TableAdapter {
	
	private Context context6; 
	private int queryType;
	public SalesOrderAdapter(Context context) {
		super(context);
		this.context6 = context;
	}

	@Override
	public void updateHeader(String[] items) {
		headerCells[0].setVisibility(View.GONE);
		keys = items;
		// Category 16: header cell i shows items[i-1], then cells 2 and 3 each take a third of the
		// width. Cell 3 gets a fixed label and cell 4 is hidden even when items fills it.
		if (category == 16) {
			for (int i = 1; i < headerCells.length; i++) {
				if(i<=items.length){
					headerCells[i].setText(items[i - 1]);
				}else{
					headerCells[i].setVisibility(View.GONE);
				}
			}
			headerCells[2].setWidth(screenWidth/3);
			headerCells[3].setWidth(screenWidth/3);
			headerCells[3].setText("应付金额");
			headerCells[4].setVisibility(View.GONE);
		}else if(category == 20) {
			// Category 20 shows items in the order 3, 1, 0, 4, 2, which is the order bindRow fills
			// its cells. items needs at least five entries.
			headerCells[1].setText(items[3]);
			headerCells[2].setText(items[1]);
			headerCells[3].setText(items[0]);
			headerCells[4].setText(items[4]);
			headerCells[5].setText(items[2]);
			for(int i=6;i<headerCells.length;i++){
				headerCells[i].setVisibility(View.GONE);
			}
		}else if(category == 19) {
			for (int i = 1; i < headerCells.length; i++) {
				if(i<=items.length){
					headerCells[i].setText(items[i - 1]);
				}else{
					headerCells[i].setVisibility(View.GONE);
				}
			}
		}else {
			// Header cell i shows items[i-1], and cells past items.length are hidden.
			for (int i = 1; i < headerCells.length; i++) {
				if(i<=items.length){
					headerCells[i].setText(items[i - 1]);
				}else{
					headerCells[i].setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void bindRow(RowHolder holder, int position) {
		@SuppressWarnings("unchecked")
		Map<String, String> item = (Map<String, String>) getItem(position);
		if (item == null)
			return;
		// Category 17 shows keys[0] to keys[4] as raw strings with no masking.
		if (category == 17) {
			holder.accountNo.setVisibility(View.GONE);
			holder.accountName.setText(item.get(keys[0]));
			holder.comp.setText(item.get(keys[1]));
			holder.col1.setText(item.get(keys[2]));
			holder.col2.setText(item.get(keys[3]));
			holder.col3.setText(item.get(keys[4]));
			holder.col4.setVisibility(View.GONE);
			holder.todaySales.setVisibility(View.GONE);
			holder.priceRate.setVisibility(View.GONE);
		}else if(category == 20) {
			holder.accountNo.setVisibility(View.GONE);
			holder.accountName.setText(item.get(keys[3]));
			holder.comp.setText(item.get(keys[1]));
			holder.col1.setText(item.get(keys[0]));
			holder.col2.setText(item.get(keys[4]));
			
			// Amounts use the default money format, or "***" when showAmount is false.
			holder.col3.setText(showAmount? CommonUtils.formatMoneyDefault(item.get(keys[2])):"***");
			holder.col4.setVisibility(View.GONE);
			holder.todaySales.setVisibility(View.GONE);
			holder.priceRate.setVisibility(View.GONE);
		}else if(category == 19) {
			holder.accountNo.setVisibility(View.GONE);
			holder.accountName.setText(item.get(keys[0]));
			holder.comp.setText(item.get(keys[1]));
			holder.col1.setText(item.get(keys[2]));
			// The price uses BillUtils.priceScale, while the amount in col3 can be masked.
			holder.col2.setText(CommonUtils.formatMoneyScale(item.get(keys[3]),BillUtils.priceScale));
			holder.col3.setText(showAmount?CommonUtils.formatMoneyDefault(item.get(keys[4])):"***");
			holder.col4.setVisibility(View.GONE);
			holder.todaySales.setVisibility(View.GONE);
			holder.priceRate.setVisibility(View.GONE);
		}else if (category == 16){
			holder.accountNo.setVisibility(View.GONE);
			holder.accountName.setText(item.get(keys[0]));
			// Category 16 shows two amounts, each masked when hidden and each a third of the
			// screen width.
			holder.comp.setText(showAmount?CommonUtils.formatMoneyDefault(item.get(keys[1])):"***");
			holder.comp.setWidth(screenWidth/3);
			holder.col1.setText(showAmount? CommonUtils.formatMoneyDefault(item.get(keys[2])):"***");
			holder.col1.setWidth(screenWidth/3);
			holder.col2.setVisibility(View.GONE);
			holder.col3.setVisibility(View.GONE);
			holder.col4.setVisibility(View.GONE);
			holder.todaySales.setVisibility(View.GONE);
			holder.priceRate.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRowClick(int position) {
		super.onRowClick(position);
		@SuppressWarnings("unchecked")
		final Map<String, String> item = (Map<String, String>) getItem(position);
		if (item == null)
			return;

		if (category == 16) {
			Intent intent = new Intent(context6,Daily_Pay_In_ItemDetail.class);
			// Category 16 sends keys[3]'s value as keyword, with type 16.
			intent.putExtra("keyword", item.get(keys[3]));
			intent.putExtra("title", "客户应收明细");
			intent.putExtra("QueryType", queryType);
			intent.putExtra("type", 16);
			context6.startActivity(intent);
		} else if(category == 19) {
			// The order-type config for type id 6 is loaded, and the detail opens inside the
			// callback only if its "查看" entry is true. Otherwise a toast is shown.
			ConfigLoader order_type_loader = new ConfigLoader(context6, "order_type_conf");
			order_type_loader.setTypeId(6);
			order_type_loader.load((ConfigLoader.ConfigMap result) -> {
				if (result.get("查看")) {
					Intent intent6 = new Intent(context6,Sales_Order_Detail.class);
					intent6.putExtra("keyword", item.get(keys[0]));
					intent6.putExtra("ordertype", "销售订单");
					intent6.putExtra("orderdate", item.get(keys[1]));
					intent6.putExtra("QueryType", queryType);
					intent6.putExtra("category", category);
					intent6.putExtra("title", "销售订单明细");
					context6.startActivity(intent6);
				} else {
					DialogUtils.showToast(context6, "你没有权限执行该行为");
				}
			});
		}else if(category != 17 && category != 20){
			// Other categories treat keys[3] as keyword, keys[1] as order type and keys[0] as
			// order date.
			Intent intent = new Intent(context6,Sales_Order_Detail.class);
			intent.putExtra("keyword", item.get(keys[3]));
			intent.putExtra("ordertype", item.get(keys[1]));
			intent.putExtra("orderdate", item.get(keys[0]));
			intent.putExtra("QueryType", queryType);
			intent.putExtra("title", "客户应收明细");
			context6.startActivity(intent);
		}
	}
	public void setQueryType(int type) {
		queryType = type;
	}
	@Override
	public void updateFooter(SparseArray<String> result, int col) {
		super.updateFooter(result, col);
		// Category 16 gives footer cells 0 and 1 a third of the width each. Category 19 replaces
		// cell 2's text with result.get(2) only when there are rows.
		if (category == 16) {
			footerCells[0].setWidth(screenWidth/3);
			footerCells[1].setWidth(screenWidth/3);
		}else if(category == 19){
			if (getCount() > 0) {
				footerCells[2].setText(result.get(2));
			}
		}
	}
}
