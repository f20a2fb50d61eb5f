/*
 * Lists goods lines with spec and model joined into one column. The header array itself becomes
 * the row keys and the base updateHeader is not called, so header labels and map lookups come from
 * the same array.
 */
package adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import java.util.Map;

import utils.BillUtils;
import utils.CommonUtils;

public class SpecListAdapter extends TableAdapter {
    public SpecListAdapter(Context context) {
        super(context);
    }

    @Override
    public void updateFooter(SparseArray<String> values, int totalItemSize) {
        super.updateFooter(values, totalItemSize);
        if (getCount() > 0) {
            // The footer total goes in cell 2, and only when rows exist.
            footerCells[2].setText(values.get(2));
        }
    }

    @Override
    public void updateHeader(String[] values) {
        // Header labels double as map keys, so keys[7] is both the text of header cell 1 and the
        // field bindRow puts in accountName.
        keys = values;
        headerCells[0].setVisibility(View.GONE);
        headerCells[1].setText(values[7]);
        headerCells[2].setText("规格/型号");
        headerCells[3].setText(values[9]);
        headerCells[4].setText(values[8]);
        headerCells[5].setText(values[10]);
        headerCells[6].setText("折后金额");
        headerCells[7].setVisibility(View.GONE);
        headerCells[8].setVisibility(View.GONE);
    }

    @Override
    public void bindRow(RowHolder holder, int position) {
        Map<String, String> item = (Map<String, String>) getItem(position);
        if (item == null) {
            return;
        }
        holder.accountNo.setVisibility(View.GONE);// 单号
        holder.accountName.setText(item.get(keys[7]));
        // Joins keys[11] and keys[12] with "/" under the fixed "规格/型号" header.
        holder.comp.setText(BillUtils.concatAll(item.get(keys[11]), "/", item.get(keys[12])));//规格/型号
        holder.col1.setText(item.get(keys[9]));
        holder.col2.setText(CommonUtils.formatMoneyScale(item.get(keys[8]), BillUtils.priceScale));
        // Column 3 is formatted with BillUtils.scale, while column 2 uses priceScale.
        holder.col3.setText(showAmount ? CommonUtils.formatMoneyScale(item.get(keys[10]), BillUtils.scale) : "***");
        holder.col4.setText(showAmount ? CommonUtils.formatMoneyDefault(item.get(keys[15])) : "***");//折后金额
        holder.todaySales.setVisibility(View.GONE);
        holder.priceRate.setVisibility(View.GONE);
    }

}
