/*
 * Uses the same seven-column row layout as the amount list, except that column 6 is formatted to
 * the price scale instead of the default money format, and the header is left to TableAdapter.
 */
package adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import java.util.Map;

import utils.BillUtils;
import utils.CommonUtils;

public class DetailListAdapter extends TableAdapter {

    public DetailListAdapter(Context context) {
        super(context);
    }

    @Override
    public void updateFooter(SparseArray<String> values, int totalItemSize) {
        super.updateFooter(values, totalItemSize);
        // Footer cell 3 takes entry 3 of the totals; an empty adapter skips this and leaves the
        // base footer as is.
        if (getCount() > 0) {
            footerCells[3].setText(values.get(3));
        }
    }

    @Override
    public void bindRow(RowHolder holder, int position) {
        Map<String, String> item = (Map<String, String>) getItem(position);
        if (item == null) {
            return;
        }
        holder.accountNo.setText(item.get(keys[0]));
        holder.accountName.setText(item.get(keys[1]));
        holder.comp.setText(item.get(keys[2]));
        holder.col1.setText(item.get(keys[3]));
        holder.col2.setText(item.get(keys[4]));
        holder.col3.setText(CommonUtils.formatMoneyScale(item.get(keys[5]), BillUtils.priceScale));
        // Hidden amounts show "***" in place of the value, so the column is never empty.
        holder.col4.setText(showAmount ? CommonUtils.formatMoneyScale(item.get(keys[6]), BillUtils.priceScale) : "***");

        holder.todaySales.setVisibility(View.GONE);
        holder.priceRate.setVisibility(View.GONE);
    }
}
