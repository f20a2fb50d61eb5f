/*
 * Lists the goods lines of a retail bill on the shared item_goods_detail_list card, showing name,
 * spec, model, code, retail price, quantity and retail amount. After filling those views,
 * bindHolder drops any infoLayout children past the sixth. Price and amount are masked as ***
 * unless canViewAmount() from BaseOrderListFragment allows them. A row tap builds the detail
 * bundle, picking the fields to show from the bill's own data. It then stores the bundle in
 * BillUtils.pendingBundle and opens Goods_Edit_Detail read-only.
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
import android.view.ViewGroup;
import android.widget.TextView;

import app.bill.BillData;
import app.bill.GoodsItem;

import com.fensatra.light.R;
import com.fensatra.t1fxzyb.activity.Goods_Edit_Detail;

import entry.BillShownItem;

import fragments.BaseOrderListFragment;

import java.util.List;

import utils.BillUtils;
import utils.CommonUtils;
import utils.ListParcelable;

/**
 * 零售货品明细
 */
public class RetailGoodsDetailFragment extends BaseOrderListFragment {

    @Override
    public DataAdapter<GoodsItem> createAdapter() {
        return new DataAdapter<GoodsItem>(getContext()) {

            @Override
            public int getLayoutId() {
                return R.layout.item_goods_detail_list;
            }

            @Override
            public void bindHolder(ViewHolder viewHolder, int position) {
                GoodsItem goodsItem = getItem(position);
                // A null row skips all binding, including the trimming at the end.
                if (goodsItem == null) return;
                final TextView noText = (TextView) viewHolder.findView(R.id.no);
                final TextView billText = (TextView) viewHolder.findView(R.id.pro_bill_no);
                final TextView nameText = (TextView) viewHolder.findView(R.id.material_name);
                final TextView specText = (TextView) viewHolder.findView(R.id.spec);
                final TextView modelText = (TextView) viewHolder.findView(R.id.model);
                final TextView codeText = (TextView) viewHolder.findView(R.id.material_code);
                // This line holds two lookups. The second one fetches cost_price, which below
                // shows the quantity.
                final TextView barcodeText = (TextView) viewHolder.findView(R.id.material_barcode);                final TextView costPriceText = (TextView) viewHolder.findView(R.id.cost_price);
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

                // Numbering is 1-based, so position 4 shows "5".
                noText.setText(BillUtils.concatAll(position + 1));

                billText.setVisibility(View.GONE);
                // Only a row with no unit that is not a gift shows the bare name. Every
                // other row gets "(unit)", with "赠送" added inside the brackets for gifts.
                if (goodsItem.getUnit().isEmpty() && !goodsItem.isGift()) {
                    nameText.setText(goodsItem.getString("商品名称", ""));
                } else {
                    // For example, name "Rice" and unit "bag" on a non-gift row give "Rice(bag)".
                    String name = BillUtils.concatAll(goodsItem.getString("商品名称", ""),
                                            '(', goodsItem.getUnit(),
                                            goodsItem.isGift() ? "赠送" : "",
                                            ')');
                    SpannableString text = new SpannableString(name);
                    // The red colour runs from the remark's length up to, but not including, the
                    // closing bracket.
                    text.setSpan(new ForegroundColorSpan(0xFFFF0000),
                            goodsItem.getRemark().length(), name.length() - 1,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    nameText.setText(text);
                }
                // Both branches end with the same size and bold style.
                nameText.setTextSize(16);
                nameText.setTypeface(null, Typeface.BOLD);

                specText.setText(BillUtils.concatAll("规格", ':', goodsItem.getString("规格", "")));
                modelText.setText(BillUtils.concatAll("型号", ':', goodsItem.getString("型号", "")));
                codeText.setText(BillUtils.concatAll("编码", ':', goodsItem.getString("商品编码", "")));
                // The material_barcode view shows the retail price here. It uses
                // BillUtils.scale, while quantity below uses BillUtils.priceScale.
                barcodeText.setText(BillUtils.concatAll("零售价", ':',
                        canViewAmount() ? CommonUtils.formatMoneyScale(goodsItem.getString("单价", ""), BillUtils.scale) : "***"));

                // Quantity is always shown, formatted to BillUtils.priceScale and followed by the
                // second unit in brackets. Only the money fields are masked.
                costPriceText.setText(BillUtils.concatAll("数量", ':', CommonUtils.formatMoneyScale(goodsItem.getString("数量", ""), BillUtils.priceScale),
                                '(', goodsItem.get第二计量单位(), ')'));
                // The retail amount reads the 金额 field and uses the default money format.
                costMoneyText.setText(BillUtils.concatAll("零售金额", ':',
                        canViewAmount() ? CommonUtils.formatMoneyDefault(goodsItem.getString("金额", "")) : "***"));

                // infoLayout is the container whose extra children are removed below.
                ViewGroup group = (ViewGroup) viewHolder.findView(R.id.infoLayout);
                // 移除多出来的
                int childCount = group.getChildCount();
                // Removal runs from the last index down so the earlier indices stay valid. With 9
                // children it removes indices 8, 7 and 6 and keeps 0 to 5. Because the holder is
                // reused, later binds find six or fewer children and remove nothing.
                for (int i = childCount - 1; i > 5; i--) {
                    group.removeViewAt(i);
                }
            }
        };
    }

    /**
     * Opens Goods_Edit_Detail for the tapped row in read-only mode.
     */
    @Override
    public void onItemSelected(int position) {
        Bundle arguments = new Bundle(getArguments());
        // The fields to show come from a BillData built over the copied arguments, before the
        // extra keys below are added.
        List<String> list = BillShownItem.getBillShowDetails(requireContext(), new BillData(arguments));
        Intent intent = new Intent(getContext(), Goods_Edit_Detail.class);
        arguments.putInt("ordertypeid", orderTypeId);
        // outorin carries billArguments' display mode, while fmPov 0 and editAble false are fixed
        // values.
        arguments.putInt("outorin", billArguments.getDisplayMode());
        arguments.putStringArray("showItems", list.toArray(new String[0]));
        arguments.putInt("fmPov", 0);
        arguments.putInt("nowposition", position);
        arguments.putBoolean("editAble", false);
        // The full item list goes along, with nowposition marking which entry was tapped.
        arguments.putParcelable("goodslist", new ListParcelable<>(getItems()));
        // The bundle is handed over through the static BillUtils.pendingBundle, not as intent
        // extras, so Goods_Edit_Detail must read it from there.
        BillUtils.pendingBundle = arguments;
        startActivity(intent);
    }

}
