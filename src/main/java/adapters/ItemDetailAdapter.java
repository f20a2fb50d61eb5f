/*
 * Binds item detail rows in a table adapter, choosing columns by the inherited category.
 * updateHeader stores the header array as keys, and bindRow then reads each row map by those same
 * header strings, so a header must be set before rows are bound. Categories 12/8 and 9 pick their
 * own key indexes and hide the ninth header cell, while the other categories use the base header.
 * Money columns show "***" when showAmount is false.
 */
package adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import com.fensatra.t1fxzyb.activity.List_Item_Detail;

import java.util.Map;

import utils.BillUtils;
import utils.CommonUtils;

public class ItemDetailAdapter extends TableAdapter {
    /**
     * Used only to check whether the hosting screen is a List_Item_Detail when the footer is
     * updated.
     */
    private Context context4;

    public ItemDetailAdapter(Context context) {
        super(context);
        context4 = context;
    }

    /**
     * Fills the footer through the base class, then on List_Item_Detail screens puts the value at
     * key 3 of data into footer cell 3. An empty list skips that step and leaves cell 3 as the
     * base call set it.
     */
    @Override
    public void updateFooter(SparseArray<String> data, int totalCount) {
        super.updateFooter(data, totalCount);
        if (context4 instanceof List_Item_Detail) {
            if (getCount() > 0) {
                footerCells[3].setText(data.get(3));
            }
        }
    }

    /**
     * Keeps data as keys so bindRow looks up row values by these header strings. Categories 12/8
     * read indexes up to 15, so data needs at least 16 entries; category 9 reads up to 12, so it
     * needs at least 13.
     */
    @Override
    public void updateHeader(String[] data) {
        keys = data;
        if (category == 12 || category == 8) {
            headerCells[0].setText(keys[0]);
            headerCells[1].setText(keys[1]);
            headerCells[2].setText(keys[7]);

            // Cell 3 takes a fixed label instead of a key, because bindRow fills this column from
            // two fields, keys 11 and 12, joined with a slash.
            headerCells[3].setText("规格/型号");

            headerCells[4].setText(keys[9]);
            headerCells[5].setText(keys[8]);
            headerCells[6].setText(keys[10]);
            headerCells[7].setText(keys[15]);
            // The ninth header cell is hidden to match bindRow, which hides priceRate for these
            // categories.
            headerCells[8].setVisibility(View.GONE);
        } else if (category == 9) {
            headerCells[0].setText(keys[1]);

            headerCells[1].setText(keys[2]);

            headerCells[2].setText(keys[3]);

            headerCells[3].setText("规格/型号");

            headerCells[4].setText(keys[6]);
            headerCells[5].setText(keys[7]);
            headerCells[6].setText(keys[11]);
            headerCells[7].setText(keys[12]);
            headerCells[8].setVisibility(View.GONE);
            // Narrows showAmount to showAmount && showCost. For example, showAmount true with
            // showCost false turns col4 and todaySales into "***" in bindRow. The flag is
            // overwritten, so it stays false on later calls.
            if (showAmount && showCost) {
                showAmount = true;
            } else {
                showAmount = false;
            }
        } else {
            // Any other category takes the base header; category 7 then replaces cell 3 with a
            // fixed label.
            super.updateHeader(data);
            if (category == 7) {
                headerCells[3].setText("供应商名称");
            }
        }
    }

