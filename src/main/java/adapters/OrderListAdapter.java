/*
 * Table adapter for sales order summary rows, where each row is a map from column key to value and
 * the column keys come from TableAdapter.keys. It relabels and hides header columns, and it masks
 * money cells when the amount permission is missing. For categories 18 and 21, a row click checks
 * a view permission for that order's type and then opens an order detail screen.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;

import com.fensatra.t1fxzyb.activity.Sales_Order_Detail;

import java.util.Map;

import utils.CommonUtils;
import utils.ConfigLoader;
import utils.BillUtils;
import utils.DataProviderFactory;
import utils.DialogUtils;

/**
 * 显示销售订单主表（订单概况）
 */
public class OrderListAdapter extends TableAdapter {

    private Context context10;
    private int queryType;

    public OrderListAdapter(Context context) {
        super(context);
        context10 = context;
    }

    @Override
    public void updateFooter(SparseArray<String> map, int size) {
        super.updateFooter(map, size);
        if (getCount() > 0) {
            // Runs only when there are rows, so the base class's empty-state footer stays
            // untouched. Cell 2 is re-set after the base fills it, and it is masked only when
            // amounts are hidden and the category is 1.
            footerCells[2].setText(!showAmount && category == 1 ? "***" : map.get(2));
        }
    }

    @Override
    public void updateHeader(String[] keys) {
        super.updateHeader(keys);
        // Header cell 5 is renamed whatever its key says. Cells 6 and 7 are hidden to match col4
        // and todaySales, which each row hides.
        headerCells[5].setText("余额");
        headerCells[6].setVisibility(View.GONE);
        headerCells[7].setVisibility(View.GONE);

    }

    @Override
    public void onRowClick(int position) {
        super.onRowClick(position);
        // Only categories 18 and 21 open details; other categories stop after the base handler.
        if (!(category == 18 || category == 21)) {
            return;
        }

        Map<String, String> row = getItem(position);
        if (row == null) {
            return;
        }
        ConfigLoader ld = new ConfigLoader(context10, "order_type_conf");
        ld.setClient(DataProviderFactory.createDataProvider(context10, 3));
        // The order type in column 2 is mapped to a type id through BillUtils, and that id selects
        // which type's button permissions are loaded.
        ld.setTypeId(BillUtils.getBillTypeMap().get(row.get(keys[2])));
        ld.load(new ConfigLoader.PermissionCallback() {
            @Override
            public void onLoaded(ConfigLoader.ConfigMap buttons) {
                // Details open only if the "查看" button is permitted. The extras carry the keyword
                // from column 1, the type from column 2 and the date from column 0.
                boolean canView = buttons.get("查看");
                if (canView) {
                    Intent intent = new Intent(context10, Sales_Order_Detail.class);
                    intent.putExtra("keyword", row.get(keys[1]));
                    intent.putExtra("ordertype", row.get(keys[2]));
                    intent.putExtra("orderdate", row.get(keys[0]));
                    intent.putExtra("QueryType", queryType);
                    intent.putExtra("category", category);
                    intent.putExtra("title", "销售单据明细");
                    context10.startActivity(intent);
                } else {
                    DialogUtils.showToast(context10, "你没有权限执行该行为");
                }
            }
        });
    }

    @Override
    public void bindRow(RowHolder holder, int position) {
        Map<String, String> r = getItem(position);
        if (r == null) {
            return;
        }
        String[] keys = this.keys;
        boolean showAmount = this.showAmount;
        // colOffset walks keys 0 to 5 in order: two plain text columns, then four money columns
        // that show *** when the amount permission is missing.
        int colOffset = 0;
        holder.accountNo.setText(r.get(keys[colOffset++]));
        holder.accountName.setText(r.get(keys[colOffset++]));
        holder.comp.setText(showAmount ? CommonUtils.formatMoneyDefault(r.get(keys[colOffset++])) : "***");
        holder.col1.setText(showAmount ? CommonUtils.formatMoneyDefault(r.get(keys[colOffset++])) : "***");
        holder.col2.setText(showAmount ? CommonUtils.formatMoneyDefault(r.get(keys[colOffset++])) : "***");
        holder.col3.setText(showAmount ? CommonUtils.formatMoneyDefault(r.get(keys[colOffset++])) : "***");
        holder.col4.setVisibility(View.GONE);
        holder.todaySales.setVisibility(View.GONE);
        holder.priceRate.setVisibility(View.GONE);
    }


}
