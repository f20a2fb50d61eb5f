/*
 * Renders rows of string maps as a seven-column table on top of TableAdapter. Column 5 is
 * formatted to the price scale, column 6 is masked as "***" when amounts are hidden, and the
 * footer carries a total in cell 3.
 */
package adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import java.util.Map;

import utils.BillUtils;
import utils.CommonUtils;

public class AmountListAdapter extends TableAdapter {

    public AmountListAdapter(Context context) {
        super(context);
    }

    @Override
    public void updateFooter(SparseArray<String> values, int totalItemSize) {
        super.updateFooter(values, totalItemSize);
        // Footer cell 3 takes entry 3 of the totals only when there are rows; an empty list leaves
        // the cell as the base update left it.
        if (getCount() > 0) {
            footerCells[3].setText(values.get(3));
        }
    }

    @Override
    public void updateHeader(String[] values) {
        super.updateHeader(values);
        // For category 22 the amount column stays visible only if showAmount and showCost are both
        // true after the base header update.
        if (category == 22) {
            showAmount &= showCost;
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
        if (showAmount) {
            holder.col4.setText(CommonUtils.formatMoneyDefault(item.get(keys[6])));
        } else {
            holder.col4.setText("***");
        }
        holder.todaySales.setVisibility(View.GONE);
        holder.priceRate.setVisibility(View.GONE);
    }

}
