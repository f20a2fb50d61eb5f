/*
 * Narrows the base table to a name column plus two columns, each a third of the screen wide, and
 * shows money figures as *** unless the display flags allow them. updateHeader stores the keys and
 * settles the flags, and bindRow reads both, so headers must be set before rows are bound.
 * Category 4 masks the keys[2] column, and every other category masks the keys[3] one.
 */
package adapters;

import android.content.Context;
import android.view.View;

import java.util.Map;

import utils.BillUtils;
import utils.CommonUtils;

public class MaskedTableAdapter extends TableAdapter {

    public MaskedTableAdapter(Context context) {
        super(context);
        // Each sized cell gets screenWidth / 3, e.g. 360 px on a 1080 px wide screen.
        columnDivisor = 3;
    }

    /**
     * 总计栏赋值
     */
    @Override
    protected void initFooter(View render) {
        super.initFooter(render);
        footerCells[0].setWidth(screenWidth / columnDivisor);
        footerCells[1].setWidth(screenWidth / columnDivisor);
    }

    /**
     * 表格的栏目标题
     * @param keys 表格的key值及栏目名称
     */
    @Override
    public void updateHeader(String[] keys) {
        super.updateHeader(keys);
        this.keys = keys;

        headerCells[0].setVisibility(View.GONE);
        if (category == 4) {
            headerCells[2].setText(BillUtils.concatAll(new String[]{keys[2], "(元)"}));
        }
        // For category 5, amounts show only when both flags are set, because bindRow's non-4
        // branch tests showAmount alone.
        if(category == 5)
            showAmount = showAmount & showCost;
        headerCells[2].setWidth(screenWidth / columnDivisor);
        headerCells[3].setWidth(screenWidth / columnDivisor);


    }

    @Override
    public void bindRow(RowHolder holder, int position) {
        Map<String, String> map = (Map<String, String>) getItem(position);
        if (map == null)
            return;
        holder.accountName.setText(map.get(keys[1]));
        holder.comp.setWidth(screenWidth / columnDivisor);
        if (category == 4) {
            holder.comp.setText(showAmount && showCost ? CommonUtils.formatMoneyDefault(map.get(keys[2])) : "***");
            holder.col1.setText(map.get(keys[3]));
        } else {
            holder.comp.setText(map.get(keys[2]));
            holder.col1.setText(showAmount ? CommonUtils.formatMoneyDefault(map.get(keys[3])) : "***");
        }
        holder.col1.setWidth(screenWidth / columnDivisor);
        holder.col2.setVisibility(View.GONE);
        holder.col3.setVisibility(View.GONE);
        holder.accountNo.setVisibility(View.GONE);
        holder.col4.setVisibility(View.GONE);
        holder.todaySales.setVisibility(View.GONE);
        holder.priceRate.setVisibility(View.GONE);
    }
}
