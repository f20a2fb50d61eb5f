/*
 * Shows a two-column list of a name from keys[0] and a money value from keys[2], each half the
 * screen wide, and hides the row views it does not use.
 */
package adapters;

import android.content.Context;
import android.view.View;

import java.util.Map;

import utils.CommonUtils;

public class SimpleListAdapter extends TableAdapter {

    public SimpleListAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindRow(RowHolder holder, int position) {
        Map<String, String> item = (Map<String, String>) getItem(position);
        if (item == null) {
            return;
        }
        holder.accountName.setText(item.get(keys[0]));
        holder.comp.setWidth(screenWidth / 2);
        // The value goes in comp, sized to half the width so it lines up with header cell 2;
        // keys[1] is never shown.
        holder.comp.setText(showAmount ? CommonUtils.formatMoneyDefault(item.get(keys[2])) : "***");
        holder.col1.setVisibility(View.GONE);
        holder.col2.setVisibility(View.GONE);
        holder.col3.setVisibility(View.GONE);
        holder.accountNo.setVisibility(View.GONE);
        holder.col4.setVisibility(View.GONE);
        holder.todaySales.setVisibility(View.GONE);
        holder.priceRate.setVisibility(View.GONE);
    }

    @Override
    public void updateHeader(String[] values) {
        super.updateHeader(values);
        headerCells[0].setVisibility(View.GONE);
        headerCells[2].setWidth(screenWidth / 2);

    }
}
