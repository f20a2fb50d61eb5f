/*
 * Shows stock per warehouse by reading fixed map keys rather than the keys array, and updateHeader
 * ignores its argument and writes labels matching those keys. Outside demo mode the location and
 * virtual-stock columns are hidden in both header and rows. The available column follows
 * isShowAvailable.
 */
package adapters;

import android.content.Context;
import android.view.View;

import com.fensatra.goods.AppConfig;

import java.util.Map;

import utils.BillUtils;
import utils.CommonUtils;

public class StockListAdapter extends TableAdapter {

	public StockListAdapter(Context context) {
		super(context);
	}

	@Override
	public void bindRow(RowHolder holder, int position) {
		@SuppressWarnings("unchecked")
		Map<String, String> item = (Map<String, String>) getItem(position);
		if (item == null)
			return;
		holder.accountNo.setVisibility(View.GONE);
		holder.accountName.setText(item.get("仓库名称"));
		// On-hand and virtual quantities are masked when showAmount is false, but the available
		// quantity is not.
		if(!showAmount) {
			holder.col1.setText("***");
			holder.col3.setText("***");
		}else {
			holder.col1.setText(CommonUtils.formatMoneyScale(item.get("现存量"), BillUtils.priceScale));
			holder.col3.setText(CommonUtils.formatMoneyScale(item.get("虚拟库存"), BillUtils.priceScale));
		}
		if(isShowAvailable()) {
			holder.comp.setText(CommonUtils.formatMoneyScale(item.get("可用量"), BillUtils.priceScale));
		}else {
			holder.comp.setVisibility(View.GONE);
		}
		holder.col2.setText(item.get("货位名称"));
		holder.col4.setVisibility(View.GONE);
		holder.todaySales.setVisibility(View.GONE);
		holder.priceRate.setVisibility(View.GONE);
		// These two cells are hidden in the same mode that hides header cells 4 and 5, keeping
		// columns aligned.
		if(!AppConfig.demoMode) {
			holder.col2.setVisibility(View.GONE);
			holder.col3.setVisibility(View.GONE);
		}
	}

	@Override
	public void updateHeader(String[] keys) {
		headerCells[0].setVisibility(View.GONE);
		headerCells[1].setText("仓库名称");
		headerCells[2].setText("可用量");	
		headerCells[3].setText("现存量");
		headerCells[4].setText("货位名称");
		headerCells[5].setText("虚拟库存");
		if(!isShowAvailable()) {
			headerCells[2].setVisibility(View.GONE);
		}
		if(!AppConfig.demoMode) {
			headerCells[4].setVisibility(View.GONE);
			headerCells[5].setVisibility(View.GONE);
		}
		// Header cells from index 6 on are always hidden.
		for(int j = 6;j < headerCells.length; j++) {
			headerCells[j].setVisibility(View.GONE);
		}
	}
	
}
