/*
 * Shows a sales table with four columns, each screenWidth / columnDivisor wide. The columns are
 * keys 0, 1, 5 and 2, in that order, in both the header and the rows. A tap on a row opens
 * List_Item_Detail with the type, date, get type and query type stored through the setters, a
 * title built from keys[1] and the row's keys[6] value. Only the amount column is masked by
 * showAmount.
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

public class SalesDetailAdapter extends TableAdapter {
    /**
     * Holds the value given to setCategory and is sent as the "type" extra; it starts at 0.
     */
    private int type;
    private String date;
    /**
     * Sent as the "Gettype" extra; it is 0 unless setGetType is called.
     */
    private int getType;
    /**
     * Sent as the "QueryType" extra; it is 0 unless setQueryType is called.
     */
    private int queryType;
    private Context context2;

    public SalesDetailAdapter(Context context) {
        super(context);
        type = 0;
        context2 = context;
        // A divisor of 4 gives each visible column a quarter of screenWidth.
        columnDivisor = 4;
    }

    /**
     * Sizes footer cells 0 to 2. When rows exist, cell 1 is replaced with the value at key 1 of
     * data.
     */
    @Override
    public void updateFooter(SparseArray<String> data, int totalCount) {
        super.updateFooter(data, totalCount);
        footerCells[0].setWidth(screenWidth / columnDivisor);
        footerCells[1].setWidth(screenWidth / columnDivisor);
        footerCells[2].setWidth(screenWidth / columnDivisor);
        if (getCount() > 0) {
            footerCells[1].setText(data.get(1));
        }
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * The keyword comes from keys[6], which bindRow does not show. A null row is ignored.
     */
    @Override
    public void onRowClick(int position) {
        super.onRowClick(position);
        Map<String, String> data = (Map<String, String>) getItem(position);
        if (data == null)
            return;
        Intent intent = new Intent(context2, List_Item_Detail.class);
        intent.putExtra("type", type);
        // The title is the part of keys[1] before "编号" plus a fixed suffix; for example, "X编号"
        // gives the prefix "X". If keys[1] has no "编号", indexOf returns -1 and substring throws.
        intent.putExtra("title", BillUtils.concatAll(keys[1].substring(0, keys[1].indexOf("编号")), "销售明细"));
        intent.putExtra("date", date);
        intent.putExtra("Gettype", getType);
        intent.putExtra("QueryType", queryType);
        intent.putExtra("keyword", data.get(keys[6]));
        context2.startActivity(intent);
    }

    /**
     * Does not call super, so the value goes only into type, and the base category keeps its old
     * value.
     */
    @Override
    public void setCategory(int category) {
        type = category;
    }

    public void setGetType(int getType) {
        this.getType = getType;
    }

    public void setQueryType(int queryType) {
        this.queryType = queryType;
    }

    /**
     * Header cells 1 to 4 show data[0], data[1], data[5] and data[2], the same order bindRow uses
     * for its keys.
     */
    @Override
    public void updateHeader(String[] data) {
        super.updateHeader(data);
        headerCells[0].setVisibility(View.GONE);
        headerCells[1].setText(data[0]);

        headerCells[2].setText(data[1]);
        headerCells[2].setWidth(screenWidth / columnDivisor);

        headerCells[3].setText(data[5]);
        headerCells[3].setWidth(screenWidth / columnDivisor);

        headerCells[4].setText(data[2]);
        headerCells[4].setWidth(screenWidth / columnDivisor);

        headerCells[5].setVisibility(View.GONE);
        headerCells[6].setVisibility(View.GONE);
    }

    /**
     * Hides accountNo and the last four cells, and sizes the three value cells to the header
     * widths. A null row binds nothing.
     */
    @Override
    public void bindRow(RowHolder holder, int position) {
        Map<String, String> data = (Map<String, String>) getItem(position);
        if (data == null)
            return;
        holder.accountNo.setVisibility(View.GONE);
        holder.accountName.setText(data.get(keys[0]));
        holder.comp.setText(data.get(keys[1]));
        holder.comp.setWidth(screenWidth / columnDivisor);
        // The unit price uses BillUtils.priceScale and is never masked, unlike the amount column.
        holder.col1.setText(CommonUtils.formatMoneyScale(data.get(keys[5]), BillUtils.priceScale));
        holder.col1.setWidth(screenWidth / columnDivisor);
        holder.col2.setText(showAmount ? CommonUtils.formatMoneyDefault(data.get(keys[2])) : "***");
        holder.col2.setWidth(screenWidth / columnDivisor);

        holder.col3.setVisibility(View.GONE);
        holder.col4.setVisibility(View.GONE);
        holder.todaySales.setVisibility(View.GONE);
        holder.priceRate.setVisibility(View.GONE);
    }
}
