/*
 * Shows a table with a name from keys[0] and an amount from keys[1], using the header labels
 * themselves as row keys. It masks the amount when the context is a Stock_List and showCost is
 * false.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fensatra.t1fxzyb.activity.Stock_List;

import java.util.Map;

import utils.CommonUtils;

public class StockListAdapter2 extends TableAdapter {

    /**
     * Held only for the Stock_List check in updateHeader.
     */
    private Context context;

    public StockListAdapter2(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void bindRow(RowHolder holder, int position) {
        Map<String, String> item = (Map<String, String>) getItem(position);
        if (item == null) {
            return;
        }
        holder.accountNo.setVisibility(View.GONE);
        holder.accountName.setText(item.get(keys[0]));
        // comp and col2 are blanked rather than hidden, so comp keeps its space under the blank
        // header cell 2.
        holder.comp.setText("");
        holder.col1.setText(showAmount ? CommonUtils.formatMoneyDefault(item.get(keys[1])) : "***");
        holder.col2.setText("");
        holder.col3.setVisibility(View.GONE);
        holder.col4.setVisibility(View.GONE);
        holder.todaySales.setVisibility(View.GONE);
        holder.priceRate.setVisibility(View.GONE);
    }

    @Override
    public void updateHeader(String[] values) {
        super.updateHeader(values);
        if (context instanceof Stock_List) {
            showAmount &= showCost;
        }
        // Header values become the row keys after the base update, so values[0] and values[1] are
        // both the column labels and the fields bindRow reads.
        keys = values;
        //只显示前四列表头，其中第1、3列有标题
        for (int i = 0; i < headerCells.length; i++) {
            if (i < 4) {
                headerCells[i].setVisibility(View.VISIBLE);
                if (i == 1) {
                    headerCells[i].setText(values[0]);
                } else if (i == 3) {
                    headerCells[i].setText(values[1]);
                } else {
                    headerCells[i].setText("");
                }
            }
        }
        headerCells[0].setVisibility(View.GONE);
    }
}
