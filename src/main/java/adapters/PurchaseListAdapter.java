/*
 * Shows purchases as a four-column table: keys[1] to keys[4] fill the header and rows, and keys[0]
 * holds the goods id used only on click. A row click opens a detail screen carrying the category,
 * query type and date given through the setters.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;

import com.fensatra.t1fxzyb.activity.List_Item_Detail;

import java.util.Map;

import utils.BillUtils;
import utils.CommonUtils;

public class PurchaseListAdapter extends TableAdapter {
	
	private Context context7; 
	private int queryType;
	private String date;
	public PurchaseListAdapter(Context context) {
		super(context);
		this.context7 = context;
	}

	@Override
	public void updateHeader(String[] keys) {
		// Cell 0 is hidden and cells 1 to 4 each take a quarter of the screen width; all later
		// cells are hidden.
		this.keys = keys;
		headerCells[0].setVisibility(View.GONE);
		for (int i = 1; i < headerCells.length; i++) {
			if(i <= 4) {
				headerCells[i].setText(keys[i]);
				headerCells[i].setWidth(screenWidth/4);
			}else {
				headerCells[i].setVisibility(View.GONE);
			}
		}
		// Amounts stay visible only while both showAmount and showCost are true.
		showAmount = showAmount && showCost;
		
	}

	@Override
	public void bindRow(RowHolder holder, int position) {
		@SuppressWarnings("unchecked")
		Map<String, String> item = (Map<String, String>) getItem(position);
		if (item == null)
			return;
		holder.accountNo.setVisibility(View.GONE);
		holder.accountName.setText(item.get(keys[1]));
		holder.comp.setText(item.get(keys[2]));
		holder.comp.setWidth(screenWidth/4);
		// Price uses BillUtils.priceScale; the amount is masked as "***" when hidden.
		holder.col1.setText(CommonUtils.formatMoneyScale(item.get(keys[3]), BillUtils.priceScale));
		holder.col1.setWidth(screenWidth/4);
		holder.col2.setText(showAmount?CommonUtils.formatMoneyDefault(item.get(keys[4])):"***");
		holder.col2.setWidth(screenWidth/4);
		holder.col3.setVisibility(View.GONE);
		holder.col4.setVisibility(View.GONE);
		holder.todaySales.setVisibility(View.GONE);
		holder.priceRate.setVisibility(View.GONE);

	}

	@Override
	public void onRowClick(int position) {
		super.onRowClick(position);
		@SuppressWarnings("unchecked")
		Map<String, String> item = (Map<String, String>) getItem(position);
		if (item == null)
			return;
		Intent intent = new Intent(context7, List_Item_Detail.class);
        intent.putExtra("type", category);
        intent.putExtra("QueryType", queryType);
        intent.putExtra("date", date);
        intent.putExtra("title", "商品采购明细");
        // The goods id is added only when keys[0]'s value is not the empty string.
        if (!"".equals(item.get(keys[0]))) {
            intent.putExtra("goodsid", CommonUtils.toInt(item.get(keys[0])));
        }
        context7.startActivity(intent);
	}
	public void setQueryType(int type) {
		queryType = type;
	}
	@Override
	public void updateFooter(SparseArray<String> result, int col) {
		super.updateFooter(result, col);
		// Cells before col get a quarter width and the rest are hidden. Cell 1's text is replaced
		// by result.get(1) only when there are rows.
		for(int i = 0; i < footerCells.length; i++) {
			if(i < col) {
				footerCells[i].setWidth(screenWidth/4);
			}else {
				footerCells[i].setVisibility(View.GONE);
			}
		}
		if (getCount() > 0) {
			footerCells[1].setText(result.get(1));
		}
	}
	public void setDate(String date) {
		this.date = date;
	}
}
