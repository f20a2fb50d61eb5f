/*
 * Shows ranking tables for three categories: 42 ranks goods, 43 ranks business units and 44 ranks
 * employees, and rankType decides which columns are hidden and widened. updateHeader and bindRow
 * must agree on the same layout for each category, and initFooter and updateFooter adjust the
 * footer to match. updateFooter also sorts the items in descending order of the ranked value, and
 * onRowClick opens a detail screen chosen from the row's period and ranking label. setRankType
 * must be called before updateHeader and updateFooter, because both call contains on rankType.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;

import com.fensatra.t1fxzyb.activity.List_Item_Detail;
import com.fensatra.t1fxzyb.activity.MostBack;
import com.fensatra.t1fxzyb.activity.MostDeal;
import com.fensatra.t1fxzyb.activity.RankingMostArrears;
import com.fensatra.t1fxzyb.activity.Sales_Statisic_List;

import java.util.Collections;
import java.util.Map;

import utils.BillUtils;
import utils.CommonUtils;

public class RankingAdapter extends TableAdapter {

    /**
     * Ranking label: substrings such as "欠款", "回款" and "毛利" and exact values such as "成单最多" decide
     * the layout, the sort key and whether sorting runs at all.
     */
    private String rankType;
    /**
     * Kept so that row clicks can start detail activities.
     */
    private Context context;

    public RankingAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void updateFooter(SparseArray<String> values, int totalListSize) {
        super.updateFooter(values, totalListSize);
        // Labels containing "欠款" or "回款" leave two footer cells, each two fifths of the screen;
        // for example, 1080 px gives 432 px each.
        if (rankType.contains("欠款") || rankType.contains("回款")) {
            footerCells[0].setWidth(screenWidth * 2 / 5);
            footerCells[1].setWidth(screenWidth * 2 / 5);
        } else {
            // Otherwise the total goes in footer cell 2 for category 42 and in cell 1 for the
            // other categories.
            if (category == 42) {
                footerCells[2].setText(values.get(2));
            } else {
                footerCells[1].setText(values.get(1));
            }
        }
        // The two order-count rankings keep their incoming order; every other ranking is re-sorted
        // here on each footer update.
        if (!"成单最多".equals(rankType) && !"签单最多".equals(rankType)) {
            //按所选字段降序排列
            Collections.sort(getItems(), Collections.reverseOrder((a, b) -> {
                String key;
                // Sort key is keys[4] for the goods "销量最大" ranking, keys[5] for other goods
                // rankings, and keys[3] for units and employees, which are the same fields bindRow
                // shows as the ranked value.
                if (category == 42) {
                    if ("销量最大".equals(rankType)) {
                        key = keys[4];
                    } else {
                        key = keys[5];
                    }
                } else {
                    key = keys[3];
                }
                // Values are compared as BigDecimal, so "100" ranks above "99.5"; wrapped in
                // reverseOrder, the largest comes first, for example 30, 12.5, 7.
                return CommonUtils.toBigDecimal(a.get(key)).compareTo(CommonUtils.toBigDecimal(b.get(key)));
            }));
        }
    }

    public void setRankType(String rankType) {
        this.rankType = rankType;
    }

    @Override
    public void onRowClick(int position) {
        super.onRowClick(position);
        Map<String, String> item = (Map<String, String>) getItem(position);
        if (item == null) {
            return;
        }
        // Categories 42 and 43 read the period from keys[0] and the label from keys[1], while
        // employees use keys[4] and keys[5]. A "本月" period adds QueryType 2, and any other period
        // sends no QueryType.
        int cat = category;
        if (cat == 42) {//商品销售排行
            Intent intent = new Intent(context, List_Item_Detail.class);
            intent.putExtra("keyword", item.get(keys[2]));
            // The goods ID comes from the fixed "商品ID" field rather than from keys, converted with
            // CommonUtils.toInt.
            intent.putExtra("goodsid", CommonUtils.toInt(item.get("商品ID")));
            if ("本月".equals(item.get(keys[0]))) {
                intent.putExtra("QueryType", 2);
            }
            intent.putExtra("title", "商品销售明细");
            intent.putExtra("type", 12);
            context.startActivity(intent);
        } else if (cat == 43) {//业务单位
            // Only "贡献最大" and "欠款最多" rows open a screen; other unit rows do nothing after the base
            // click handling.
            if ("贡献最大".equals(item.get(keys[1]))) {
                Intent intent = new Intent(context, Sales_Statisic_List.class);
                intent.putExtra("type", 15);
                intent.putExtra("title", "经营历程");
                if ("本月".equals(item.get(keys[0]))) {
                    intent.putExtra("QueryType", 2);
                }
                intent.putExtra("keyword", item.get(keys[5]));
                context.startActivity(intent);
            } else if ("欠款最多".equals(item.get(keys[1]))) {
                Intent intent = new Intent(context, RankingMostArrears.class);
                intent.putExtra("type", 16);
                intent.putExtra("title", "往来单位应收应付统计");
                if ("本月".equals(item.get(keys[0]))) {
                    intent.putExtra("QueryType", 2);
                }
                intent.putExtra("keyword", item.get(keys[5]));
                context.startActivity(intent);
            }
        } else {//员工
            if ("成单最多".equals(item.get(keys[5]))) {
                Intent intent = new Intent(context, MostDeal.class);
                intent.putExtra("keyword", item.get(keys[1]));
                // This screen receives its code as "category", whereas the other targets receive
                // "type".
                intent.putExtra("category", 18);
                intent.putExtra("title", "销售单统计");
                if ("本月".equals(item.get(keys[4]))) {
                    intent.putExtra("QueryType", 2);
                }
                context.startActivity(intent);
            } else if ("签单最多".equals(item.get(keys[5]))) {
                Intent intent = new Intent(context, MostBack.class);
                intent.putExtra("type", 19);
                intent.putExtra("title", "销售订单统计");
                intent.putExtra("callno", 49);
                intent.putExtra("keyword", item.get(keys[1]));
                if ("本月".equals(item.get(keys[4]))) {
                    intent.putExtra("QueryType", 2);
                }
                context.startActivity(intent);
            } else if ("回款最多".equals(item.get(keys[5]))) {
                Intent intent = new Intent(context, MostBack.class);
                intent.putExtra("type", 20);
                intent.putExtra("callno", 50);
                intent.putExtra("keyword", item.get(keys[1]));
                if ("本月".equals(item.get(keys[4]))) {
                    intent.putExtra("QueryType", 2);
                }
                intent.putExtra("title", "业务员回款统计");
                context.startActivity(intent);
            }
        }
    }

    @Override
    public void updateHeader(String[] values) {
        super.updateHeader(values);
        // Cell 0 is hidden and cell 1 becomes the rank column, matching bindRow, which hides
        // accountNo and writes the rank into accountName.
        headerCells[0].setVisibility(View.GONE);
        headerCells[1].setText("排行");

        int cat = category;
        if (cat == 42) {//商品销售排行
            headerCells[2].setText(values[2]);
            headerCells[3].setText(values[3]);
            headerCells[4].setText("数量");
            // Gross-profit rankings show amounts only if showCost is also set; otherwise bindRow
            // masks column 3 with "***".
            if (rankType.contains("毛利")) {
                headerCells[5].setText("毛利");
                showAmount &= showCost;
            } else {
                headerCells[5].setText("折后金额");
            }
            headerCells[6].setVisibility(View.GONE);
        } else if (cat == 43) {//业务单位
            headerCells[2].setText(values[2]);
            headerCells[3].setText("数量");
            headerCells[4].setText("金额");
            // Sets three quarter-width columns; with "欠款" the quantity column is hidden and the
            // other two grow to two fifths each, the same as bindRow.
            headerCells[2].setWidth(screenWidth / 4);
            headerCells[3].setWidth(screenWidth / 4);
            headerCells[4].setWidth(screenWidth / 4);
            if (rankType.contains("欠款")) {
                headerCells[3].setVisibility(View.GONE);
                headerCells[2].setWidth(screenWidth * 2 / 5);
                headerCells[4].setWidth(screenWidth * 2 / 5);
            }
            headerCells[5].setVisibility(View.GONE);
        } else if (cat == 44) {//员工
            // Employee rankings take the name label from values[0], matching bindRow, which reads
            // the name from keys[0].
            headerCells[2].setText(values[0]);
            headerCells[3].setText("数量");
            headerCells[4].setText("金额");
            headerCells[2].setWidth(screenWidth / 4);
            headerCells[3].setWidth(screenWidth / 4);
            headerCells[4].setWidth(screenWidth / 4);
            if (rankType.contains("回款")) {
                headerCells[3].setVisibility(View.GONE);
                headerCells[2].setWidth(screenWidth * 2 / 5);
                headerCells[4].setWidth(screenWidth * 2 / 5);
            }
            headerCells[5].setVisibility(View.GONE);
        }
    }

    @Override
    protected void initFooter(View view) {
        super.initFooter(view);
        // Categories above 42 get quarter-width footer cells; updateFooter may later widen cells 0
        // and 1 to two fifths.
        if (category > 42) {
            footerCells[0].setWidth(screenWidth / 4);
            footerCells[1].setWidth(screenWidth / 4);
            footerCells[2].setWidth(screenWidth / 4);
        }
    }

    @Override
    public void bindRow(RowHolder holder, int position) {
        Map<String, String> item = (Map<String, String>) getItem(position);
        if (item == null) {
            return;
        }
        int cat = category;
        // Placeholder shown in amount columns when showAmount is false.
        String value = "***";
        if (cat == 42) {//商品销售排行
            // Rank text is built from position + 1, so the first row is rank 1.
            holder.accountName.setText(BillUtils.concatAll(position + 1));
            holder.comp.setText(item.get(keys[2]));
            holder.col1.setText(item.get(keys[3]));
            holder.col2.setText(CommonUtils.formatMoneyScale(item.get(keys[4]), BillUtils.priceScale));//数量
            holder.col3.setText(showAmount ? CommonUtils.formatMoneyDefault(item.get(keys[5])) : value);// 毛利折后金额
        } else if (cat == 43) {//业务单位
            holder.accountName.setText(BillUtils.concatAll(position + 1));
            holder.comp.setText(item.get(keys[2]));
            holder.comp.setWidth(screenWidth / 4);
            holder.col1.setText(CommonUtils.formatMoneyScale(item.get(keys[4]), BillUtils.priceScale));//数量
            holder.col1.setWidth(screenWidth / 4);
            // Amount comes from keys[3] and quantity from keys[4], although quantity is the column
            // shown first.
            holder.col2.setText(showAmount ? CommonUtils.formatMoneyDefault(item.get(keys[3])) : value);// 金额取3
            holder.col2.setWidth(screenWidth / 4);
            holder.col3.setVisibility(View.GONE);
            // Arrears rankings hide quantity and widen the two remaining cells to two fifths, as
            // the header does.
            if (rankType.contains("欠款")) {
                holder.col1.setVisibility(View.GONE);
                holder.comp.setWidth(screenWidth * 2 / 5);
                holder.col2.setWidth(screenWidth * 2 / 5);
            }
        } else if (cat == 44) {//员工
            holder.accountName.setText(BillUtils.concatAll(position + 1));
            holder.comp.setText(item.get(keys[0]));//业务员名称
            holder.comp.setWidth(screenWidth / 4);
            holder.col1.setText(CommonUtils.formatMoneyScale(item.get(keys[2]), BillUtils.priceScale));//数量
            holder.col1.setWidth(screenWidth / 4);
            holder.col2.setText(showAmount ? CommonUtils.formatMoneyDefault(item.get(keys[3])) : value);// 金额
            holder.col2.setWidth(screenWidth / 4);
            holder.col3.setVisibility(View.GONE);
            if (rankType.contains("回款")) {
                holder.col1.setVisibility(View.GONE);
                holder.comp.setWidth(screenWidth * 2 / 5);
                holder.col2.setWidth(screenWidth * 2 / 5);
            }
        }
        // Views that no ranking layout uses are hidden for all categories.
        holder.col4.setVisibility(View.GONE);
        holder.accountNo.setVisibility(View.GONE);
        holder.todaySales.setVisibility(View.GONE);
        holder.priceRate.setVisibility(View.GONE);
    }
}