    /**
     * Writes one row by category. A category with no branch here leaves the holder's views as they
     * were, and a null row binds nothing.
     */
    @Override
    public void bindRow(RowHolder holder, int position) {
        Map<String, String> data = (Map<String, String>) getItem(position);
        if (data == null)
            return;
        if (category == 12 || category == 8) {
            holder.accountNo.setText(data.get(keys[0]));
            holder.accountName.setText(data.get(keys[1]));
            holder.comp.setText(data.get(keys[7]));
            // Joins keys 11 and 12 with "/" through BillUtils.concatAll, matching the fixed label
            // in header cell 3.
            holder.col1.setText(BillUtils.concatAll(data.get(keys[11]), "/", data.get(keys[12])));
            holder.col2.setText(data.get(keys[9]));
            holder.col3.setText(CommonUtils.formatMoneyScale(data.get(keys[8]), BillUtils.priceScale));
            // The amount uses BillUtils.scale, while the unit price above uses PriceScale.
            holder.col4.setText(showAmount ? CommonUtils.formatMoneyScale(data.get(keys[10]), BillUtils.scale)
                    : "***");
            // Unlike col4 above, todaySales uses the default money format; showAmount still masks
            // it.
            holder.todaySales.setText(showAmount ? CommonUtils.formatMoneyDefault(data.get(keys[15])) : "***");
            holder.priceRate.setVisibility(View.GONE);
        } else if (category == 6) {
            holder.accountNo.setText(data.get(keys[0]));
            holder.accountName.setText(data.get(keys[1]));
            holder.comp.setText(data.get(keys[2]));
            holder.col1.setText(data.get(keys[3]));
            holder.col2.setText(showAmount ? CommonUtils.formatMoneyDefault(data.get(keys[4])) : "***");
            holder.col3.setText(showAmount ? CommonUtils.formatMoneyDefault(data.get(keys[5])) : "***");
            holder.col4.setText(showAmount ? CommonUtils.formatMoneyDefault(data.get(keys[6])) : "***");
            holder.todaySales.setVisibility(View.GONE);
            holder.priceRate.setVisibility(View.GONE);
        } else if (category == 7) {
            holder.accountNo.setText(data.get(keys[0]));
            holder.accountName.setText(data.get(keys[1]));
            holder.comp.setText(data.get(keys[2]));
            holder.col1.setText(data.get(keys[3]));
            holder.col2.setText(showAmount ? CommonUtils.formatMoneyDefault(data.get(keys[4])) : "***");
            holder.col3.setText(showAmount ? CommonUtils.formatMoneyDefault(data.get(keys[5])) : "***");
            holder.col4.setText(showAmount ? CommonUtils.formatMoneyDefault(data.get(keys[6])) : "***");
            holder.todaySales.setVisibility(View.GONE);
            holder.priceRate.setVisibility(View.GONE);
        } else if (category == 16) {
            holder.accountNo.setText(data.get(keys[0]));
            holder.accountName.setText(data.get(keys[1]));
            holder.comp.setText(data.get(keys[2]));
            holder.col1.setText(data.get(keys[3]));
            holder.col2.setText(showAmount ? CommonUtils.formatMoneyDefault(data.get(keys[4])) : "***");
            holder.col3.setText(showAmount ? CommonUtils.formatMoneyDefault(data.get(keys[5])) : "***");
            holder.col4.setText(showAmount ? CommonUtils.formatMoneyDefault(data.get(keys[6])) : "***");
            holder.todaySales.setVisibility(View.GONE);
            holder.priceRate.setVisibility(View.GONE);
        } else if (category == 9) {
            // Category 9 starts at keys[1] and never reads keys[0], matching the offset that
            // updateHeader uses for this category.
            holder.accountNo.setText(data.get(keys[1]));
            holder.accountName.setText(data.get(keys[2]));
            holder.comp.setText(data.get(keys[3]));
            holder.col1.setText(BillUtils.concatAll(data.get(keys[4]), "/", data.get(keys[5])));
            holder.col2.setText(data.get(keys[6]));
            holder.col3.setText(CommonUtils.formatMoneyScale(data.get(keys[7]), BillUtils.priceScale));
            // The showAmount used here was already narrowed by updateHeader to also need showCost
            // in this category.
            holder.col4.setText(showAmount ? CommonUtils.formatMoneyDefault(data.get(keys[11])) : "***");
            holder.todaySales.setText(showAmount ? CommonUtils.formatMoneyDefault(data.get(keys[12])) : "***");
            holder.priceRate.setVisibility(View.GONE);
        } else if (category == 13) {
            holder.accountNo.setText(data.get(keys[0]));
            holder.accountName.setText(data.get(keys[1]));
            holder.comp.setText(data.get(keys[2]));
            holder.col1.setText(data.get(keys[3]));
            holder.col2.setText(showAmount ? CommonUtils.formatMoneyDefault(data.get(keys[4])) : "***");
            holder.col3.setText(showAmount ? CommonUtils.formatMoneyDefault(data.get(keys[5])) : "***");
            holder.col4.setText(showAmount ? CommonUtils.formatMoneyDefault(data.get(keys[6])) : "***");
            holder.todaySales.setVisibility(View.GONE);
            holder.priceRate.setVisibility(View.GONE);
        }
    }
}
