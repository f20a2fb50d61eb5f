/*
 * Shows a ledger summary table with header cell 0 and the accountNo, todaySales and priceRate
 * cells always hidden. Category 13 reads keys 2 to 6 with four money columns and labels suffixed
 * "(元)", and a tap on one of its rows opens Daily_Pay_In_ItemDetail. Every other category shows
 * keys 0 to 5, the last three as money. Money values become "***" when showAmount is false.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fensatra.t1fxzyb.activity.Daily_Pay_In_ItemDetail;

import java.util.Map;

import utils.BillUtils;
import utils.CommonUtils;

public class LedgerSummaryAdapter extends TableAdapter {
    /**
     * Used to start the detail activity from onRowClick.
     */
    private Context context5;

    public LedgerSummaryAdapter(Context context) {
        super(context);
        context5 = context;
    }

    /**
     * Category 13 skips keys 0 and 1 and hides col4, so it shows five cells; every other category
     * shows six. A null row binds nothing.
     */
    @Override
    public void bindRow(RowHolder holder, int position) {
        Map<String, String> data = (Map<String, String>) getItem(position);
        if (data == null)
            return;
        if (category == 13) {
            holder.accountName.setText(data.get(keys[2]));
            holder.comp.setText(showAmount ? CommonUtils.formatMoneyDefault(data.get(keys[3])) : "***");
            holder.col1.setText(showAmount ? CommonUtils.formatMoneyDefault(data.get(keys[4])) : "***");
            holder.col2.setText(showAmount ? CommonUtils.formatMoneyDefault(data.get(keys[5])) : "***");
            holder.col3.setText(showAmount ? CommonUtils.formatMoneyDefault(data.get(keys[6])) : "***");
            holder.col4.setVisibility(View.GONE);
        } else {
            holder.accountName.setText(data.get(keys[0]));
            holder.comp.setText(data.get(keys[1]));
            holder.col1.setText(data.get(keys[2]));
            holder.col2.setText(showAmount ? CommonUtils.formatMoneyDefault(data.get(keys[3])) : "***");
            holder.col3.setText(showAmount ? CommonUtils.formatMoneyDefault(data.get(keys[4])) : "***");
            holder.col4.setText(showAmount ? CommonUtils.formatMoneyDefault(data.get(keys[5])) : "***");
            // col4 is made visible again because the category 13 branch hides it, and a holder may
            // be bound again.
            holder.col4.setVisibility(View.VISIBLE);
        }

        holder.accountNo.setVisibility(View.GONE);
        holder.todaySales.setVisibility(View.GONE);
        holder.priceRate.setVisibility(View.GONE);
    }

    /**
     * Calls the base header first and then relabels it, so the header indexes line up with the key
     * offsets used in bindRow for each category.
     */
    @Override
    public void updateHeader(String[] data) {
        super.updateHeader(data);

        headerCells[0].setVisibility(View.GONE);

        if (category == 13) {
            headerCells[1].setText(data[2]);
            headerCells[2].setText(BillUtils.concatAll(data[3], "(元)"));
            // Cell 3 gets a fixed label instead of data[4], while its row column still reads
            // keys[4].
            headerCells[3].setText("本期应收(元)");
            headerCells[4].setText(BillUtils.concatAll(data[5], "(元)"));
            headerCells[5].setText(BillUtils.concatAll(data[6], "(元)"));
            headerCells[6].setVisibility(View.GONE);
        } else {
            headerCells[1].setText(data[0]);

            headerCells[2].setText(data[1]);

            headerCells[3].setText(data[2]);

            headerCells[4].setText(data[3]);

            headerCells[5].setText(data[4]);
            // Cells 5 and 6 are made visible again, since the category 13 branch hides cell 6.
            headerCells[5].setVisibility(View.VISIBLE);

            headerCells[6].setText(data[5]);
            headerCells[6].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only category 13 opens a screen. It passes type 13, a fixed title and the row's keys[0]
     * value as keyword, a column that this category does not display. A null row is ignored.
     */
    @Override
    public void onRowClick(int position) {
        super.onRowClick(position);
        Map<String, String> data = (Map<String, String>) getItem(position);
        if (category == 13) { // 应收总账明细跳转
            if (data == null)
                return;
            Intent intent = new Intent(context5, Daily_Pay_In_ItemDetail.class);
            intent.putExtra("type", 13);
            intent.putExtra("title", "应收总账明细");
            intent.putExtra("keyword", data.get(keys[0]));
            context5.startActivity(intent);
        }
    }
}
