/*
 * Lists the goods lines of a bill, one card per GoodsItem, on the shared item_goods_detail_list
 * layout, with several of its views reused for other fields. createAdapter supplies the binding.
 * The row list, orderTypeId, billArguments and the canViewAmount, canViewCost and isShowStock
 * checks come from BaseOrderListFragment. Prices, costs and stock are masked as *** when their
 * check fails. Tapping a row copies the fragment arguments and adds the row position, the whole
 * list and the fields to show. It then parks the bundle in BillUtils.pendingBundle and opens
 * Goods_Edit_Detail read-only.
 */
package fragments.goods;

import adapters.DataAdapter;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import app.bill.GoodsItem;

import com.fensatra.light.R;
import com.fensatra.goods.AppConfig;
import com.fensatra.t1fxzyb.activity.Goods_Edit_Detail;

import fragments.BaseOrderListFragment;

import java.util.Arrays;
import java.util.LinkedHashSet;

import utils.BillUtils;
import utils.CommonUtils;
import utils.ListParcelable;

/**
 * 货品明细
 */
public class CostGoodsDetailFragment extends BaseOrderListFragment {

    @Override
    public DataAdapter<GoodsItem> createAdapter() {
        // The adapter is anonymous so bindHolder can call the fragment's permission checks and
        // read canViewCost directly.
        return new DataAdapter<GoodsItem>(getContext()) {

            @Override
            public int getLayoutId() {
                return R.layout.item_goods_detail_list;
            }

            @Override
            public void bindHolder(ViewHolder viewHolder, int position) {
                GoodsItem goodsItem = getItem(position);
                // A null row leaves the recycled views untouched, so they keep whatever the
                // previous binding wrote.
                if (goodsItem == null) return;
                // Each of these views is written or hidden on every bind, which matters because
                // holders are reused across rows.
                final TextView noText = (TextView) viewHolder.findView(R.id.no);
                final TextView billText = (TextView) viewHolder.findView(R.id.pro_bill_no);
                final TextView nameText = (TextView) viewHolder.findView(R.id.material_name);
                final TextView specText = (TextView) viewHolder.findView(R.id.spec);
                final TextView modelText = (TextView) viewHolder.findView(R.id.model);
                final TextView codeText = (TextView) viewHolder.findView(R.id.material_code);
                final TextView barcodeText = (TextView) viewHolder.findView(R.id.material_barcode);
                final TextView costPriceText = (TextView) viewHolder.findView(R.id.cost_price);
                final TextView costMoneyText = (TextView) viewHolder.findView(R.id.cost_money);
                final TextView demandNumText = (TextView) viewHolder.findView(R.id.demand_num);
                final TextView expectedNumText = (TextView) viewHolder.findView(R.id.expected_num);
                final TextView originText = (TextView) viewHolder.findView(R.id.origin);
                final TextView outNumText = (TextView) viewHolder.findView(R.id.out_num);
                final TextView secRateText = (TextView) viewHolder.findView(R.id.sec_rate);
                final TextView secNumText = (TextView) viewHolder.findView(R.id.sec_num);
                final TextView availableNumText = (TextView) viewHolder.findView(R.id.available_num);
                final TextView stockNumText = (TextView) viewHolder.findView(R.id.stock_num);
                final TextView proCodeText = (TextView) viewHolder.findView(R.id.pro_code);
                final TextView proNameText = (TextView) viewHolder.findView(R.id.pro_name);
                final TextView batchText = (TextView) viewHolder.findView(R.id.batchno);
                final TextView outFactoryText = (TextView) viewHolder.findView(R.id.outfactory);
                final TextView outDateText = (TextView) viewHolder.findView(R.id.outdate);
                final TextView shelflifeText = (TextView) viewHolder.findView(R.id.shelflife);

                // Rows are numbered from 1, so position 0 shows "1".
                noText.setText(BillUtils.concatAll(position + 1));

                billText.setVisibility(View.GONE);
                // The plain name is kept only when there is no unit and the row is not a gift. For
                // example, name "Tea", unit "box" on a gift row gives "Tea(box赠送)".
                if (goodsItem.getUnit().isEmpty() && !goodsItem.isGift()) {
                    nameText.setText(goodsItem.getString("商品名称", ""));
                } else {
                    // For rows with a unit or gift rows, the name becomes "name(unit赠送)". The
                    // span ends one character short, leaving ')' uncoloured. Its start is the
                    // remark length, which must stay within that end, or setSpan throws.
                    String name = BillUtils.concatAll(goodsItem.getString("商品名称", ""),
                                            '(', goodsItem.getUnit(),
                                            goodsItem.isGift() ? "赠送" : "",
                                            ')');
                    SpannableString text = new SpannableString(name);
                    text.setSpan(new ForegroundColorSpan(0xFFFF0000),
                            goodsItem.getRemark().length(), name.length() - 1,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    nameText.setText(text);
                }
                // Size and bold apply to both branches, since the span only changes colour.
                nameText.setTextSize(16);
                nameText.setTypeface(null, Typeface.BOLD);

                specText.setText(BillUtils.concatAll("规格", ':', goodsItem.getString("规格", "")));
                modelText.setText(BillUtils.concatAll("型号", ':', goodsItem.getString("型号", "")));
                codeText.setText(BillUtils.concatAll("编码", ':', goodsItem.getString("商品编码", "")));
                // The material_barcode view is reused for the warehouse name, not a barcode.
                barcodeText.setText(BillUtils.concatAll("仓库", ':', goodsItem.getString("仓库名称", "")));

                // The unit price is formatted to BillUtils.scale and masked unless canViewAmount()
                // allows it. The quantity line after it is always shown, followed by the second
                // unit in brackets.
                costPriceText.setText(BillUtils.concatAll("单价", ':',
                        canViewAmount() ? CommonUtils.formatMoneyScale(goodsItem.getString("单价", ""), BillUtils.scale) : "***"));
                // The cost_money view shows quantity, using BillUtils.priceScale.
                costMoneyText.setText(BillUtils.concatAll("数量", ':', CommonUtils.formatMoneyScale(goodsItem.getString("数量", ""), BillUtils.priceScale),
                                '(', goodsItem.get第二计量单位(), ')'));

                // The discounted price and the discounted amount share the canViewAmount() mask.
                // The price uses BillUtils.scale, while the amount uses the default money format.
                demandNumText.setText(BillUtils.concatAll("折后单价", ':',
                        canViewAmount() ? CommonUtils.formatMoneyScale(goodsItem.getString("折后单价", ""), BillUtils.scale) : "***"));
                expectedNumText.setText(BillUtils.concatAll("折后金额", ':',
                        canViewAmount() ? CommonUtils.formatMoneyDefault(goodsItem.getString("折后金额", "")) : "***"));

                // The cost unit price is 成本价 × 换算率 in BigDecimal. For example, 2.50 × 12 = 30.00,
                // formatted to BillUtils.scale. It is hidden unless canViewCost.
                originText.setText(BillUtils.concatAll("成本单价", ':',
                        canViewCost ? CommonUtils.formatMoneyScale(CommonUtils.toBigDecimal(goodsItem.getString("成本价", ""))
                                .multiply(CommonUtils.toBigDecimal(goodsItem.getString("换算率", ""))), BillUtils.scale) : "***"));
                // The cost amount is the line's total already, so it is shown as it comes, like
                // 折后金额.
                outNumText.setText(BillUtils.concatAll("成本金额", ':',
                        canViewCost ? CommonUtils.formatMoneyDefault(CommonUtils.toBigDecimal(goodsItem.getString("成本金额", ""))) : "***"));
                // Stock quantity uses the quantity scale and is gated by isShowStock(), which is
                // separate from the price and cost checks.
                secNumText.setText(BillUtils.concatAll("库存数量", ':',
                        isShowStock() ? CommonUtils.formatMoneyScale(goodsItem.getString("库存数量", ""), BillUtils.priceScale) : "***"));

                // Both location lines are filled for every row, but the check at the end hides
                // them unless the app is in demo mode.
                availableNumText.setText(BillUtils.concatAll("货位(入)", ':', goodsItem.getString("货位名称_2", "")));
                stockNumText.setText(BillUtils.concatAll("货位(出)", ':', goodsItem.getString("货位名称", "")));

                // The product code and product name views are not used on this screen.
                proCodeText.setVisibility(View.GONE);
                proNameText.setVisibility(View.GONE);

                // Batch and date fields are shown raw, with no label.
                batchText.setText(goodsItem.getString("批号", ""));
                outFactoryText.setText(goodsItem.getString("出厂日期", ""));
                outDateText.setText(goodsItem.getString("保质期截止日期", ""));
                // Shelf life joins the number and its unit string with no separator, so "12"
                // followed by unit text u gives "12u".
                shelflifeText.setText(BillUtils.concatAll(goodsItem.getString("保质期", ""), goodsItem.getString("保质期单位", "")));

                secRateText.setVisibility(View.GONE);

                // Outside demo mode both location lines are hidden. In demo mode their visibility
                // is left as the layout or an earlier bind set it.
                if (!AppConfig.demoMode) {
                    stockNumText.setVisibility(View.GONE);
                    availableNumText.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Opens the read-only detail screen for the tapped row, passing the whole list along with the
     * row's index as nowposition.
     */
    @Override
    public void onItemSelected(int position) {
        // The LinkedHashSet drops duplicate entries from the xsd_detail_items array while keeping
        // their order.
        LinkedHashSet<String> showItems = new LinkedHashSet<>(Arrays.asList(
                requireContext().getResources().getStringArray(R.array.xsd_detail_items)));
        Intent intent = new Intent(getContext(), Goods_Edit_Detail.class);
        // Copying the arguments keeps the additions below out of this fragment's own bundle.
        Bundle arguments = new Bundle(getArguments());
        arguments.putInt("ordertypeid", orderTypeId);
        // outorin takes billArguments' display mode, while fmPov is fixed at 0 and editAble at
        // false.
        arguments.putInt("outorin", billArguments.getDisplayMode());
        arguments.putStringArray("showItems", showItems.toArray(new String[0]));
        arguments.putInt("fmPov", 0);
        arguments.putInt("nowposition", position);
        arguments.putBoolean("editAble", false);
        // ListParcelable wraps the current items so the list can be stored in the bundle as a
        // Parcelable.
        arguments.putParcelable("goodslist", new ListParcelable<>(getItems()));
        // The bundle travels through the static BillUtils.pendingBundle. The intent itself
        // carries no extras.
        BillUtils.pendingBundle = arguments;
        startActivity(intent);
    }

}
