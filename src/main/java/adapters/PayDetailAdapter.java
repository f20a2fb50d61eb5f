/*
 * Shows a payment table with four equal columns: a name and three money values, each screenWidth /
 * columnDivisor wide. Money is formatted and masked as "***" unless expanded is set, in which case
 * the raw strings are shown. When detail is enabled, a tap on a row opens Daily_Pay_In_ItemDetail
 * with the category, the date from setDate and the row's keys[4] value. updateHeader sets keys, so
 * it has to run before rows are bound or clicked.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fensatra.t1fxzyb.activity.Daily_Pay_In_ItemDetail;
import com.fensatra.t1fxzyb.activity.TrafficStatistics;

import java.util.Map;

import utils.BillUtils;
import utils.CommonUtils;

public class PayDetailAdapter extends TableAdapter {
    /**
     * Starts true, so rows open the detail screen until setDetailEnabled(false) is called.
     */
    private boolean detailEnabled = true;
    /**
     * Starts false, so row values are formatted as money and masked by showAmount.
     */
    private boolean expanded;
    /**
     * Stays null until setDate is called, and is passed to the detail screen as given.
     */
    private String date;
    private Context context3;

    public PayDetailAdapter(Context context) {
        super(context);
        context3 = context;
        // Sets the divisor to 4, so each of the four visible columns gets a quarter of the width;
        // for example, a screenWidth of 1080 gives 270 per column.
        columnDivisor = 4;
    }

    /**
     * Gives the first four footer cells the same widths as the header and row cells.
     */
    @Override
    protected void initFooter(View footerView) {
        super.initFooter(footerView);
        footerCells[0].setWidth(screenWidth / columnDivisor);
        footerCells[1].setWidth(screenWidth / columnDivisor);
        footerCells[2].setWidth(screenWidth / columnDivisor);
        footerCells[3].setWidth(screenWidth / columnDivisor);
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDetailEnabled(boolean enabled) {
        detailEnabled = enabled;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Category 7 gets one fixed title and every other category gets another. The keyword comes
     * from keys[4], which bindRow never shows. A null row is ignored.
     */
    @Override
    public void onRowClick(int position) {
        super.onRowClick(position);
        Map<String, String> data = (Map<String, String>) getItem(position);
        if (data == null)
            return;
        if (detailEnabled) {
            Intent intent = new Intent(context3, Daily_Pay_In_ItemDetail.class);
            intent.putExtra("type", category);

            if (category == 7) {
                intent.putExtra("title", "供应商应付明细");
            } else {
                intent.putExtra("title", "客户应收明细");
            }
            intent.putExtra("date", date);
            intent.putExtra("keyword", data.get(keys[4]));
            context3.startActivity(intent);
        }
    }

    /**
     * Sets keys to data after the base call, so bindRow reads rows by the header array passed
     * here.
     */
    @Override
    public void updateHeader(String[] data) {
        super.updateHeader(data);
        // amounts are always shown inside the traffic statistics screen
        if (context3 instanceof TrafficStatistics) {
            // showAmount is forced on for TrafficStatistics after the base header has run.
            showAmount = true;
        }
        keys = data;
        headerCells[0].setVisibility(View.GONE);

        headerCells[1].setText(data[0]);

        headerCells[2].setWidth(screenWidth / columnDivisor);

        // Cell 4 takes data[3] by default; category 7 overwrites it with a fixed label below.
        headerCells[4].setText(data[3]);
        if (category == 6) {
            // Category 6 builds each label from a fixed prefix plus the first two characters of
            // data[1] and data[2]. Both strings need at least two characters, or substring throws
            // StringIndexOutOfBoundsException.
            headerCells[2].setText(BillUtils.concatAll("当日", data[1].substring(0, 2)));
            headerCells[3].setText(BillUtils.concatAll("当日", data[2].substring(0, 2)));
        } else if (category == 7) {
            headerCells[2].setText("当日应付");
            headerCells[3].setText("当日已付");
            headerCells[4].setText("应付余额");
        }
        headerCells[3].setWidth(screenWidth / columnDivisor);
        headerCells[4].setVisibility(View.VISIBLE);
        headerCells[4].setWidth(screenWidth / columnDivisor);

        // Category 30 overwrites cells 1 to 4 with data[0] to data[3]. The widths set above still
        // apply.
        if (category == 30) {
            headerCells[1].setText(data[0]);
            headerCells[2].setText(data[1]);
            headerCells[3].setText(data[2]);
            headerCells[4].setText(data[3]);
        }
    }

    /**
     * Shows keys 0 to 3 in four cells and hides the rest. A null row binds nothing.
     */
    @Override
    public void bindRow(RowHolder holder, int position) {
        Map<String, String> data = (Map<String, String>) getItem(position);
        if (data == null)
            return;
        holder.accountName.setText(data.get(keys[0]));
        // In expanded mode the values are shown as raw strings, with no money format and no
        // masking, whatever showAmount is.
        if (expanded) {
            holder.comp.setText(data.get(keys[1]));
            holder.col1.setText(data.get(keys[2]));
            holder.col2.setText(data.get(keys[3]));
        } else {
            holder.comp.setText(showAmount ? CommonUtils.formatMoneyDefault(data.get(keys[1])) : "***");
            holder.col1.setText(showAmount ? CommonUtils.formatMoneyDefault(data.get(keys[2])) : "***");
            holder.col2.setText(showAmount ? CommonUtils.formatMoneyDefault(data.get(keys[3])) : "***");

        }
        // Widths are set on every bind so the row cells line up with the header and footer cells.
        holder.comp.setWidth(screenWidth / columnDivisor);
        holder.col1.setWidth(screenWidth / columnDivisor);
        holder.col2.setWidth(screenWidth / columnDivisor);

        holder.col3.setVisibility(View.GONE);
        holder.accountNo.setVisibility(View.GONE);
        holder.col4.setVisibility(View.GONE);
        holder.todaySales.setVisibility(View.GONE);
        holder.priceRate.setVisibility(View.GONE);
    }
}
